/*
 * Picks one random skin the user may use from the local data store and downloads its image through
 * ImageLoader. The fallback URLs come from the application's ad configuration. The image is
 * returned as a "skin_bitmap" extra. Everything starts in onCreate under a loading layout. The
 * activity finishes from the Picasso target callbacks when the download ends, or at once with a
 * toast when no skin qualifies.
 */
package fi.jalriria.skinbasechooser;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import fi.jalriria.adconfig.AdConfigProvider;
import fi.jalriria.billing.ItemType;
import fi.jalriria.datastore.DataActivity;
import fi.jalriria.imageloader.ImageLoader;
import fi.jalriria.inventorydata.InventoryItemEntity;
import fi.jalriria.play_iap.R;
import fi.jalriria.skindata.SkinCollectionEntity;
import fi.jalriria.skindata.SkinEntity;
import fi.jalriria.skinmodel.FileNames;

/**
 * Choose random skin from online source.
 */

public class RandomSkinPickActivity extends DataActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        //get a random skin
        String filter = SkinCollectionEntity.TYPE.getName() + "." + SkinCollectionEntity.SKIN_COUNT.getName() + " >= 20";

        if (getApplicationContext().getPackageName().equals("com.ruuhkis.skintoolkit")) {
            filter = SkinCollectionEntity.TYPE.getName() + "." + SkinCollectionEntity.SKIN_COUNT.getName() + " >= 20";
        }

        // Joins each skin to its collection and left-joins inventory rows twice: once for the
        // collection as a SKIN_PACK item and once for the skin as a SKIN item, each matched by the
        // enum ordinal stored in the item type column. A skin passes when it is owned or priced 0
        // and its collection is owned or priced 0. RANDOM() ordering with LIMIT 1 then picks a
        // single row. The ordinals are written into the SQL, so reordering ItemType constants
        // changes which inventory rows match.
        SkinEntity randomSkin = getDataStore().raw(SkinEntity.class, "SELECT " + SkinEntity.TYPE.getName() + ".* FROM " + SkinEntity.TYPE.getName() +
                " JOIN " + SkinCollectionEntity.TYPE.getName() +
                "  ON " + SkinEntity.TYPE.getName() + "." + SkinEntity.SKIN_COLLECTION_ID.getName() + " = " + SkinCollectionEntity.TYPE
                .getName() + "." + SkinCollectionEntity.ID.getName() +

                " LEFT JOIN " + InventoryItemEntity.TYPE.getName() + " AS collection_item ON " +
                "collection_item." + InventoryItemEntity.ITEM_TYPE.getName() + " = " + ItemType.SKIN_PACK
                .ordinal() +
                " AND collection_item." + InventoryItemEntity.ITEM_ID.getName() + " = " + SkinCollectionEntity.TYPE.getName() + "." + SkinCollectionEntity.ID.getName()
                + " LEFT JOIN " + InventoryItemEntity.TYPE.getName() + " AS skin_item ON " +
                "skin_item." + InventoryItemEntity.ITEM_TYPE.getName() + " = " + ItemType.SKIN.ordinal() +
                " AND skin_item." + InventoryItemEntity.ITEM_ID.getName() + " = " + SkinEntity.TYPE.getName() + "." + SkinEntity.ID.getName() +
                " WHERE " +
                " (skin_item." + InventoryItemEntity.ID.getName() + " IS NOT null OR " + SkinEntity.TYPE.getName() + "." + SkinEntity.PRICE.getName() + " = 0) "
                + " AND " +
                "(collection_item." + InventoryItemEntity.ID.getName() + " IS NOT null OR " + SkinCollectionEntity.TYPE.getName() + "." + SkinEntity.PRICE.getName() +
                " = 0) AND "
                + filter +
                " ORDER BY RANDOM() LIMIT 1").firstOrNull();

        if (randomSkin != null) {
            // The file name is built from the collection path and the skin's position within it.
            // The ad config turns that name into a list of URLs that are tried in turn.
            final String fileName = FileNames.fileName(randomSkin.getCollection().getPath(), randomSkin
                    .getPosition());
            // Set before loading, so a failed download, or leaving before it ends, finishes with
            // RESULT_CANCELED.
            setResult(RESULT_CANCELED);
            ImageLoader.loadWithFallbacks(Picasso.get(), ((AdConfigProvider) getApplication()).getConfig()
                    .getUrls(fileName), new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                    Intent result = new Intent();
                    result.putExtra("skin_bitmap", bitmap);
                    setResult(RESULT_OK, result);
                    finish();
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable drawable) {
                    // Finishes with the cancelled result set before the load started.
                    finish();
                }


                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            }, getWindow().getDecorView()); // the view's tag keeps the weakly held target alive
        } else {
            // No row came back, so no owned or free skin passed the filter.
            Toast.makeText(this, R.string.you_dont_own_any_skin_packs, Toast
                    .LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
            finish();
        }
    }


}
