/*
 * Hosts a buy-wall fragment in one container and finishes when the user cancels the wall, or on
 * any resume once the user counts as premium. createIntent is how other screens open it.
 */
package fi.jalriria;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import fi.jalriria.ads.AdActivity;
import fi.jalriria.play_iap.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class MinecraftBuyWallActivity extends AdActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment_container);

        // Runs only on first creation, because after recreation the fragment manager restores the
        // fragment itself and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            BuyWallFragment buyWallFragment = BuyWallFragment.Factory.create();
            buyWallFragment.getCancelListeners().add(new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    finish();
                    return null;
                }
            });

            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, buyWallFragment).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (isPremiumUser()) {
            finish();
        }
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, MinecraftBuyWallActivity.class);
    }
}
