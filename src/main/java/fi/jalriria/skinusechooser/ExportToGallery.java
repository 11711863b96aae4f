/*
 * Exports a skin bitmap to the public pictures folder. The flow first asks PermissionActivity for
 * the write-storage permission under request code 7390. Once the permission is granted, it writes
 * the bitmap from the launching intent as a PNG and starts a media scan. It then offers to open
 * the gallery. A refusal or a failed write ends with RESULT_CANCELED, and every dialog answer ends
 * with RESULT_OK. The scan callback and onPositiveClicked share savedUri.
 */
package fi.jalriria.skinusechooser;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import fi.jalriria.alertdialog.AlertDialogFragment;
import fi.jalriria.permissions.PermissionActivity;
import fi.jalriria.play_iap.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ExportToGallery extends AppCompatActivity implements AlertDialogFragment.AlertDialogListener {

    /**
     * Stays null until the media scan reports back, which can happen after the dialog is already
     * showing.
     */
    private Uri savedUri;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_loading);
        // This request code must match the check in onActivityResult; other codes are passed on to
        // the superclass.
        startActivityForResult(PermissionActivity.createIntent(
                this,
                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new String[] {getString(R.string.write_external_storage_permission_is_required_for_gallery_export)}
        ), 7390);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 7390) {
            if (resultCode == RESULT_OK) {
                // The bitmap comes from this activity's own launching intent, not from the
                // permission result data.
                Bitmap bitmap = getIntent().getParcelableExtra("skin_bitmap");

                // The name is a fixed prefix plus an underscore-separated date and time down to
                // the second, so two exports in the same second produce the same file name and the
                // second one overwrites the first.
                String timeStamp = new SimpleDateFormat("_yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
                String fileName = "skin_exampleapp_example" + timeStamp;
                if (!saveToGallery(fileName, bitmap)) {
                    // Nothing was written: the export ends as refused, with a failure message.
                    Toast.makeText(this, R.string.failed_try_again, Toast.LENGTH_LONG).show();
                    setResult(RESULT_CANCELED);
                    finish();
                    return;
                }

                // The dialog's answers come back through the AlertDialogListener methods below,
                // and each of them finishes the activity.
                AlertDialogFragment
                        .newInstance(getString(R.string.skin_exported_to_gallery_succesfully_open_gallery), getString(R.string.yes), getString(R.string.cancel))
                        .showInActivityDeferred(this);
            }
            else {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Returns whether the PNG was written.
     */
    public boolean saveToGallery(String name, Bitmap bitmap) {
        // The files go into a skins subfolder of the public Pictures directory; the mkdirs result
        // is not checked, so a directory that already exists is fine.
        File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + File.separator + "skins");
        directory.mkdirs();
        File file = new File(directory, name + ".png");

        try {
            FileOutputStream out = new FileOutputStream(file);
            // The compress result is what the method reports; the quality value of 100 has no
            // effect for the lossless PNG format.
            boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();

            // The scan runs asynchronously, and savedUri is filled only when it completes, after
            // this method has returned.
            MediaScannerConnection.scanFile(this, new String[] { file.getAbsolutePath() }, new String[] { "image/png" },
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("ExternalStorage", "Scanned " + path + ":");
                            Log.i("ExternalStorage", "-> uri=" + uri);
                            savedUri = uri;
                        }
                    });
            return written;
        }
        catch (IOException e) {
            e.printStackTrace();
            // An IOException counts as not written, which leads onActivityResult into its failure
            // path.
            return false;
        }
    }

    @Override public void onPositiveClicked() {
        // If the scan has finished, the exact saved image is opened; otherwise a generic image
        // viewer is launched in a new task.
        if (savedUri != null) {
            startActivity(new Intent(Intent.ACTION_VIEW, savedUri));
        }
        else {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setType("image/*");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        setResult(RESULT_OK);
        finish();
    }

    /**
     * The file is already saved at this point, so declining to open the gallery still reports
     * RESULT_OK.
     */
    @Override public void onNeutralClicked() {
        setResult(RESULT_OK);
        finish();
    }

    @Override public void onNegativeClicked() {
        setResult(RESULT_OK);
        finish();
    }
}
