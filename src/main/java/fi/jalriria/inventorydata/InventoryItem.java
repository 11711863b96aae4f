/*
 * Marks inventory items as Parcelable; it adds no members.
 */
package fi.jalriria.inventorydata;

import android.os.Parcelable;

public interface InventoryItem extends Parcelable {
}
