/*
 * Drives the app's Tapjoy provider under Robolectric, idling the main looper after each step so
 * posted callbacks run before the checks. The first test sets a 15-unit reward on the configured
 * video placement. It shows the placement, closes its ad activity and expects exactly those 15
 * units in the inventory, with nothing more after a fresh adapter syncs the balance again. The
 * second test shows the IAP_ABANDON placement after a new connect call and expects the loading
 * activity to finish.
 */
package fi.jalriria.tapjoy_ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.tapjoy.TJAdUnitActivity;
import com.tapjoy.TJPlacement;
import com.tapjoy.Tapjoy;

import fi.jalriria.adconfig.AdConfig;
import fi.jalriria.app.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Hashtable;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class TapjoyCurrencyTest {
    @Test
    public void currencyEarnedOnTapjoyMovesIntoTheWallet() {
        App app = (App) RuntimeEnvironment.getApplication();
        TapjoyAdProvider tapjoy = (TapjoyAdProvider) app.getFactory(AdConfig.AdType.TAPJOY);
        // The video placement id comes from the app's ad config under TAPJOY, VIDEO, ID, so the
        // reward and the show use the same placement.
        String video = app.getConfig().get(AdConfig.AdType.TAPJOY, AdConfig.ConfigKey.VIDEO, AdConfig.ConfigKey.ID).getAsString();
        // The reward is set before anything is shown; the growth expected at the end is this same
        // 15.
        TJPlacement.setDashboardReward(video, 15);
        shadowOf(Looper.getMainLooper()).idle();
        // The baseline is read after idling, so anything the startup credited is already part of
        // it.
        int before = app.getInventory().getGenericCount();

        tapjoy.showPlacement(video);
        // Robolectric only records started activities, so the recorded intent is used to build and
        // set up the ad activity.
        ActivityController<TJAdUnitActivity> shown = Robolectric.buildActivity(TJAdUnitActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        shown.get().finish();
        // Finishing and then running the lifecycle down to destroy drives the activity's close
        // path, after which the reward is expected to be credited.
        shown.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(before + 15, app.getInventory().getGenericCount());
        // Tapjoy's balance was spent: a later balance sync credits nothing more.
        TapjoyAdapter adapter = (TapjoyAdapter) tapjoy.createProvider();
        adapter.prepare(null, tapjoy);
        // A fresh adapter is prepared with the provider and initialized against the app, which
        // runs the balance sync again; the unchanged count shows nothing was credited twice.
        adapter.initialize(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 15, app.getInventory().getGenericCount());
    }

    @Test
    public void aFailedPlacementRequestClosesTheLoadingScreen() {
        App app = (App) RuntimeEnvironment.getApplication();
        TapjoyAdProvider tapjoy = (TapjoyAdProvider) app.getFactory(AdConfig.AdType.TAPJOY);
        shadowOf(Looper.getMainLooper()).idle();
        // The IAP-abandon content was just shown, and the SDK loses its connection while the fresh request is under way.
        Tapjoy.connect(app, "", new Hashtable<String, String>(), new TapjoyConnectListeners());
        tapjoy.getPlacement("IAP_ABANDON").show();

        // The loading activity is built for the same placement name the provider just showed; the
        // idle below lets its request and callbacks run before the finishing check.
        TapjoyInterstialActivity loading = Robolectric.buildActivity(TapjoyInterstialActivity.class, new Intent(app, TapjoyInterstialActivity.class)
                .putExtra(TapjoyInterstialActivity.placementKey, "IAP_ABANDON")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loading.isFinishing());
    }
}
