package fi.jalriria.billing;

/**
 * Implemented by the Application and by InventoryActivity.
 */
public interface InventoryProvider {
    Inventory getInventory();
}
