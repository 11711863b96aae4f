/*
 * Decides whether an inventory lets a skin be used. A skin passes when its collection, if it has
 * one, is available and the skin itself is owned; a zero version or a zero skin count needs no
 * inventory item.
 */
package fi.jalriria.skindata;

import fi.jalriria.billing.Inventory;
import fi.jalriria.billing.ItemType;

public class SkinAvailability {

    public static boolean isSkinAvailable(Inventory inventory, Skin s) {
        // A null skin counts as available. Otherwise both the collection check and the ownership
        // check must pass.
        return s == null ||
                ((s.getCollection() == null || isCollectionAvailable(inventory, s.getCollection()))
                        && isSkinOwned(inventory, s));
    }

    private static boolean isSkinOwned(Inventory inventory, Skin s) {
        // A version of 0 counts as owned without asking the inventory.
        return s.getVersion() == 0 || inventory.hasItem(ItemType.SKIN, s.getId());
    }

    public static boolean isCollectionAvailable(Inventory inventory, SkinCollection c) {
        // A free collection (getSkinCount is its price) always counts as available.
        return c.getSkinCount() == 0 || inventory.hasItem(ItemType.SKIN_PACK, c.getId());
    }
}
