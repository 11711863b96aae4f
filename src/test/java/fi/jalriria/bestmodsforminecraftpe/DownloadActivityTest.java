/*
 * Checks that DownloadActivity shows a dialog when the downloads folder cannot be found or made,
 * and that the dialog keeps the activity open until its positive button is tapped. The test grants
 * the permissions and starts the activity for pack 1. It answers the activity's permission request
 * with RESULT_OK and runs the main looper so that the download step can fail.
 */
package fi.jalriria.bestmodsforminecraftpe;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import static fi.jalriria.bestmodsforminecraftpe.PackTestSupport.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {

    @Test
    public void deviceNotSupportedDialogStaysUntilItsButtonIsTapped() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        setUp();
        // A file where the downloads folder's parent belongs: the folder can be neither found nor created.
        write(download("x").getParentFile().getParentFile(), new byte[0]);
        // Both permissions are granted first, so the permission round trip below takes the granted
        // path and the failure comes only from the blocked folder.
        shadowOf((Application) context).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class, DownloadActivity.createIntent(context, 1)).setup().get();
        // The activity's first act is to start a permission request for a result. Handing
        // RESULT_OK back to it moves it on to the download step, which meets the file where the
        // folder should be.
        ShadowActivity.IntentForResult permission = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(permission.intent, Activity.RESULT_OK, null);
        idle();

        // Before the tap, nothing has finished the activity: the open dialog alone holds it.
        assertFalse(activity.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The activity finishes only after the positive button is tapped and the looper has run.
        assertTrue(activity.isFinishing());
    }
}
