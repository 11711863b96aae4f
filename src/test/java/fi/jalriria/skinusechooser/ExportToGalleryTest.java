/*
 * Runs ExportToGallery under Robolectric with a 64 x 64 skin bitmap in its intent and answers its
 * PermissionActivity request with answerWith. It then checks one of two outcomes. Either a single
 * PNG lands in Pictures/skins and goes to the media scanner, or, when the file cannot be written,
 * the activity finishes cancelled without showing an alert. Both tests grant
 * WRITE_EXTERNAL_STORAGE on the application shadow before building the activity.
 */
package fi.jalriria.skinusechooser;

import static fi.jalriria.skincollection.SkinTestSupport.answerWith;
import static fi.jalriria.skincollection.SkinTestSupport.skin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import androidx.test.core.app.ApplicationProvider;

import fi.jalriria.permissions.PermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ExportToGalleryTest {

    @Test
    public void exportWritesTheSkinToTheGalleryPictures() {
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(app, ExportToGallery.class).putExtra("skin_bitmap", skin(64, 64, 0xFFCC8800));
        ExportToGallery activity = Robolectric.buildActivity(ExportToGallery.class, intent).setup().get();

        // The assertions below come after this answer, so the permission round trip comes before
        // any file check.
        answerWith(activity, PermissionActivity.class);

        // The export must create exactly one non-empty file, named with the fixed prefix and a
        // timestamp, in the skins folder under the public Pictures directory.
        File[] exported = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "skins").listFiles();
        assertEquals(1, exported.length);
        assertTrue(exported[0].getName().startsWith("skin_exampleapp_example_"));
        assertTrue(exported[0].length() > 0);
        // The file's absolute path must be among the paths the shadow media scanner recorded, so
        // the export asks for the new picture to be scanned.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(exported[0].getAbsolutePath()));
    }

    @Test
    public void aFailedWriteIsNotShownAsExported() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A folder holds the export's name for the next two minutes: the PNG cannot be written there.
        File skins = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + File.separator + "skins");
        // A directory is created under every export name the next 120 seconds can produce, one per
        // second, formatted like the export's own "_yyyyMMdd_HHmmss" suffix in the default locale.
        // That is 120 names from now to now + 119000 ms. Whichever second the activity stamps, a
        // directory already holds that path, so writing the PNG fails.
        for (long now = System.currentTimeMillis(), t = now; t < now + 120_000; t += 1000) {
            new File(skins, "skin_exampleapp_example" + new SimpleDateFormat("_yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date(t)) + ".png").mkdir();
        }
        Intent intent = new Intent(app, ExportToGallery.class).putExtra("skin_bitmap", skin(64, 64, 0xFFCC8800));
        ExportToGallery activity = Robolectric.buildActivity(ExportToGallery.class, intent).setup().get();

        answerWith(activity, PermissionActivity.class);

        // With the write failed, no fragment with the alert tag exists.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("alert-dialog-fragment"));
        assertTrue(activity.isFinishing());
        // The activity finishes with RESULT_CANCELED rather than reporting an export.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
