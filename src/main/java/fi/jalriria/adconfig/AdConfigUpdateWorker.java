/*
 * Background WorkManager job that refreshes the stored ad config. doWork loads the current config
 * and downloads config-locations.json from the first root that answers. It picks a config path
 * from that file by package name and app version code, downloads that file, and falls back to the
 * bundled asset whenever no JSON arrived. It then logs to Firebase Analytics whether the content
 * differs from the stored copy and saves the result. Retry is returned only when something outside
 * the network block throws. enqueueUpdate schedules one run that waits for a connected network.
 */
package fi.jalriria.adconfig;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.work.Constraints;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import fi.jalriria.fileio.StreamUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AdConfigUpdateWorker extends Worker {
    public AdConfigUpdateWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public ListenableWorker.Result doWork() {
        try {
            Log.d("AdConfigUpdateWorker", "Loading adconfig");
            Gson gson = new GsonBuilder().create();

            // Read before the fetch so the result can be compared against it later; its root URLs
            // also form the download addresses.
            AdConfig adConfig = AdConfig.load(getApplicationContext());

            boolean updated = false;

            /**
             * Try to load ad config from the network
             * First load config-locations.json, pick the config path for this package and version from it,
             * then load that config.
             */
            String json = null;
            try {
                // First download the config locations file
                List<String> urls = adConfig.getUrls("config-locations.json");

                OkHttpClient client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build();

                Response response = null;
                String locationsJson = null;
                // An IOException moves on to the next root. Any response, even an error status,
                // ends the loop, and an error status leaves locationsJson null so the asset
                // fallback runs.
                for(String url: urls) {
                    try {
                        response = FirebasePerfOkHttpClient.execute(client.newCall(new Request.Builder().url(url)
                                .cacheControl(CacheControl.FORCE_NETWORK).build()));
                        locationsJson = response.isSuccessful() ? response.body().string() : null;
                        response.close();
                        break;
                    } catch(IOException e) {
                        // url failed
                        e.printStackTrace();
                    }
                }

                // Url loaded, parsing..
                if(locationsJson != null) {
                    // Get local version code
                    JsonObject configNode = gson.fromJson(locationsJson, JsonObject.class);
                    String packageName = getApplicationContext().getPackageName();
                    int currentVersion = 0;
                    try {
                        // If the package lookup fails, the version stays 0, so only a versioned
                        // key of 0 or lower can match.
                        currentVersion = getApplicationContext().getPackageManager().getPackageInfo(packageName, 0).versionCode;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    // Look for versioned config
                    JsonElement versionedNode = configNode.get("versioned");
                    // Expected shape is versioned, then packageName, then an object mapping
                    // version codes to config paths.
                    JsonElement packageVersionedNode = (versionedNode != null && versionedNode.isJsonObject())?versionedNode.getAsJsonObject().get(packageName):null;
                    JsonElement androidConfig = null;
                    if (packageVersionedNode != null && packageVersionedNode.isJsonObject()) {
                        // Gson turns the member names into Integer keys. A name that is not a
                        // number throws, and the outer catch then drops to the asset.
                        Map<Integer, JsonElement> versionedConfigs = gson.fromJson(packageVersionedNode, new TypeToken<Map<Integer, JsonElement>>(){}.getType());
                        //Sort the keys in descending order from the largest to smallest
                        List<Integer> sortedKeys = new ArrayList<Integer>(versionedConfigs.keySet());
                        // compareVersions returns -1 when o1 is larger, so the keys end up largest
                        // first.
                        Collections.sort(sortedKeys, new Comparator<Object>() {
                            @Override
                            public int compare(final Object o1, final Object o2) {
                                return compareVersions((Integer)o1, (Integer)o2);
                            }

                            public int compareVersions(Integer o1, Integer o2) {
                                if(o2 < o1) {
                                    return -1;
                                }
                                if(o2.equals(o1)) {
                                    return 0;
                                }
                                return 1;
                            }
                        });
                        // Find first match in order
                        for (Integer versionCode: sortedKeys) {
                            if (currentVersion >= versionCode) {
                                androidConfig = versionedConfigs.get(versionCode);
                                break;
                            }
                        }
                    }

                    // Without a versioned match, the top-level member named after the package is
                    // used, and failing that, the member named default.
                    if (androidConfig == null) {
                        // Look for package specific node
                        androidConfig = configNode.get(packageName);
                        if (androidConfig == null) {
                            Log.d("AdConfigUpdateWorker", String.format(Locale.getDefault(), "Theres no config defined for package %s, so defaulting to %s", packageName, "default"));
                            androidConfig = configNode.get("default");
                        }
                    }

                    if(androidConfig != null) {
                        // Found config element to load, load it from the first url source
                        List<String> androidUrls = adConfig.getUrls(androidConfig.getAsString());
                        // This loop has no per-URL catch and always breaks after its first pass,
                        // so only the first root is tried. A network failure here goes to the
                        // outer catch.
                        for(String androidUrl : androidUrls) {
                            Log.d("AdConfigUpdateWorker", String.format(Locale.getDefault(), "Loading from %s", androidUrl));
                            response = FirebasePerfOkHttpClient.execute(client.newCall(new Request.Builder().url(androidUrl)
                                    .cacheControl(CacheControl.FORCE_NETWORK).build()));
                            json = response.isSuccessful() ? response.body().string() : null;
                            response.close();
                            break;
                        }
                    }  else {
                        Log.d("AdConfigUpdateWorker", "Theres no config element, fml, defaulting to assets..");
                    }
                }
            } catch(Throwable e) {
                Log.e("AdConfigUpdateWorker", "Unable to load config from network", e);
                e.printStackTrace();
            }

            // If the string was not loaded from network, load it from assets
            if (json == null) {
                Log.d("AdConfigUpdateWorker", "No string was loaded, loading from assets");
                json = StreamUtils.readString(getApplicationContext().getAssets().open(AdConfig.ADCONFIG_JSON_FILENAME));
            }

            AdConfig newAdConfig = new AdConfig(gson.fromJson(json, JsonObject.class));

            // True only when the new tree differs in content from the stored one.
            updated = !adConfig.equals(newAdConfig);
            logUpdateEvent(updated);
            // Saved even when unchanged, so the stored string is always rewritten.
            AdConfig.save(getApplicationContext(), newAdConfig);

            return ListenableWorker.Result.success();
        } catch(Throwable e) {
            e.printStackTrace();
        }

        // Reached only when something outside the inner network catch threw, such as the asset
        // read or the save; WorkManager then reschedules the work with backoff.
        return ListenableWorker.Result.retry();
    }

    /**
     * Overwrites the stored config with the bundled asset without touching the network; a read
     * failure is only printed and leaves the stored value as it was.
     */
    public static void saveDefaultConfig(Context context) {
        try {
            Gson gson = new GsonBuilder().create();
            AdConfig defaultConfig = new AdConfig(gson.fromJson(StreamUtils.readString(context.getAssets().open(AdConfig.ADCONFIG_JSON_FILENAME)), JsonObject.class));
            AdConfig.save(context, defaultConfig);
        } catch(IOException e) {
            e.printStackTrace();
        }
    }

    public void logUpdateEvent(boolean wasUpdated) {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(getApplicationContext());
        Bundle bundle = new Bundle();
        // The flag reports whether the content changed, not whether a download succeeded.
        bundle.putBoolean("update_success", wasUpdated);
        analytics.logEvent("ad_config_event", bundle);
    }

    /**
     * Enqueues a single run, not a periodic one, that starts only while a network connection is
     * available. Each call adds another request.
     */
    public static void enqueueUpdate() {
        WorkManager.getInstance().enqueue(new OneTimeWorkRequest.Builder(AdConfigUpdateWorker.class).setConstraints(new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build());
    }
}
