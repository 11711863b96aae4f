/*
 * Starts an activity given by a subclass for the incoming "skin_bitmap". When that activity
 * returns OK, the bitmap it sends back is written as a PNG, either to the path in "skin_save_path"
 * or to a new file registered as a LocalSkinEntity. The child's result code and data are then
 * passed on to this activity's caller. Subclasses supply the launch intent and the extra key for
 * the returned bitmap.
 */
package fi.jalriria.skincollection;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.Picasso;

import fi.jalriria.datastore.DataActivity;
import fi.jalriria.skindata.LocalSkin;
import fi.jalriria.skindata.LocalSkinEntity;
import fi.jalriria.skin2.SkinStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class SaveSkinBaseActivity extends DataActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only a fresh start launches the child. After recreation the child is already running,
        // and its result still arrives in onActivityResult.
        if (savedInstanceState == null) {
            startActivityForResult(createResultIntent(getIntent().getParcelableExtra("skin_bitmap")), 7390);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Crashlytics.log("requestCode: " + requestCode + ", resultCode: " + resultCode);
        if (requestCode == 7390) {
            if (resultCode == RESULT_OK) {
                File file;

                Intent intent = getIntent();
                // A given path overwrites that file and inserts no row. Otherwise a new file is
                // created, and a row pointing at it is inserted before anything is written.
                if (intent.hasExtra("skin_save_path")) {
                    file = new File(intent.getStringExtra("skin_save_path"));
                } else {
                    file = SkinStorage.createSkinFile(this);
                    LocalSkin skinEntity = new LocalSkinEntity();
                    skinEntity.setPath(file.getAbsolutePath());
                    getDataStore().insert(skinEntity);
                }

                String bitmapExtraKey = getBitmapExtraKey();
                Bitmap skinBitmap = data.getParcelableExtra(bitmapExtraKey);
                if (skinBitmap != null) {


                    try (FileOutputStream out = new FileOutputStream(file)) {
                        // PNG is lossless, so the quality value of 100 does not change the output.
                        skinBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        // Picasso caches by URI. Invalidating drops the old image of a file that
                        // was just overwritten, so the new content shows next time.
                        Picasso.get().invalidate(Uri.fromFile(file));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // The child's result is forwarded whatever the code, including a cancel.
            setResult(resultCode, data);
            finish();

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public abstract Intent createResultIntent(Bitmap skinBitmap);

    protected abstract String getBitmapExtraKey();
}
