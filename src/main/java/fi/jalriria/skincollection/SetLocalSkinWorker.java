/*
 * Applies a skin in the background through WorkManager. enqueueSkinWork compresses the bitmap to
 * PNG, Base64-encodes it into the work input under "skin_bitmap" and enqueues a one-time request.
 * doWork decodes that string back to bytes, passes them to SkinStorage.applySkin as a stream, and
 * logs a "set_skin_event" analytics event with the outcome.
 */
package fi.jalriria.skincollection;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.firebase.analytics.FirebaseAnalytics;

import fi.jalriria.skin2.SkinStorage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class SetLocalSkinWorker extends Worker {

    public SetLocalSkinWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public ListenableWorker.Result doWork() {
        String encodedSkin = getInputData().getString("skin_bitmap");
        // The DEFAULT flag matches the one used when encoding in enqueueSkinWork. Changing one
        // without the other would break decoding.
        byte[] buffer = Base64.decode(encodedSkin, Base64.DEFAULT);
        ByteArrayInputStream in = null;
        try {
            in = new ByteArrayInputStream(buffer);

            SkinStorage.applySkin(in, false);
            reportResult(true);
            // The success event is logged only after applySkin returns without an exception.
            return ListenableWorker.Result.success();
        } catch (IOException e) {
            e.printStackTrace();
            reportResult(false);
            // The failure result carries the original input data as its output.
            return ListenableWorker.Result.failure(getInputData());
        }
    }

    private void reportResult(boolean success) {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(getApplicationContext());
        Bundle params = new Bundle();
        params.putBoolean("success", success);
        // Each run logs exactly one event, with "success" set to true or false.
        analytics.logEvent("set_skin_event", params);
    }

    public static WorkRequest enqueueSkinWork(Bitmap skinBitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG keeps every pixel exact, so the applied skin matches the bitmap that was passed in.
        skinBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(SetLocalSkinWorker.class)

                .setInputData(new Data.Builder()
                        .putString("skin_bitmap", Base64.encodeToString(out.toByteArray(), Base64.DEFAULT))
                        .build()).build();
        WorkManager.getInstance().enqueue(request);
        // Callers use the returned request's id to observe the work's state.
        return request;
    }
}
