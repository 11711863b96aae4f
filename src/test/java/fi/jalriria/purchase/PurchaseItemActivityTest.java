/*
 * Tests PurchaseItemActivity buying a pack with coins from App's shared inventory. With enough
 * coins, the price is taken, the pack is owned and the screen finishes with RESULT_OK. With too
 * few coins, the "shop-fragment" opens instead, and the inventory and the screen are left
 * untouched.
 */
package fi.jalriria.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.squareup.picasso.PicassoProvider;

import fi.jalriria.app.App;
import fi.jalriria.billing.Inventory;
import fi.jalriria.billing.ItemType;
import fi.jalriria.play_iap.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class PurchaseItemActivityTest {
    private App app;
    private Inventory inventory;

    /**
     * Robolectric builds a new App for each test, so the inventory fetched here belongs to this
     * test's application.
     */
    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        inventory = app.getInventory();
        // Robolectric does not start the manifest's providers; the shop's banners load with Picasso.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /**
     * Opens the screen for a pack named "Castle" with the given id and price, clicks buy, and
     * idles the main looper so posted results apply before the caller asserts.
     */
    private PurchaseItemActivity buyPack(int packId, int price) {
        PurchaseItemActivity activity = Robolectric.buildActivity(PurchaseItemActivity.class,
                PurchaseItemActivity.createIntent(app, ItemType.PACK.ordinal(), packId, 1, "Castle", price))
                .setup().get();
        activity.findViewById(R.id.buy_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void buyingWithCoinsSpendsThePriceAndOwnsThePack() {
        inventory.addGeneric(100);

        PurchaseItemActivity activity = buyPack(7, 30);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(inventory.hasItem(ItemType.PACK, 7));
        // 100 coins minus the price of 30 leaves 70.
        assertEquals(70, inventory.getGenericCount());
    }

    @Test
    public void aUserShortOfCoinsGetsTheShopAndNothingIsTaken() {
        inventory.addGeneric(20);

        PurchaseItemActivity activity = buyPack(7, 30);

        // With 20 coins and a price of 30, the shop dialog fragment must be shown instead of
        // buying.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("shop-fragment"));
        assertFalse(activity.isFinishing());
        assertFalse(inventory.hasItem(ItemType.PACK, 7));
        assertEquals(20, inventory.getGenericCount());
    }
}
