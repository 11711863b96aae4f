/*
 * Posts a local notification described by a JSON string, as one-off WorkManager work.
 * enqueueNotification stores the string under "local_ad_json_string" and queues one run. doWork
 * reads the string back and parses it with Gson. It then fills in the title, text, ticker, tap
 * target and large icon. The icon is downloaded from "icon_url" when that field is given;
 * otherwise the app's own icon is drawn into a bitmap. getStringOrDefault turns missing or empty
 * fields into defaults, so a bare "{}" still yields a notification titled with the app name.
 */
package fi.jalriria.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import fi.jalriria.play_iap.R;

import java.io.IOException;

public class LocalAdNotificationWorker extends Worker {
    public LocalAdNotificationWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }


    @NonNull
    @Override
    public Result doWork() {
        Data inputData = getInputData();

        String json = inputData.getString("local_ad_json_string");

        // With no input, every field below takes its default.
        if(json == null)
            json = "{}";

        String channelId = getApplicationContext().getString(R.string.local_ad_channel_id);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), channelId);

        // Malformed JSON, or a value that is not a JSON object, throws here. doWork does not catch
        // it.
        JsonObject parsed = new GsonBuilder().create().fromJson(json, JsonObject.class);

        String iconUrl = getStringOrDefault(parsed, "icon_url", null);

        Bitmap bitmap = null;

        if(iconUrl != null) {

            try {
                // Picasso's get() loads synchronously, which is allowed here because doWork runs
                // off the main thread. A failed load leaves bitmap null, and the notification is
                // posted without a large icon.
                bitmap = Picasso.get().load(iconUrl).get();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                // setLargeIcon takes a Bitmap, so the app icon Drawable is rendered into one
                // first.
                Drawable icon = getApplicationContext().getPackageManager().getApplicationIcon(getApplicationContext().getPackageName());
                bitmap = drawableToBitmap(icon);

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        // The small icon is set in both branches; only the large icon depends on whether a bitmap
        // was obtained.
        if(bitmap != null) {
            builder.setLargeIcon(bitmap);
            builder.setSmallIcon(R.drawable.ic_launcher);
        } else {
            builder.setSmallIcon(R.drawable.ic_launcher);
        }

        String uri = getStringOrDefault(parsed, "uri", null);

        if(uri != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(uri));

            // Tapping opens the URI with whatever activity handles ACTION_VIEW for it.
            // FLAG_IMMUTABLE keeps the intent from being changed by the receiver.
            builder.setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE));
        }

        // An absent or empty title falls back to the app name, and an absent message to empty
        // text.
        String title = getStringOrDefault(parsed, "title", getApplicationContext().getString(R.string.app_name));
        String message = getStringOrDefault(parsed, "message", "");

        builder.setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true);

        String ticker = getStringOrDefault(parsed, "ticker", null);

        if(ticker != null)
            builder.setTicker(ticker);

        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels are required since Android O.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // The channel must exist before notify on Android O and later. Creating a channel
            // whose id already exists does not raise its importance.
            NotificationChannel channel = new NotificationChannel(channelId,
                    getApplicationContext().getString(R.string.local_ad_channel_name),
                    NotificationManager.IMPORTANCE_DEFAULT);

            notificationManager.createNotificationChannel(channel);
        }

        // Id 0 is also used by MyFirebaseMessagingService.showNotification, so a new post replaces
        // whichever of the two is still shown.
        notificationManager.notify(0, builder.build());

        return Result.success();
    }

    @NonNull
    public static Bitmap drawableToBitmap (Drawable drawable) {

        // A BitmapDrawable's own bitmap is returned directly, so the caller gets that exact
        // object, not a copy.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if(bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap;

        // Drawables with no intrinsic size report -1, for example a plain colour drawable. They
        // are drawn into a 1x1 bitmap.
        if(drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // Changes the bounds of the passed drawable itself to fill the new bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    public static WorkRequest enqueueNotification(@NonNull String jsonString) {
        Data.Builder builder = new Data.Builder();
        builder.putString("local_ad_json_string", jsonString);

        // No constraints are set, so the work can run as soon as WorkManager schedules it. The
        // request is returned so a caller can track it by id.
        OneTimeWorkRequest workRequest =
                new OneTimeWorkRequest.Builder(LocalAdNotificationWorker.class)
                        .setInputData(builder.build())
                        .build();

        WorkManager.getInstance()
                .enqueue(workRequest);

        return workRequest;
    }

    @Nullable
    public String getStringOrDefault(JsonObject json, @NonNull String key, @Nullable String defaultValue) {
        JsonElement element = json.get(key);

        // Numbers and booleans come back as text; for example, 5 gives "5". An empty string falls
        // back to defaultValue just like a missing key.
        String value = element != null ? element.getAsString() : null;

        if(TextUtils.isEmpty(value))
            return defaultValue;

        return value;
    }
}
