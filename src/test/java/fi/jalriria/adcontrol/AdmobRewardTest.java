/*
 * Checks that watching an AdMob rewarded video adds coins to the inventory only when the reward
 * type is Coin. The unit id and the reward amount come from the app's own config, and the reward
 * the ad reports is set per unit. Each show starts an ad screen, which the helper plays to its end
 * and closes.
 */
package fi.jalriria.adcontrol;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.StandInRewardedVideoAd;

import fi.jalriria.adconfig.AdConfig;
import fi.jalriria.app.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class AdmobRewardTest {
    /** Watches the video the placeholder screen shows, to its end. */
    private static void watchStartedVideo(App app) {
        // The rewarded ad opens its screen as a started activity, and that intent is used to build
        // the screen here.
        Intent shown = shadowOf(app).getNextStartedActivity();
        ActivityController<AdActivity> video = Robolectric.buildActivity(AdActivity.class, shown).setup();
        video.get().finish();
        video.pause().stop().destroy();
        // Idling after destroy runs any work posted during the close before the caller reads the
        // coin count.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void watchedVideoCreditsTheConfiguredCoinsOnlyForCoinRewards() {
        App app = (App) RuntimeEnvironment.getApplication();
        AdConfig config = app.getConfig();
        String unitId = config.get(AdConfig.AdType.ADMOB, AdConfig.ConfigKey.VIDEO, AdConfig.ConfigKey.ID).getAsString();
        int reward = config.get(AdConfig.AdType.ADMOB, AdConfig.ConfigKey.VIDEO, AdConfig.ConfigKey.REWARD).getAsInt();
        StandInRewardedVideoAd.setReward(unitId, "Coin", reward);
        AdmobManager admob = (AdmobManager) app.getFactory(AdConfig.AdType.ADMOB);
        int before = app.getInventory().getGenericCount();

        shadowOf(Looper.getMainLooper()).idle();
        admob.showRewardedVideo();
        watchStartedVideo(app);
        // For example, with a configured reward of 10 and 50 coins before, the count must be 60.
        assertEquals(before + reward, app.getInventory().getGenericCount());

        // A reward of another type is not coins.
        StandInRewardedVideoAd.setReward(unitId, "Life", 3);
        admob.showRewardedVideo();
        watchStartedVideo(app);
        // Still before + reward: the "Life" reward of 3 adds nothing.
        assertEquals(before + reward, app.getInventory().getGenericCount());
    }
}
