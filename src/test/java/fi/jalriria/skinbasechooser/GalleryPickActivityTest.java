/*
 * Checks the gallery import. The activity opens an image chooser on start, the test answers with
 * an image URI whose decoded size is faked, and the activity's own result is read. A 64x32 image
 * must come back as a 64x64 skin bitmap, while a 100x100 image must cancel.
 */
package fi.jalriria.skinbasechooser;

import static fi.jalriria.skincollection.SkinTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;

@RunWith(RobolectricTestRunner.class)
public class GalleryPickActivityTest {

    /** Picks an image of the given size from the image chooser and returns the activity's result. */
    private ShadowActivity pick(int width, int height) {
        Uri image = Uri.parse("content://media/external/images/media/7");
        // Robolectric reports this size for a bitmap decoded from that URI, so no real image data
        // is needed.
        ShadowBitmapFactory.provideWidthAndHeightHints(image, width, height);
        GalleryPickActivity activity = Robolectric.buildActivity(GalleryPickActivity.class).setup().get();
        Intent chooser = nextStarted(activity);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(image));
        // Idling runs any work the result queued on the main looper before the result is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity);
    }

    @Test
    public void aLegacy64x32ImageComesBackAsA64x64Skin() {
        ShadowActivity result = pick(64, 32);

        assertEquals(Activity.RESULT_OK, result.getResultCode());
        Bitmap skin = result.getResultIntent().getParcelableExtra("skin_bitmap");
        assertEquals(64, skin.getWidth());
        assertEquals(64, skin.getHeight());
    }

    @Test
    public void anImageOfAnotherSizeIsRefused() {
        assertEquals(Activity.RESULT_CANCELED, pick(100, 100).getResultCode());
    }
}
