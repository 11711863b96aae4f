/*
 * Starts a share flow at once and pays coins when it comes back with RESULT_OK. It reads five
 * tracking extras, which createIntent writes, and passes them with the package name to the share
 * intent from IntentFactoryHolder. The coin grant is gated by ShareLocalAdHandler's cooldown,
 * which is then restarted. The activity always finishes with the share's result code.
 */
package fi.jalriria.sharelocal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.JsonPrimitive;

import fi.jalriria.adconfig.AdConfig;
import fi.jalriria.ads.AdActivity;
import fi.jalriria.intents.IntentFactoryHolder;

public class ShareActivityForRewardActivity extends AdActivity {

    private static final int REQUEST_SHARE = 7390;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation, so recreating the activity does not launch a second share.
        if (savedInstanceState == null) {
            String source = getIntent().getStringExtra("source");
            String medium = getIntent().getStringExtra("medium");
            String term = getIntent().getStringExtra("term");
            String content = getIntent().getStringExtra("content");
            String campaign = getIntent().getStringExtra("campaign");

            Intent intent = IntentFactoryHolder.getIntentFactory().createShareIntent(
                    this,
                    getApplicationContext().getPackageName(),
                    source,
                    medium,
                    term,
                    content,
                    campaign);

            startActivityForResult(intent, REQUEST_SHARE);
        }
    }

    @Override
    public boolean shouldRefreshOnResume() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SHARE) {
            if (resultCode == RESULT_OK) {
                if (ShareLocalAdHandler.isCooldownOver(this)) {
                    // The same config call that ShareLocalAdHandler uses for its "earn coins"
                    // text, so the shown amount matches what is granted.
                    int coins = getAdConfig().get(new JsonPrimitive(5), AdConfig.AdType.SHARE_LOCAL, AdConfig.ConfigKey.REWARD).getAsInt();
                    getInventory().addCoins(coins);
                    ShareLocalAdHandler.startCooldown(this);
                }
            }

            // The result code is forwarded even when no coins were granted.
            setResult(resultCode);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * These extra keys must match the ones read in onCreate.
     */
    public static Intent createIntent(Context context, String source, String medium, String term, String content, String campaign) {
        Intent intent = new Intent(context, ShareActivityForRewardActivity.class);
        intent.putExtra("source", source);
        intent.putExtra("medium", medium);
        intent.putExtra("term", term);
        intent.putExtra("content", content);
        intent.putExtra("campaign", campaign);
        return intent;
    }
}
