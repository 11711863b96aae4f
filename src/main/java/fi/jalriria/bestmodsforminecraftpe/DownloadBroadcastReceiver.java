/*
 * The install row is the state shared between steps: DownloadActivity sets it to DOWNLOADING, this
 * receiver moves it to EXTRACTING, DONE or FAILED, or leaves it as it is while a retry runs. The
 * Download row is found by the id column the DownloadManager query returns, not by the broadcast
 * extra itself. For EXTRACTING installs the install id is passed to ExtractWorker.enqueue, and
 * every handled download ends with an ExtractStatusIntent sent through LocalBroadcastManager to
 * listeners inside the app.
 */
package fi.jalriria.bestmodsforminecraftpe;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.analytics.FirebaseAnalytics;

import fi.jalriria.adconfig.AdConfigProvider;
import fi.jalriria.appdata.Download;
import fi.jalriria.appdata.Install;
import fi.jalriria.appdata.Pack;
import fi.jalriria.datastore.DataStoreProvider;

import io.requery.sql.EntityDataStore;

import java.io.File;

/**
 * Handles DownloadManager broadcasts and finds the matching Download row. On success it marks a zip
 * for extraction or the install done. On failure it retries from a fallback root or marks the
 * install failed. It then saves the install, queues the extraction and sends its status intent.
 */
public class DownloadBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = DownloadBroadcastReceiver.class.getName();

    public DownloadBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra gives -1, which matches no DownloadManager row, so the query is empty
        // and only the cursor is closed.
        long broadcastDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(broadcastDownloadId);
        Cursor cursor = downloadManager.query(query);
        // Only the first row is read; filtering by a single id leaves at most one.
        if (cursor.moveToFirst()) {
            int statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
            int status = cursor.getInt(statusIndex);

            int reasonIndex = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);
            int reason = cursor.getInt(reasonIndex);

            int localUriIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
            // Read for every status but used only on success, where its suffix tells zips from
            // other files.
            String localUri = cursor.getString(localUriIndex);

            int uriIndex = cursor.getColumnIndex(DownloadManager.COLUMN_URI);
            // The source URL is what getRootUrl receives when looking for a fallback root after a
            // failure.
            String url = cursor.getString(uriIndex);

            int idIndex = cursor.getColumnIndex(DownloadManager.COLUMN_ID);
            long downloadId = cursor.getLong(idIndex);

            EntityDataStore<Object> dataStore = ((DataStoreProvider) context.getApplicationContext()).getDataStore();
            Download download = dataStore.select(Download.class)
                                            .where(Download.DOWNLOAD_ID.eq(downloadId)).get().firstOrNull();

            // Ids with no Download row are ignored, so a repeat broadcast for a download already
            // handled does nothing.
            if(download != null) {
                Install install = download.getInstall();
                LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);

                // On success the Download row is always removed, so this id cannot be handled
                // twice.
                if(status == DownloadManager.STATUS_SUCCESSFUL) {
                    // delete from downloads
                    dataStore.delete(download);

                    // store info into extraction queue
                    if(localUri.endsWith(".zip")) {
                        // For example a local URI ending in pack.zip gives EXTRACTING, which below
                        // queues the extract worker; any other ending gives DONE.
                        install.setState(InstallState.EXTRACTING.ordinal());
                    }
                    else {
                        // non-zip files don't need extraction
                        install.setState(InstallState.DONE.ordinal());
                    }

                    logDownloadEvent(context, install.getPack().getId(), "download_finished", true);

                }
                else if(status == DownloadManager.STATUS_FAILED) {

                    // try to find fallback url for the failed download
                    AdConfigProvider provider = (AdConfigProvider) context.getApplicationContext();
                    // getRootUrl is given the failed URL; a null return leads to the FAILED branch
                    // below.
                    String fallbackRoot = provider.getConfig().getRootUrl(url);
                    Log.d(TAG, "Failed downloading from " +  url);
                    if(fallbackRoot != null) {
                        Log.d(TAG, "But theres fallback for " +  fallbackRoot);
                        Pack pack = download.getInstall().getPack();
                        // Same file name and destination folder as the first attempt, only the
                        // root differs, so if the retry fails too this branch runs again with the
                        // new URL.
                        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(fallbackRoot + pack.getFileName()));
                        request.setTitle(pack.getTitle());
                        request.setDescription(pack.getDescription());
                        request.setDestinationUri(Uri.fromFile(new File(new File(Environment.getExternalStorageDirectory(), "/games/fi.example/downloads/"), pack.getFileName())));

                        long retryDownloadId = downloadManager.enqueue(request);
                        // The existing Download row is pointed at the new id instead of adding a
                        // row, and the install keeps its current state.
                        download.setDownloadId(retryDownloadId);
                        dataStore.update(download);
                    }
                    else {
                        // no fallback available, mark as failed
                        install.setState(InstallState.FAILED.ordinal());

                        // delete from downloads
                        dataStore.delete(download);

                        logDownloadEvent(context, install.getPack().getId(), "download_finished", false);
                    }
                }

                // Saved on every branch, including a retry where the state did not change.
                dataStore.update(install);
                // Queued only once EXTRACTING is stored, so that save cannot overwrite the state
                // the worker sets.
                if (install.getState() == InstallState.EXTRACTING.ordinal()) {
                    ExtractWorker.enqueue(install.getId());
                }

                // Sent for every outcome, including a retry, so listeners always get the install's
                // current state.
                broadcastManager.sendBroadcast(ExtractStatusIntent.forInstall(install));
            }
        }
        cursor.close();
    }

    /**
     * Same event name and keys as DownloadActivity's logDownloadEvent, so both report under
     * download_event.
     */
    public void logDownloadEvent(Context context, int packId, String eventType, boolean success) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putInt("pack_id", packId);
        bundle.putString("event_type", eventType);
        bundle.putBoolean("success", success);

        firebaseAnalytics.logEvent("download_event", bundle);
    }
}
