/*
 * Forwards each inventory event that reaches this activity to the extra listeners in
 * coinListeners, after the base class has handled it.
 */
package fi.jalriria.f;

import fi.jalriria.billing.Inventory;
import fi.jalriria.billing.ItemType;
import fi.jalriria.inventoryactivity.InventoryActivity;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the inventory events this activity receives (while resumed) on to coinListeners.
 */
public class CoinActivity extends InventoryActivity {
    /**
     * Copy-on-write, so a listener can unregister itself during dispatch without a
     * ConcurrentModificationException.
     */
    protected final List<Inventory.InventoryListener> coinListeners = new CopyOnWriteArrayList<>();

    @Override
    public void onItemChanged(ItemType itemType, int id, int count) {
        // The base class handles the event first, and then each coin listener gets the same
        // values.
        super.onItemChanged(itemType, id, count);
        for (Inventory.InventoryListener listener : coinListeners) {
            listener.onItemChanged(itemType, id, count);
        }
    }

    @Override
    public void onSubscriptionsChanged(Set<String> subscriptions) {
        super.onSubscriptionsChanged(subscriptions);
        for (Inventory.InventoryListener listener : coinListeners) {
            listener.onSubscriptionsChanged(subscriptions);
        }
    }
}
