/*
 * Handles a broadcast carrying an install "referrer" extra. The utm_* parameters are parsed out
 * and logged to Firebase Analytics as "install_event". InstallWorker is then queued with the raw
 * referrer, to report the install to the backend once a network connection is available.
 * InstallWorker parses the same string again through parseReferrer, so both sides read the same
 * keys.
 */
package fi.jalriria.firebase_campaign;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class InstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // May be null or empty. parseReferrer then returns an empty map, and each bundle entry
        // below is null.
        String referrer = intent.getStringExtra("referrer");

        Map<String, String> parsed = parseReferrer(referrer);

        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);

        Bundle bundle = new Bundle();
        // Any utm key missing from the referrer is stored as a null string.
        bundle.putString("utm_medium", parsed.get("utm_medium"));
        bundle.putString("utm_term", parsed.get("utm_term"));
        bundle.putString("utm_content", parsed.get("utm_content"));
        bundle.putString("utm_campaign", parsed.get("utm_campaign"));
        bundle.putString("utm_source", parsed.get("utm_source"));

        analytics.logEvent("install_event", bundle);

        Data.Builder builder = new Data.Builder();
        // The worker gets the undecoded referrer and parses it itself.
        builder.putString("referrer", referrer);

        // The CONNECTED constraint keeps the work pending until some network is available.
        OneTimeWorkRequest workRequest =
                new OneTimeWorkRequest.Builder(InstallWorker.class)
                        .setConstraints(new Constraints.Builder()
                                .setRequiredNetworkType(NetworkType.CONNECTED).build())
                        .setInputData(builder.build())
                        .build();

        WorkManager.getInstance().enqueue(workRequest);
    }

    @NonNull
    static Map<String, String> parseReferrer(String referrer) {
        Map<String, String> parsedReferrer = new HashMap<>();

        if(!TextUtils.isEmpty(referrer)) {
            // The whole string is decoded before splitting. "utm_source%3Da%26utm_medium%3Db"
            // gives utm_source=a and utm_medium=b. A '+' becomes a space, and a malformed %-escape
            // leaves the string undecoded.
            try {
                referrer = URLDecoder.decode(referrer);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            // Splits on "&" only after decoding, so encoded separators also divide entries.
            String[] entries = referrer.split("&");

            for(String entry : entries) {
                int equalsIndex = entry.indexOf('=');
                // Skip entries that are not key=value pairs.
                if(equalsIndex < 0)
                    continue;
                // Only the first "=" splits, so "a=b=c" gives key "a" and value "b=c". A repeated
                // key keeps its last value.
                parsedReferrer.put(entry.substring(0, equalsIndex), entry.substring(equalsIndex + 1));
            }
        }

        return parsedReferrer;
    }
}
