/*
 * Checks that the shop's code box keeps its loading view visible across a pause and resume while
 * its redeem work is still running. WorkManager runs with a synchronous executor. The test opens
 * the shop from HomeActivity's menu, submits a code, and waits for the loading view before cycling
 * the activity.
 */
package fi.jalriria.searchview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.test.core.app.ApplicationProvider;
import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import fi.jalriria.app.HomeActivity;
import fi.jalriria.play_iap.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SearchViewTest {

    @Test
    public void workStillRunningKeepsLoadingShownOnResume() throws Exception {
        // SynchronousExecutor runs WorkManager's tasks at once on the calling thread, so
        // scheduling is deterministic.
        WorkManagerTestInitHelper.initializeTestWorkManager(ApplicationProvider.getApplicationContext(),
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        // The shop menu item opens the "shop-fragment" dialog, and idling the looper lets its
        // transaction complete.
        shadowOf(controller.get()).clickMenuItem(R.id.shop);
        ShadowLooper.idleMainLooper();
        View shop = ((DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("shop-fragment"))
                .getDialog().findViewById(R.id.scroll_wrapper);
        // The shop's code box: the redeem work waits for a network that never comes here.
        ((EditText) shop.findViewById(R.id.input_edit_text)).setText("SOMECODE");
        shop.findViewById(R.id.search_icon_image_view).performClick();
        View loading = shop.findViewById(R.id.loading_wrapper_layout);
        // Polls up to 100 times, 20 ms apart (about 2 seconds), idling the main looper each time
        // so a visibility update posted from another thread gets applied.
        for (int i = 0; i < 100 && loading.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.VISIBLE, loading.getVisibility());

        // Pause then resume with the work still running; on resume the loading view must stay
        // visible rather than reset.
        controller.pause().resume();
        ShadowLooper.idleMainLooper();

        assertEquals(View.VISIBLE, loading.getVisibility());
    }
}
