/*
 * Checks the reward for sharing the app. The share screen is built and handed a share result, and
 * the inventory's generic coin count must grow by the configured SHARE_LOCAL reward only for a
 * completed share, and not again for a second one.
 */
package fi.jalriria.sharelocal;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import fi.jalriria.adconfig.AdConfig;
import fi.jalriria.app.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ShareRewardTest {
    private void share(int resultCode) {
        // Each call builds a new activity, so a second completed share that adds nothing shows the
        // once-only rule is kept outside any one activity instance.
        ShareActivityForRewardActivity activity = Robolectric.buildActivity(ShareActivityForRewardActivity.class,
                ShareActivityForRewardActivity.createIntent(RuntimeEnvironment.getApplication(), "app", null, null, "test", null)).setup().get();
        activity.onActivityResult(7390, resultCode, null);
    }

    @Test
    public void aCompletedShareEarnsTheConfiguredCoinsOncePerCooldown() {
        App app = (App) RuntimeEnvironment.getApplication();
        int reward = app.getConfig().get(AdConfig.AdType.SHARE_LOCAL, AdConfig.ConfigKey.REWARD).getAsInt();
        int before = app.getInventory().getGenericCount();

        share(Activity.RESULT_CANCELED);
        assertEquals(before, app.getInventory().getGenericCount());
        share(Activity.RESULT_OK);
        assertEquals(before + reward, app.getInventory().getGenericCount());
        share(Activity.RESULT_OK);
        assertEquals(before + reward, app.getInventory().getGenericCount());
    }
}
