/*
 * Tests the other-apps promotion. Installing a promoted package grants a one-time coin reward when
 * an ad screen prepares the other-apps provider. An installed app with no launcher activity is
 * opened through its store page rather than launched.
 */
package fi.jalriria.otherapps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import fi.jalriria.adconfig.AdConfig;
import fi.jalriria.ads.AdActivity;
import fi.jalriria.app.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class OtherAppsRewardTest {
    @Test
    public void installingAPromotedAppRewardsItOnce() {
        App app = (App) RuntimeEnvironment.getApplication();
        // Baseline count, so the assertions hold whatever App starts the inventory with.
        int before = app.getInventory().getGenericCount();
        PackageInfo installed = new PackageInfo();
        installed.packageName = "fi.jalriria.skins";
        // A PackageInfo with no activities installs the package without any launcher entry.
        shadowOf(app.getPackageManager()).installPackage(installed);

        // Every ad screen prepares the other-apps provider, which claims the install rewards.
        Robolectric.buildActivity(AdActivity.class).setup();
        // The first ad screen grants 20 coins, and the second must grant nothing more for the same
        // install.
        assertEquals(before + 20, app.getInventory().getGenericCount());
        Robolectric.buildActivity(AdActivity.class).setup();
        assertEquals(before + 20, app.getInventory().getGenericCount());
    }

    @Test
    public void anInstalledAppWithoutALauncherOpensItsStorePage() {
        App app = (App) RuntimeEnvironment.getApplication();
        PackageInfo installed = new PackageInfo();
        installed.packageName = "fi.jalriria.skins";
        shadowOf(app.getPackageManager()).installPackage(installed);
        // The OTHER_APPS factory is cast to OtherAppsManager to reach its catalogue of promoted
        // apps.
        OtherAppsManager manager = (OtherAppsManager) app.getFactory(AdConfig.AdType.OTHER_APPS);
        ApplicationItem item = OtherAppsManager.findItemByPackage(manager.getCategories(), "fi.jalriria.skins");

        // With no launcher to start, the intent is a store link whose "id" query parameter names
        // the package.
        assertEquals("fi.jalriria.skins", OtherAppsActivity.getLaunchOrInstallIntent(app, item).getData().getQueryParameter("id"));
    }
}
