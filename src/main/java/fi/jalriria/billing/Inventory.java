/*
 * Keeps the wallet: store subscriptions are held in memory, while coin and item counts live in the
 * InventoryItem table and are looked up by type ordinal and id on every read. addItem is the
 * single writer of counts and reports each new count to every listener. Reads and writes of counts
 * hold the object's lock, so spendGeneric checks and subtracts as one step.
 */
package fi.jalriria.billing;

import fi.jalriria.inventorydata.InventoryItemEntity;

import io.requery.sql.EntityDataStore;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The wallet: owned subscriptions (from the store, kept in memory), coins and owned items. Coins and
 * items are rows of the InventoryItem table (coins: ItemType.GENERIC, id 0), so both persist.
 * Called from worker threads (coin credits) as well as the main thread.
 */
public class Inventory {

    public interface InventoryListener {
        void onSubscriptionsChanged(Set<String> subscriptions);

        void onItemChanged(ItemType itemType, int id, int count);
    }

    private final EntityDataStore<Object> data;
    /**
     * Copy-on-write, so listeners can be added or removed from any thread, even while a
     * notification loop is running.
     */
    private final List<InventoryListener> listeners = new CopyOnWriteArrayList<>();
    private Set<String> subscriptions = Collections.emptySet();

    public Inventory(EntityDataStore<Object> data) {
        this.data = data;
    }

    public void addListener(InventoryListener listener) {
        listeners.add(listener);
    }

    public void removeListener(InventoryListener listener) {
        listeners.remove(listener);
    }

    public void setSubscriptions(Set<String> subscriptions) {
        // Stores a copy, so later changes to the caller's set do not reach hasAnySubscription;
        // listeners receive this stored copy.
        this.subscriptions = new HashSet<>(subscriptions);
        for (InventoryListener listener : listeners) {
            listener.onSubscriptionsChanged(this.subscriptions);
        }
    }

    public boolean hasAnySubscription(List<String> skus) {
        // True when at least one sku is among the subscriptions; an empty list gives false.
        return !Collections.disjoint(subscriptions, skus);
    }

    public int getGenericCount() {
        return getCount(ItemType.GENERIC, 0);
    }

    public void addGeneric(int amount) {
        addItem(ItemType.GENERIC, 0, amount);
    }

    public void addCoins(int amount) {
        addGeneric(amount);
    }

    /**
     * Takes amount coins; false, and nothing taken, when fewer are owned.
     */
    public synchronized boolean spendGeneric(int amount) {
        // getCount and addItem take the same lock again, which works because Java locks are
        // reentrant. Example: with 30 coins, spending 50 returns false and leaves 30, and spending
        // 20 leaves 10.
        if (getGenericCount() < amount) {
            return false;
        }
        addGeneric(-amount);
        return true;
    }

    public boolean hasItem(ItemType itemType, int id) {
        return getCount(itemType, id) > 0;
    }

    public boolean isPurchased(ItemType itemType, int id) {
        return hasItem(itemType, id);
    }

    public synchronized void addItem(ItemType itemType, int id, int quantity) {
        InventoryItemEntity item = find(itemType, id);
        if (item == null) {
            item = new InventoryItemEntity();
            item.setItemType(itemType.ordinal());
            item.setItemId(id);
            item.setCount(quantity);
            data.insert(item);
        } else {
            item.setCount(item.getCount() + quantity);
            data.update(item);
        }
        // Listeners run on the caller's thread while the lock is held, so a credit made on a
        // worker thread reaches them on that worker thread.
        for (InventoryListener listener : listeners) {
            listener.onItemChanged(itemType, id, item.getCount());
        }
    }

    private synchronized int getCount(ItemType itemType, int id) {
        InventoryItemEntity item = find(itemType, id);
        return item == null ? 0 : item.getCount();
    }

    private InventoryItemEntity find(ItemType itemType, int id) {
        // Null when no row matches; getCount turns that into zero and addItem into an insert.
        return data.select(InventoryItemEntity.class)
                .where(InventoryItemEntity.ITEM_TYPE.eq(itemType.ordinal()))
                .and(InventoryItemEntity.ITEM_ID.eq(id))
                .get().firstOrNull();
    }
}
