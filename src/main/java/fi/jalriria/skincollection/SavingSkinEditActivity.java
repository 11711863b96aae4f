/*
 * Saving variant that opens SkinEditActivity on the skin and reads the edited bitmap back from
 * "skin_bitmap". createIntentWithSkin adds the skin that the base class reads in onCreate.
 * createIntent leaves it out.
 */
package fi.jalriria.skincollection;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import fi.jalriria.skineditorforminecraft.SkinEditActivity;

public class SavingSkinEditActivity extends SaveSkinBaseActivity {


    @Override
    public Intent createResultIntent(Bitmap skinBitmap) {
        return SkinEditActivity.createIntent(this, skinBitmap);
    }

    public static Intent createIntentWithSkin(Context context, Bitmap skinBitmap) {

        Intent intent = createIntent(context);
        intent.putExtra("skin_bitmap", skinBitmap);
        return intent;
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, SavingSkinEditActivity.class);
    }

    @Override
    protected String getBitmapExtraKey() {
        return "skin_bitmap";
    }
}
