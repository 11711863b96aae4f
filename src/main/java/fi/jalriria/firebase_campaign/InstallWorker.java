/*
 * Reports an install and its utm campaign parameters to the backend's install.php with one GET
 * request, run by WorkManager. The referrer arrives as input data and is parsed with
 * InstallReceiver.parseReferrer. Network failures ask WorkManager to run the work again later.
 */
package fi.jalriria.firebase_campaign;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;
import java.util.Map;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class InstallWorker extends Worker {
    public InstallWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Map<String, String> parsedReferrer = InstallReceiver.parseReferrer(getInputData().getString("referrer"));

        OkHttpClient client = new OkHttpClient.Builder().build();

        try {

            // The scheme, authority and path of this base URL are kept, with install.php appended
            // as a path segment.
            Uri backend = Uri.parse(System.getProperty("backend.url", "https://backend.example/"));
            Uri.Builder builder = new Uri.Builder();
            builder
                    .scheme(backend.getScheme())
                    .encodedAuthority(backend.getEncodedAuthority())
                    .encodedPath(backend.getEncodedPath())
                    .appendPath("install.php")

                    .appendQueryParameter("package_name", getApplicationContext().getPackageName())
                    .appendQueryParameter("utm_medium", parsedReferrer.get("utm_medium"))
                    .appendQueryParameter("utm_term", parsedReferrer.get("utm_term"))
                    .appendQueryParameter("utm_content", parsedReferrer.get("utm_content"))
                    .appendQueryParameter("utm_campaign", parsedReferrer.get("utm_campaign"))
                    .appendQueryParameter("utm_source", parsedReferrer.get("utm_source"))

                    .fragment("section-name");

            String url = builder.build().toString();

            // Logs the full URL, including every campaign value.
            Log.d("InstallWorker", url);

            // Only an IOException leads to Result.retry(). Any HTTP response, including an error
            // status, ends in Result.success().
            FirebasePerfOkHttpClient.execute(client.newCall(new Request.Builder()
                    .url(url)
                    .cacheControl(CacheControl.FORCE_NETWORK)
                    .build())).close();

        } catch (IOException e) {
            e.printStackTrace();

            // WorkManager runs the work again later, applying its backoff policy.
            return Result.retry();
        }

        return Result.success();
    }
}
