package fi.jalriria.skinbasechooser;

import static fi.jalriria.skincollection.SkinTestSupport.nextStarted;
import static fi.jalriria.skincollection.SkinTestSupport.skin;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryPickActivityTest {

    /** Picks a PNG of the given size from the image chooser and returns the activity's result. */
    private ShadowActivity pick(int width, int height) throws Exception {
        File png = new File(ApplicationProvider.getApplicationContext().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            skin(width, height, 0xFF2255CC).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        GalleryPickActivity activity = Robolectric.buildActivity(GalleryPickActivity.class).setup().get();
        Intent chooser = nextStarted(activity);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity);
    }

    @Test
    public void aLegacy64x32ImageComesBackAsA64x64Skin() throws Exception {
        ShadowActivity result = pick(64, 32);

        assertEquals(Activity.RESULT_OK, result.getResultCode());
        Bitmap skin = result.getResultIntent().getParcelableExtra("skin_bitmap");
        assertEquals(64, skin.getHeight());
        // The lower half gets the left limbs, copied from the legacy right limbs.
        assertEquals(0xFF2255CC, skin.getPixel(20, 52));
    }

    @Test
    public void anImageOfAnotherSizeIsRefused() throws Exception {
        assertEquals(Activity.RESULT_CANCELED, pick(100, 100).getResultCode());
    }
}
