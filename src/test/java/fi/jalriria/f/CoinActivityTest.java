/*
 * Checks that listeners in CoinActivity.coinListeners get inventory changes only while the
 * activity is resumed, and that pausing stops delivery.
 */
package fi.jalriria.f;

import static org.junit.Assert.assertEquals;

import fi.jalriria.billing.Inventory;
import fi.jalriria.billing.ItemType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class CoinActivityTest {

    @Test
    public void coinListenersHearTheWalletOnlyWhileResumed() {
        ActivityController<CoinActivity> controller = Robolectric.buildActivity(CoinActivity.class).setup();
        CoinActivity activity = controller.get();
        final List<String> heard = new ArrayList<>();
        // Each callback is recorded as text so the test can count the calls and compare their
        // contents.
        activity.coinListeners.add(new Inventory.InventoryListener() {
            @Override
            public void onSubscriptionsChanged(Set<String> subscriptions) {
                heard.add("subs " + subscriptions);
            }

            @Override
            public void onItemChanged(ItemType itemType, int id, int count) {
                heard.add(itemType + " " + count);
            }
        });
        Inventory inventory = activity.getInventory();
        // The activity is still resumed, so the listener should hear this change as "GENERIC 5".
        inventory.addGeneric(5);
        // After pause, the next addGeneric must not reach the listener, which leaves exactly one
        // recorded entry.
        controller.pause();
        inventory.addGeneric(1);
        assertEquals(1, heard.size());
        assertEquals("GENERIC 5", heard.get(0));
    }
}
