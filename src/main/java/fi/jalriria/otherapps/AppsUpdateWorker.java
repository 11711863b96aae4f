/*
 * Background WorkManager job that refreshes the apps list. It fetches apps.json from the URLs
 * given by the application's ad config and falls back to the bundled asset when no URL answers. It
 * then parses the JSON into categories and stores them through ApplicationCategory.save. Saving
 * changes the APPS preference, which makes OtherAppsManager reload its categories and notify any
 * open list. Only a failure to read the asset makes the job ask for a retry; network failures fall
 * through to the asset.
 */
package fi.jalriria.otherapps;

import android.content.Context;
import android.util.Log;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import fi.jalriria.adconfig.AdConfigProvider;
import fi.jalriria.fileio.StreamUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AppsUpdateWorker extends Worker {

    public AppsUpdateWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public ListenableWorker.Result doWork() {

        try {
            Gson gson = new GsonBuilder().create();

            String json = null;

            // URLs are tried in order and the first successful response body wins. An IOException
            // or an error status on one URL moves on to the next; any other failure, including the
            // config cast, abandons the network step.
            try {
                for (String url : ((AdConfigProvider) getApplicationContext()).getConfig().getUrls(ApplicationCategory.APPS_JSON_FILENAME)) {

                    // Connect and read each time out after 10 seconds, so a slow host does not
                    // hold up the next URL for long.
                    OkHttpClient client = new OkHttpClient.Builder()
                            .connectTimeout(10, TimeUnit.SECONDS)
                            .readTimeout(10, TimeUnit.SECONDS)
                            .build();

                    try {
                        Response response = FirebasePerfOkHttpClient.execute(client.newCall(new Request.Builder()
                                .url(url)
                                .cacheControl(CacheControl.FORCE_NETWORK)
                                .build()
                        ));
                        if (!response.isSuccessful()) {
                            // Closing the failed response releases its connection before the next
                            // URL is tried.
                            response.close();
                            continue;
                        }

                        // string() reads the whole body into memory and closes it.
                        json = response.body().string();

                        Log.d("AdConfigUpdateWorker", "Loaded app config from network");
                        break;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }

            if (json == null) {
                Log.d("AdConfigUpdateWorker", "No config loaded, backing off to assets..");
                // Reached both when every URL failed and when the network step was abandoned, so
                // the bundled list is stored as the current one.
                json = StreamUtils.readString(getApplicationContext().getAssets().open(ApplicationCategory.APPS_JSON_FILENAME));
            }

            Type type = new TypeToken<List<ApplicationCategory>>() {
            }.getType();
            List<ApplicationCategory> categories = gson.fromJson(json, type);
            ApplicationCategory.save(getApplicationContext(), categories);
        } catch (IOException e) {
            e.printStackTrace();

            // retry asks WorkManager to run the job again later under its backoff policy.
            return ListenableWorker.Result.retry();
        }

        return ListenableWorker.Result.success();
    }
}
