/*
 * Background job that adds a stored pack's behaviour and resource sub packs to a world's pack list
 * files. enqueue schedules it with the pack id and world folder as input data. doWork loads the
 * pack from the application's data store and merges each list through
 * EnablePackActivity.mergePackEntries. It fails when the pack is missing, the folder is not a
 * directory or a merge throws IOException, and succeeds otherwise.
 */
package fi.jalriria.bestmodsforminecraftpe;

import android.content.Context;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fi.jalriria.appdata.PackEntity;
import fi.jalriria.appdata.SubPack;
import fi.jalriria.datastore.DataStoreProvider;

import io.requery.sql.EntityDataStore;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Enables a resource pack in a world in the background: the pack's child packs are added to the
 * world's world_behavior_packs.json and its sub packs to world_resource_packs.json, as
 * EnablePackActivity does.
 */
public class EnablePackWorker extends Worker {

    public EnablePackWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Result doWork() {
        // A missing pack_id gives -1, which matches no pack and ends in failure.
        int packId = getInputData().getInt("pack_id", -1);
        File world = new File(getInputData().getString("world_folder"));
        // The application context must implement DataStoreProvider for this cast to succeed.
        EntityDataStore<Object> dataStore = ((DataStoreProvider) getApplicationContext()).getDataStore();
        PackEntity pack = dataStore.select(PackEntity.class).where(PackEntity.ID.eq(packId)).get().firstOrNull();
        if (pack == null || !world.isDirectory()) {
            return Result.failure();
        }
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        try {
            // Copies, because the merge drops the entries the world already lists.
            EnablePackActivity.mergePackEntries(gson, new ArrayList<SubPack>(pack.getBehaviorPacks()), new File(world, "world_behavior_packs.json"));
            // Runs only if the behaviour merge succeeded; an IOException from either merge ends
            // the work with failure.
            EnablePackActivity.mergePackEntries(gson, new ArrayList<SubPack>(pack.getResourcePacks()), new File(world, "world_resource_packs.json"));
        } catch (IOException e) {
            e.printStackTrace();
            return Result.failure();
        }
        return Result.success();
    }

    public static WorkRequest enqueue(int packId, String worldFolder) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(EnablePackWorker.class)
                .setInputData(new Data.Builder()
                        .putInt("pack_id", packId)
                        .putString("world_folder", worldFolder)
                        .build())
                .build();
        // Uses the default WorkManager instance; the request is returned so the caller can track
        // it, for example by its id.
        WorkManager.getInstance().enqueue(request);
        return request;
    }
}
