/*
 * Exercises the interstitial roll of AdActivity with AdMob as the only candidate. useConfig edits
 * a copy of the app's config with a given cooldown and first-show delay. It sets every
 * interstitial SHOW_RATE to 0 except AdMob's, which is 1.0, then saves the copy and zeroes the
 * roll counters. roll() asks for an interstitial and reports whether a screen was started. The
 * tests cover the cooldown, the delay counted from FIRST_START_TIME_MS, and the premium filter.
 */
package fi.jalriria.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fi.jalriria.adconfig.AdConfig;
import fi.jalriria.app.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

/** The interstitial roll of an ad screen, with the AdMob interstitial as the only candidate. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class AdRollTest {
    private App app;
    private SharedPreferences prefs;
    private AdActivity activity;

    @Before
    public void setUp() {
        app = (App) RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // One second in the past, so a first-show delay of 0 has already passed.
        prefs.edit().putLong("FIRST_START_TIME_MS", System.currentTimeMillis() - 1000).apply();
        activity = Robolectric.buildActivity(AdActivity.class).setup().get();
    }

    private void useConfig(int cooldown, long msTillFirstShow) {
        // deepCopy leaves the app's current config object untouched until the edited copy is
        // saved.
        JsonObject config = app.getConfig().getData().getAsJsonObject().deepCopy();
        JsonObject general = config.getAsJsonObject("GENERAL");
        general.add("COOLDOWN", JsonParser.parseString("{\"INTERSTITIAL\": " + cooldown + "}"));
        general.add("MS_TIL_FIRST_SHOW", JsonParser.parseString("{\"INTERSTITIAL\": " + msTillFirstShow + "}"));
        // Each top-level type that has an INTERSTITIAL block gets a rate, so ADMOB, at 1.0, is the
        // only type that can be picked.
        for (String type : config.keySet()) {
            JsonObject interstitial = config.getAsJsonObject(type).getAsJsonObject("INTERSTITIAL");
            if (interstitial != null) interstitial.addProperty("SHOW_RATE", type.equals("ADMOB") ? 1.0 : 0.0);
        }
        AdConfig.save(app, new AdConfig(config));
        // Zeroing both counters makes every test's roll sequence start from the same point.
        prefs.edit().putInt("INTERSTITIAL_ROLL", 0).putInt("INTERSTITIAL_LAST_ROLL", 0).apply();
        shadowOf(Looper.getMainLooper()).idle();
        // Drains the screens started while the config was applied, so roll() sees only its own.
        while (shadowOf(app).getNextStartedActivity() != null) { }
    }

    /** Rolls once; true when the interstitial screen opened. */
    private boolean roll() {
        activity.showAd(AdConfig.ConfigKey.INTERSTITIAL);
        // Read before idling, so the check sees only the start this call made.
        boolean shown = shadowOf(app).getNextStartedActivity() != null;
        shadowOf(Looper.getMainLooper()).idle();
        return shown;
    }

    @Test
    public void cooldownSkipsRollsBetweenShows() {
        useConfig(2, 0);
        boolean[] shown = {roll(), roll(), roll(), roll(), roll()};
        // From zeroed counters, a cooldown of 2 gives shows on the third and fifth rolls only.
        assertEquals("[false, false, true, false, true]", java.util.Arrays.toString(shown));
    }

    @Test
    public void nothingShowsBeforeTheFirstShowDelay() {
        prefs.edit().putLong("FIRST_START_TIME_MS", System.currentTimeMillis()).apply();
        // The first start is now and the delay is an hour (3600000 ms), so nothing shows; moving
        // the start two hours back then passes the delay.
        useConfig(0, 3600000);
        assertFalse(roll());
        prefs.edit().putLong("FIRST_START_TIME_MS", System.currentTimeMillis() - 7200000).apply();
        assertTrue(roll());
    }

    @Test
    public void premiumUsersGetNoThirdPartyAdsUnlessForced() {
        useConfig(0, 0);
        assertTrue(activity.createRollFilter(false).matches(AdConfig.AdType.ADMOB, AdConfig.ConfigKey.INTERSTITIAL));

        // Owning the premium sku turns the filter against third-party ads.
        app.getInventory().setSubscriptions(Collections.singleton(app.getConfig().getPremiumSkuId()));
        assertFalse(activity.createRollFilter(false).matches(AdConfig.AdType.ADMOB, AdConfig.ConfigKey.INTERSTITIAL));
        assertFalse(roll());
        // Forcing lets AdMob through even for a premium user, and the RATE_AD banner passes even
        // unforced.
        assertTrue(activity.createRollFilter(true).matches(AdConfig.AdType.ADMOB, AdConfig.ConfigKey.INTERSTITIAL));
        assertTrue(activity.createRollFilter(false).matches(AdConfig.AdType.RATE_AD, AdConfig.ConfigKey.BANNER));
    }
}
