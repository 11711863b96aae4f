/*
 * Removes an installed pack from disk as a background WorkManager job. enqueue puts the install id
 * into the work input, and doWork loads that install's file records, deletes each path
 * recursively, removes the records whose files went, resets the install's state to NOT_STARTED and
 * logs an analytics event with the pack id.
 */
package fi.jalriria.bestmodsforminecraftpe;

import android.content.Context;
import android.os.Bundle;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.firebase.analytics.FirebaseAnalytics;

import fi.jalriria.appdata.InstallEntity;
import fi.jalriria.appdata.InstallFile;
import fi.jalriria.datastore.DataStoreProvider;

import io.requery.sql.EntityDataStore;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class UninstallWorker extends Worker {

    private static final String WORK_TAG = UninstallWorker.class.getCanonicalName();

    public UninstallWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public ListenableWorker.Result doWork() {
        // Falls back to -1 when the input lacks "install_id".
        int installId = getInputData().getInt("install_id", -1);

        EntityDataStore<Object> dataStore = ((DataStoreProvider) getApplicationContext())
                .getDataStore();

        // The install row must exist: for -1 or an unknown id, firstOrNull gives null and
        // install.setState below throws a NullPointerException.
        InstallEntity install = dataStore.select(InstallEntity.class)
                .where(InstallEntity.ID.eq(installId)).get().firstOrNull();
        io.requery.query.Result<InstallFile> installFilesQuery = dataStore.select(InstallFile.class)
                .where(InstallFile.INSTALL_ID.eq(installId)).get();
        // Only records whose files were really removed are collected, so failed paths keep their
        // records.
        ArrayList<InstallFile> deletedFiles = new ArrayList<>();
        for (Iterator<InstallFile> iterator = installFilesQuery.iterator(); iterator.hasNext(); ) {
            InstallFile installFile = iterator.next();
            try {
                deleteRecursively(new File(installFile.getFile()));
                deletedFiles.add(installFile);
            } catch (IOException e) {
                // A failure is logged and the loop moves on to the next file record.
                e.printStackTrace();
            }
        }
        dataStore.delete(deletedFiles);

        // The state is stored as the enum ordinal and goes back to NOT_STARTED even when some
        // files could not be deleted.
        install.setState(InstallState.NOT_STARTED.ordinal());
        dataStore.update(install);

        logUninstallEvent(install.getPack().getId());

        return ListenableWorker.Result.success();
    }

    /**
     * Children go before their directory because File.delete fails on a non-empty directory. A
     * file already gone counts as deleted. The first failure throws, and siblings not reached yet
     * are left in place.
     */
    private void deleteRecursively(File file) throws IOException {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File child : files) {
                    deleteRecursively(child);
                }
            }
        }
        if (!file.delete() && file.exists()) {
            throw new IOException("Unable to delete target " + file.getAbsolutePath());
        }
    }

    /**
     * Builds a one-time request and enqueues it on the default WorkManager instance, then returns
     * the request to the caller.
     */
    public static WorkRequest enqueue(int installId) {

        OneTimeWorkRequest workRequest =
                new OneTimeWorkRequest.Builder(UninstallWorker.class)
                        .setInputData(new Data.Builder()
                            .putInt("install_id", installId)
                            .build())
                        .build();

        WorkManager
                .getInstance()
                .enqueue(workRequest);

        return workRequest;
    }

    private void logUninstallEvent(int packId) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
        Bundle bundle = new Bundle();
        bundle.putInt("pack_id", packId);
        firebaseAnalytics.logEvent("uninstall_event", bundle);
    }
}
