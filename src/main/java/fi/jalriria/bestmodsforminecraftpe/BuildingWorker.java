/*
 * Builds a downloaded schematic pack into a chosen world folder in the background through
 * WorkManager. enqueue puts the pack id and world path into the input Data; doWork reads them
 * back, looks up the pack and its install row, and hands the pack's file from the shared downloads
 * folder to WorldBuilder. It then logs the outcome to analytics and marks the install DONE.
 * createIntent carries the same two keys as Intent extras.
 */
package fi.jalriria.bestmodsforminecraftpe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.firebase.analytics.FirebaseAnalytics;

import fi.jalriria.appdata.InstallEntity;
import fi.jalriria.appdata.PackEntity;
import fi.jalriria.bestmodsforminecraftpe.building.WorldBuilder;
import fi.jalriria.datastore.DataStoreProvider;

import io.requery.sql.EntityDataStore;

import java.io.File;

public class BuildingWorker extends Worker {

    public BuildingWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public ListenableWorker.Result doWork() {
        // These keys must match the ones written by enqueue and createIntent.
        int packId = getInputData().getInt("pack_id", -1);
        String worldPath = getInputData().getString("world_folder");
        File worldFolder = new File(worldPath);
        EntityDataStore<Object> dataStore = ((DataStoreProvider) getApplicationContext()).getDataStore();

        PackEntity pack = dataStore.select(PackEntity.class)
                .where(PackEntity.ID.eq(packId)).get().firstOrNull();

        File downloadsPath = new File(Environment.getExternalStorageDirectory(), "/games/fi.example/downloads/");
        // The pack's file is looked up in the same downloads folder that DownloadActivity
        // downloads into.
        File structure = new File(downloadsPath, pack.getFileName());

        InstallEntity install = dataStore.select(InstallEntity.class)
                .where(InstallEntity.PACK_ID.eq(packId)).get().firstOrNull();

        boolean result;

        // Throwable is caught, not only Exception, so even an Error thrown while building ends in
        // a failure result instead of escaping the worker.
        try {
            WorldBuilder.build(worldFolder, structure);
            result = true;
        } catch (Throwable t) {
            t.printStackTrace();
            result = false;
        }

        logBuildEvent(packId, result);

        // The install is set to DONE whether building succeeded or not; success is reported only
        // through the analytics event and the returned Result.
        install.setState(InstallState.DONE.ordinal());
        dataStore.update(install);

        // failure() ends the work for good, without a retry.
        return result ? ListenableWorker.Result.success() : ListenableWorker.Result.failure();
    }

    public void logBuildEvent(int packId, boolean success) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
        Bundle bundle = new Bundle();
        bundle.putInt("pack_id", packId);
        bundle.putBoolean("success", success);

        firebaseAnalytics.logEvent("building_event", bundle);
    }

    public static Intent createIntent(Context context, int packId, String worldFolder) {
        Intent intent = new Intent(context, BuildingWorker.class);
        intent.putExtra("pack_id", packId);
        intent.putExtra("world_folder", worldFolder);
        return intent;
    }

    public static WorkRequest enqueue(int packId, String worldFolder) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(BuildingWorker.class)
                .setInputData(new Data.Builder()
                .putInt("pack_id", packId)
                .putString("world_folder", worldFolder)
                .build())
                .build();
        WorkManager.getInstance().enqueue(request);
        // The returned request's id can be used to observe this work.
        return request;
    }
}
