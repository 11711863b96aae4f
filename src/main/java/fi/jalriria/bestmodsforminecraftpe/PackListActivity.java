/*
 * Hosts a PackListFragment for the PackType passed as a Serializable extra. The fragment is added
 * only on first creation, so a recreated activity keeps the fragment the system restored.
 */
package fi.jalriria.bestmodsforminecraftpe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import fi.jalriria.ads.AdActivity;
import fi.jalriria.play_iap.R;

public class PackListActivity extends AdActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);

        PackType packType = (PackType) getIntent().getSerializableExtra("pack_type");

        if (savedInstanceState == null) {
            Fragment fragment = PackListFragment.newInstance(packType);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_container, fragment)
                    .commit();
        }
    }

    /**
     * Pairs with onCreate through the pack_type key.
     */
    public static Intent createIntent(Context context, PackType type) {
        Intent intent = new Intent(context, PackListActivity.class);
        intent.putExtra("pack_type", type);
        return intent;
    }
}
