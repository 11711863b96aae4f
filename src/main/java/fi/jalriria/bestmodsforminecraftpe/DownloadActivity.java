/*
 * Takes a pack id, asks for internet and storage permissions through PermissionActivity, then
 * queues the pack's file with the system DownloadManager. onCreate starts the permission request
 * under request code 7390, and onActivityResult handles that code. On approval, startDownload
 * builds the URL from the ad config root plus the pack's file name, reuses or creates the pack's
 * install row, marks it DOWNLOADING and inserts a Download row holding the DownloadManager id. The
 * caller gets RESULT_OK with that id, or RESULT_CANCELED; when permission is refused or the folder
 * can't be made, a dialog is shown and its buttons finish the activity.
 */
package fi.jalriria.bestmodsforminecraftpe;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jaredrummler.android.device.DeviceName;

import fi.jalriria.ads.AdActivity;
import fi.jalriria.alertdialog.AlertDialogFragment;
import fi.jalriria.appdata.Download;
import fi.jalriria.appdata.InstallEntity;
import fi.jalriria.appdata.Pack;
import fi.jalriria.appdata.PackEntity;
import fi.jalriria.permissions.PermissionActivity;
import fi.jalriria.play_iap.R;

import io.requery.sql.EntityDataStore;

import java.io.File;

public class DownloadActivity extends AdActivity implements AlertDialogFragment.AlertDialogListener {

    private int packId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_loading);

        // Stored in a field because startDownload and the analytics events run later, after the
        // permission screen returns.
        packId = getIntent().getIntExtra("pack_id", -1);

        // The request code 7390 must match the one checked in onActivityResult.
        startActivityForResult(PermissionActivity.createIntent(this,
                new String[]{
                        Manifest.permission.INTERNET,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new String[]{
                        getString(R.string.internet_permission_is_required_for_content_downloads),
                        getString(R.string.write_external_storage_permission_is_required_for_content_downloads)
                }), 7390);
    }

    private void startDownload() {
        EntityDataStore<Object> dataStore = getDataStore();
        Pack pack = dataStore.select(Pack.class)
                .where(PackEntity.ID.eq(packId)).get().firstOrNull();

        // Same folder as the download destination below and the one BuildingWorker reads from, so
        // change them together.
        File downloadsPath = new File(Environment.getExternalStorageDirectory(), "/games/fi.example/downloads/");

        // exists() is checked first because mkdirs returns false when the folder is already there.
        boolean downloadsDirExists = downloadsPath.exists();
        if(!downloadsDirExists) {
            downloadsDirExists = downloadsPath.mkdirs();
        }

        if(downloadsDirExists) {
            // Start pack download
            DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            // With no DownloadManager the activity ends with RESULT_CANCELED and no install or
            // download rows change.
            if(downloadManager != null) {
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(getAdConfig().getRootUrl() + pack.getFileName()));
                request.setTitle(pack.getTitle());
                request.setDescription(pack.getDescription());
                // A file Uri: since Android 10 setDestinationInExternalPublicDir takes only the standard folders.
                request.setDestinationUri(Uri.fromFile(new File(downloadsPath, pack.getFileName())));

                long downloadID = downloadManager.enqueue(request);

                // Reuses the pack's existing install row when there is one, so downloading the
                // same pack again updates that row instead of adding a second.
                InstallEntity install = dataStore.select(InstallEntity.class)
                        .where(InstallEntity.PACK_ID.eq(pack.getId())).get().firstOrNull();
                if( install == null) {
                    install = new InstallEntity();
                    install.setPack(pack);
                }

                install.setState(InstallState.DOWNLOADING.ordinal());

                // The Download row ties the DownloadManager id to the install;
                // DownloadBroadcastReceiver looks it up by that id when the download ends.
                Download download = new Download();
                download.setInstall(install);
                download.setDownloadId(downloadID);
                dataStore.insert(download);

                Intent result = new Intent();
                // The DownloadManager id goes back to the caller so it can follow this download.
                result.putExtra("download_id", downloadID);
                setResult(RESULT_OK, result);
                logDownloadEvent(packId, "download", true);
            }
            else {
                setResult(RESULT_CANCELED);
            }
        }
        else {
            // Reached only when the folder neither existed nor could be created, so the device is
            // reported as unsupported.
            logDeviceNotSupported();
            AlertDialogFragment.newInstance(
                    getString(R.string.device_not_supported, DeviceName.getDeviceName()),
                    getString(R.string.ok))
                    .showInActivity(this);
        }

        // Reached on every path. With the dialog shown, its buttons below finish instead.
        if(downloadsDirExists) {
            finish();
        }
    }

    private void logDeviceNotSupported() {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("device_name", DeviceName.getDeviceName());

        firebaseAnalytics.logEvent("device_not_supported_event", bundle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 7390) {
            // Any result other than RESULT_OK, including a cancelled permission screen, is logged
            // as a failed permission event.
            boolean permissionGranted = resultCode == RESULT_OK;
            logDownloadEvent(packId, "permission", permissionGranted);
            if(permissionGranted) {
                startDownload();
            }
            else {
                // No result is set here, so when a dialog button finishes the activity the caller
                // sees RESULT_CANCELED.
                AlertDialogFragment.newInstance(
                        R.string.unable_to_download_files_without_internet_and_write_external_storage_permission,
                        R.string.ok)
                        .showInActivity(this);
            }
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static Intent createIntent(Context context, int packId) {
        Intent intent = new Intent(context, DownloadActivity.class);
        intent.putExtra("pack_id", packId);
        return intent;
    }

    public void logDownloadEvent(int packId, String eventType, boolean success) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putInt("pack_id", packId);
        bundle.putString("event_type", eventType);
        bundle.putBoolean("success", success);

        firebaseAnalytics.logEvent("download_event", bundle);
    }

    @Override
    public void onPositiveClicked() {
        finish();
    }

    @Override
    public void onNeutralClicked() {
        finish();
    }

    @Override
    public void onNegativeClicked() {
        finish();
    }

    @Override
    public boolean shouldRefreshOnResume() {
        return false;
    }
}
