/*
 * Checks Inventory's counts of generic coins, items owned per type and id, and subscriptions
 * against a store opened through ModuleRunner. A listener records each change event as a string,
 * so the tests can assert both the values and the order of notifications. One test closes and
 * reopens the store to show that counts persist.
 */
package fi.jalriria.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import fi.jalriria.appmodule.ModuleRunner;

import io.requery.sql.EntityDataStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InventoryTest {
    private EntityDataStore<Object> data;
    private Inventory inventory;
    /**
     * Each event is logged as a string in the order it fires, such as "GENERIC 0 35" or "subs
     * [premium_yearly]".
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        data = ModuleRunner.open(RuntimeEnvironment.getApplication());
        inventory = new Inventory(data);
        inventory.addListener(new Inventory.InventoryListener() {
            @Override
            public void onSubscriptionsChanged(Set<String> subscriptions) {
                events.add("subs " + subscriptions);
            }

            @Override
            public void onItemChanged(ItemType itemType, int id, int count) {
                events.add(itemType + " " + id + " " + count);
            }
        });
    }

    @After
    public void tearDown() {
        // Closes whichever store is open at the end of the test, including the one reopened inside
        // a test.
        data.close();
    }

    @Test
    public void coinsPersistAndTellListeners() {
        inventory.addGeneric(30);
        inventory.addCoins(5);
        // Listeners receive the running total, not the amount added: 30, then 30 + 5 = 35.
        assertEquals(Arrays.asList("GENERIC 0 30", "GENERIC 0 35"), events);
        data.close();
        // Reopening the store and reading it through a fresh Inventory shows that the count was
        // saved, not just held in memory.
        data = ModuleRunner.open(RuntimeEnvironment.getApplication());
        assertEquals(35, new Inventory(data).getGenericCount());
    }

    @Test
    public void spendingMoreThanOwnedFailsAndTakesNothing() {
        inventory.addGeneric(10);
        // Spending 11 of 10 returns false and leaves all 10. Spending exactly 10 then succeeds and
        // leaves 0.
        assertFalse(inventory.spendGeneric(11));
        assertEquals(10, inventory.getGenericCount());
        assertTrue(inventory.spendGeneric(10));
        assertEquals(0, inventory.getGenericCount());
    }

    @Test
    public void itemsAreOwnedPerTypeAndId() {
        assertFalse(inventory.hasItem(ItemType.PACK, 7));
        inventory.addItem(ItemType.PACK, 7, 1);
        assertTrue(inventory.hasItem(ItemType.PACK, 7));
        assertTrue(inventory.isPurchased(ItemType.PACK, 7));
        assertFalse(inventory.hasItem(ItemType.SKIN, 7));
        assertFalse(inventory.hasItem(ItemType.PACK, 8));
        // Only the addItem call fires an event, with count 1. Lookups such as hasItem and
        // isPurchased fire none.
        assertEquals(Collections.singletonList("PACK 7 1"), events);
    }

    @Test
    public void subscriptionsDecidePremiumAndTellListeners() {
        List<String> premium = Arrays.asList("premium_weekly", "premium_yearly");
        assertFalse(inventory.hasAnySubscription(premium));
        inventory.setSubscriptions(new HashSet<>(Collections.singletonList("premium_yearly")));
        // hasAnySubscription is true when any of the given ids is in the current set. Setting the
        // subscriptions fires a single event.
        assertTrue(inventory.hasAnySubscription(premium));
        assertFalse(inventory.hasAnySubscription(Collections.singletonList("other")));
        assertEquals(Collections.singletonList("subs [premium_yearly]"), events);
    }
}
