/*
 * Tests SkinAvailability.isSkinAvailable against the skin database returned by ModuleRunner.open
 * and an Inventory over that same store. Each test opens a fresh store in setUp and closes it in
 * tearDown. skin() finds a collection by its path, then the skin at a given SKIN_ID inside it.
 * Skin 0 of "knights" is available outright. Skin 18 of "knights" is available only once owned as
 * ItemType.SKIN. Skin 0 of "robots" is available only once its collection is owned as
 * ItemType.SKIN_PACK.
 */
package fi.jalriria.skindata;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import fi.jalriria.appmodule.ModuleRunner;
import fi.jalriria.billing.Inventory;
import fi.jalriria.billing.ItemType;

import io.requery.sql.EntityDataStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SkinAvailabilityTest {
    private EntityDataStore<Object> store;
    private Inventory inventory;

    @Before
    public void setUp() {
        store = ModuleRunner.open(ApplicationProvider.getApplicationContext());
        inventory = new Inventory(store);
    }

    @After
    public void tearDown() {
        store.close();
    }

    /**
     * Two queries, each taking the first match: the collection whose PATH equals collectionPath,
     * then the skin in that collection whose SKIN_ID equals position. The tests key inventory
     * items by getId(), not by this position.
     */
    private Skin skin(String collectionPath, int position) {
        SkinCollectionEntity collection = store.select(SkinCollectionEntity.class)
                .where(SkinCollectionEntity.PATH.eq(collectionPath)).get().first();
        return store.select(SkinEntity.class).where(SkinEntity.SKIN_COLLECTION.eq(collection))
                .and(SkinEntity.SKIN_ID.eq(position)).get().first();
    }

    @Test
    public void freeSkinOfFreeCollectionIsAvailable() {
        assertTrue(SkinAvailability.isSkinAvailable(inventory, skin("knights", 0)));
    }

    @Test
    public void pricedSkinNeedsToBeOwned() {
        Skin priced = skin("knights", 18);
        assertFalse(SkinAvailability.isSkinAvailable(inventory, priced));
        // Adds one SKIN item keyed by the skin's own getId(); the same query then reports the skin
        // available.
        inventory.addItem(ItemType.SKIN, priced.getId(), 1);
        assertTrue(SkinAvailability.isSkinAvailable(inventory, priced));
    }

    @Test
    public void skinOfPaidCollectionNeedsTheCollection() {
        Skin robot = skin("robots", 0);
        assertFalse(SkinAvailability.isSkinAvailable(inventory, robot));
        // This purchase is keyed by the collection's id, not the skin's: owning the SKIN_PACK is
        // what unlocks the skin here.
        inventory.addItem(ItemType.SKIN_PACK, robot.getCollection().getId(), 1);
        assertTrue(SkinAvailability.isSkinAvailable(inventory, robot));
    }
}
