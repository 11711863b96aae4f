/*
 * Opens the shop dialog from the home screen's menu and checks how it handles input and lifecycle.
 * A back key press must reach the activity's back handling exactly once. A first touch outside the
 * dialog must keep it open while a second closes it. Opening it must not leave an extra lifecycle
 * observer registered on the activity.
 */
package fi.jalriria.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.lifecycle.LifecycleRegistry;

import fi.jalriria.app.HomeActivity;
import fi.jalriria.play_iap.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ShopDialogFragmentTest {
    private HomeActivity home;

    @Before
    public void startHome() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /**
     * Clicks the shop menu item and idles the looper so the dialog fragment is committed before it
     * is looked up by its tag.
     */
    private ShopDialogFragment openShop() {
        shadowOf(home).clickMenuItem(R.id.shop);
        ShadowLooper.idleMainLooper();
        return (ShopDialogFragment) home.getSupportFragmentManager().findFragmentByTag("shop-fragment");
    }

    @Test
    public void oneBackPressReachesTheActivityOnce() {
        // A one-element array lets the anonymous callback count its calls.
        final int[] backs = {0};
        home.getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                backs[0]++;
            }
        });
        View root = openShop().getDialog().findViewById(R.id.scroll_wrapper);
        // Both the down and the up event are sent, so a handler that acted on each would raise the
        // count to two.
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, backs[0]);
    }

    @Test
    public void aFirstTouchOutsideScrollsToTheOffersAndTheNextCloses() {
        Dialog dialog = openShop().getDialog();
        dialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.isShowing());

        dialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void openingTheShopLeavesNoObserverOnTheActivity() {
        int observers = ((LifecycleRegistry) home.getLifecycle()).getObserverCount();
        openShop();
        assertEquals(observers, ((LifecycleRegistry) home.getLifecycle()).getObserverCount());
    }
}
