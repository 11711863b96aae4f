/*
 * Saving variant that opens WardrobeActivity on the skin and reads the returned bitmap from
 * "skin_bitmap". createIntent adds no skin, so the caller must put "skin_bitmap" on the intent.
 */
package fi.jalriria.skincollection;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import fi.jalriria.wardrobe.WardrobeActivity;

public class SavingSkinWardrobeActivity extends SaveSkinBaseActivity {

    @Override
    public Intent createResultIntent(Bitmap skinBitmap) {
        // Wraps the wardrobe intent in a copy before it is launched for a result.
        return new Intent(WardrobeActivity.createIntent(this, skinBitmap));
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, SavingSkinWardrobeActivity.class);
    }

    @Override
    protected String getBitmapExtraKey() {
        return "skin_bitmap";
    }
}
