/*
 * Background job that works out whether the user is in the listed countries and stores the answer
 * as is_eu in the default shared preferences, where ConsentManager reads it. enqueueCheck queues a
 * single run and returns the request, so the caller can observe it by id. A known network country
 * outside the list settles the answer locally. Otherwise a remote lookup decides, and if that
 * lookup fails the previously stored value is kept.
 */
package fi.jalriria.consent_dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import fi.jalriria.fileio.StreamUtils;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class IsEuWorker  extends Worker{

    /**
     * Upper-case two-letter country codes, compared against the network country after it is
     * uppercased with Locale.US.
     */
    private static final List<String> EU_COUNTRIES = new ArrayList<>(Arrays.asList("AT", "BE", "BG", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "GB"));
    public IsEuWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static WorkRequest enqueueCheck() {
        OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(IsEuWorker.class)
                .build();

        WorkManager.getInstance()
                .enqueue(work);
        return work;
    }

    @Override
    public ListenableWorker.Result doWork() {
        TelephonyManager telephonyManager = (TelephonyManager)getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

        String networkCountryIso = null;
        if (telephonyManager != null)
        {
            networkCountryIso = telephonyManager.getNetworkCountryIso();
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // This is the value kept if the lookup fails: the last stored answer, or true if none was
        // ever stored.
        boolean isEu = preferences.getBoolean("is_eu", true);
        // The network country code is lower case, and empty when unknown
        if (!TextUtils.isEmpty(networkCountryIso) && !EU_COUNTRIES.contains(networkCountryIso.toUpperCase(Locale.US))) {
            isEu = false;
        } else {
            try {
                // The endpoint can be replaced through the geo.url system property. The response
                // body must be exactly "true" to count as EU; any other text stores false.
                String response = StreamUtils.readString(FirebasePerfUrlConnection.openStream(new URL(System.getProperty("geo.url", "https://geo-lookup.example/geo/"))));

                isEu = response.equals(Boolean.TRUE.toString());
            } catch (IOException e) {
                // Only I/O failures are caught here; isEu keeps its earlier value and is written
                // back unchanged.
                e.printStackTrace();
            }
        }

        preferences
                .edit()
                .putBoolean("is_eu", isEu)
                .apply();

        // Success is reported even after a failed lookup, so observers always see the SUCCEEDED
        // state.
        return ListenableWorker.Result.success();
    }
}
