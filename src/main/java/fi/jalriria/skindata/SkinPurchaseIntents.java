/*
 * Builds the intent that opens PurchaseItemActivity for a skin or for its collection. Each intent
 * carries the item type's ordinal, the id, a quantity of 1 and a title. Its last int comes from
 * the skin's version or from the collection's skin count.
 */
package fi.jalriria.skindata;

import android.content.Context;
import android.content.Intent;

import fi.jalriria.billing.ItemType;
import fi.jalriria.play_iap.R;
import fi.jalriria.purchase.PurchaseItemActivity;

public class SkinPurchaseIntents {
    public static Intent createSkinPurchaseIntent(Context context, Skin skin) {
        // The collection is read once here so that the collection branch can pass it on.
        SkinCollection collection = skin.getCollection();
        if(skin.getVersion() != 0) {
            // The version (the skin's price) goes in the last argument, the price slot.
            return PurchaseItemActivity.createIntent(
                    context,
                    ItemType.SKIN.ordinal(),
                    skin.getId(),
                    1,
                    context.getString(R.string.skin),
                    skin.getVersion()
            );
        } else if(skin.getCollection().getSkinCount() != 0) {
            // This is reached only for a skin whose version is 0, so the whole collection is
            // offered in its place.
            return createCollectionPurchaseIntent(context, collection);
        }
        // Null means there is nothing to buy, because both the version and the collection's skin
        // count are 0. Callers must handle a null intent.
        return null;
    }

    public static Intent createCollectionPurchaseIntent(Context context, SkinCollection collection) {
        return PurchaseItemActivity.createIntent(
                context,
                ItemType.SKIN_PACK.ordinal(),
                collection.getId(),
                1,
                collection.getTitle(),
                collection.getSkinCount()
        );
    }
}
