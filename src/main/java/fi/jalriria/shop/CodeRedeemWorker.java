/*
 * Redeems a promo code in the background through WorkManager and grants its reward once.
 * enqueueRedeem builds a network-constrained one-time request that carries the code, and doWork
 * later reads that code back. doWork takes the code-to-reward table from the general ad config and
 * looks up the code by its MD5 hex digest. A redeemed code is recorded in the default shared
 * preferences, so a later request for the same code fails.
 */
package fi.jalriria.shop;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import fi.jalriria.adconfig.AdConfig;
import fi.jalriria.adconfig.AdConfigProvider;
import fi.jalriria.billing.InventoryProvider;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

public class CodeRedeemWorker extends Worker {
    public CodeRedeemWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    /**
     * The result is success only when the code is not yet recorded and its digest is in the reward
     * table. An unknown code and an already redeemed code both give failure, so callers cannot
     * tell the two apart from the result.
     */
    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        AdConfig config = ((AdConfigProvider) getApplicationContext()).getConfig();
        String code = getInputData().getString(DATA_CODE);
        // The flag is keyed on the raw code. For example, code ABC gives the key
        // CODE_ABC_REDEEMED.
        String key = String.format("CODE_%s_REDEEMED", code);
        if (!preferences.getBoolean(key, false)) {
            // CODE_REWARDS falls back to an empty JSON object, which parses to an empty map. Every
            // lookup then misses and the worker returns failure.
            Map<String, Integer> codeRewards = new GsonBuilder().create().fromJson(
                    config.get(new JsonObject(), AdConfig.AdType.GENERAL, AdConfig.ConfigKey.CODE_REWARDS),
                    new TypeToken<Map<String, Integer>>() {
                    }.getType()
            );
            String hashedCode = md5Hex(code);
            Integer count = codeRewards.get(hashedCode);
            Log.d("CodeRedeemWorker", "Redeeming " + hashedCode);
            // The preference is written only after the inventory grant, so nothing is recorded
            // when the code has no entry.
            if (count != null) {
                ((InventoryProvider) getApplicationContext()).getInventory().addGeneric(count);
                preferences.edit().putBoolean(key, true).apply();
                return ListenableWorker.Result.success();
            } else {
                return ListenableWorker.Result.failure();
            }
        }
        return ListenableWorker.Result.failure();
    }

    /**
     * Hashes the default-charset bytes of the input into a positive BigInteger. It formats that
     * value as 32 upper-case hex digits, zero-padded on the left. Reward table keys must use the
     * same upper-case form to match. It returns null only if the MD5 algorithm is unavailable.
     */
    public static String md5Hex(String in) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(in.getBytes());
            return String.format("%032X", new BigInteger(1, bytes));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static final String DATA_CODE = "CODE";

    /**
     * The request runs only while a network is connected. It is returned so the caller can read
     * its id and follow its state.
     */
    public static OneTimeWorkRequest enqueueRedeem(String code) {
        OneTimeWorkRequest redeem = new OneTimeWorkRequest.Builder(CodeRedeemWorker.class)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .setInputData(new Data.Builder().putString(DATA_CODE, code).build())
                .build();
        WorkManager.getInstance().enqueue(redeem);
        return redeem;
    }
}
