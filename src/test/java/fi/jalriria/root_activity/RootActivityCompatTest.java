/*
 * Checks that a billing-ready callback arriving after HomeActivity is destroyed starts no paywall
 * activity from the dead activity.
 */
package fi.jalriria.root_activity;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import fi.jalriria.app.App;
import fi.jalriria.app.HomeActivity;
import fi.jalriria.play_iap.GooglePlayShopIAPInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RootActivityCompatTest {

    @Test
    public void aStoreReadyAfterTheActivityIsGoneOpensNoPaywallFromIt() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        // Drops any activities started during setup so only starts after the callback are seen.
        shadowOf(home).clearNextStartedActivities();
        // Full teardown, so the activity is destroyed before billing reports ready.
        controller.pause().stop().destroy();

        ((GooglePlayShopIAPInterface) ((App) RuntimeEnvironment.getApplication()).getStore()).onBillingInitialized();
        shadowOf(Looper.getMainLooper()).idle();

        // Idling first makes sure any posted reaction has run before checking that nothing was
        // started.
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
