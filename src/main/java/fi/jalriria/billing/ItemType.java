package fi.jalriria.billing;

/**
 * Kinds of owned things. The ordinal is what the InventoryItem table and the purchase intents
 * store, so constants are only ever appended. GENERIC is the coin balance (item id 0).
 */
public enum ItemType {
    SKIN, SKIN_PACK, PACK, GENERIC
}
