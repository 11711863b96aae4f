/*
 * Builds each purchase screen from its own createIntent factory and reads the outcome through
 * Robolectric's activity shadow. App's Store is also checked directly, so the screens and the
 * store are shown to agree when billing never connects.
 */
package fi.jalriria.play_iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import fi.jalriria.app.App;
import fi.jalriria.store.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * There is no Play Store here: the store stays unpaid and every purchase screen gives up at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class GooglePlayShopIAPInterfaceTest {

    @Test
    public void withoutPlayTheStoreIsNotAvailableAndPurchasesAreCancelled() {
        App app = ApplicationProvider.getApplicationContext();
        Store store = app.getStore();
        assertFalse(store.isConnected());
        assertFalse(store.isReady());
        // A price is expected to be null, not an empty string, while the store is not ready.
        assertNull(store.getPrice("coins_100"));

        Context context = app;
        PurchaseActivity purchase = Robolectric.buildActivity(PurchaseActivity.class,
                PurchaseActivity.createIntent(context, "coins_100")).setup().get();
        // The screen is expected to finish during setup() and report RESULT_CANCELED to its
        // caller.
        assertTrue(purchase.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(purchase).getResultCode());

        SubscribeActivity subscribe = Robolectric.buildActivity(SubscribeActivity.class,
                SubscribeActivity.createIntent(context, "premium_weekly")).setup().get();
        assertTrue(subscribe.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(subscribe).getResultCode());
    }
}
