/*
 * Receives Firebase Cloud Messaging callbacks. Each new registration token is reported to the
 * backend at once with a blocking GET request. For each received message, it logs the sender and
 * any data payload. It then shows a system notification when a notification payload is present.
 * Finally it hands the whole message to the FcmModule registered for FCM, which relays it to its
 * listeners and may queue a local ad notification.
 */
package fi.jalriria.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import fi.jalriria.adapters.ProviderFactoryLookup;
import fi.jalriria.adconfig.AdConfig;
import fi.jalriria.play_iap.R;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Called when the messaging token is refreshed.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        Log.d(TAG, "Refreshed token");

        // Send the token to the app server.
        sendTokenToServer(token);
    }

    private void sendTokenToServer(String token) {
        OkHttpClient client = new OkHttpClient.Builder().build();

        try {

            FirebasePerfOkHttpClient.execute(client.newCall(new Request.Builder()
                    .url(String.format("%sfcm.php?token=%s&package_name=%s", System.getProperty("backend.url", "https://backend.example/"), token, getApplicationContext().getPackageName()))
                    .cacheControl(CacheControl.FORCE_NETWORK)
                    .build())).close();

        } catch (IOException e) {
            // A failed request is only logged; the token is not sent again until the next
            // onNewToken.
            e.printStackTrace();
        }
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from FCM.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            onDataPayload();
        }

        // While the app is in the background, FCM shows notification payloads itself and this
        // method does not receive those messages.
        RemoteMessage.Notification notification = remoteMessage.getNotification();

        // Check if message contains a notification payload.
        if (notification != null) {
            Log.d(TAG, "Message Notification Body: " + notification.getBody());
            showNotification(notification.getBody());
        }

        // Same casts as in FcmModule: the Application must implement ProviderFactoryLookup, and
        // the FCM factory must be an FcmModule. This call runs after any notification above has
        // been shown.
        ProviderFactoryLookup lookup = (ProviderFactoryLookup) getApplication();
        FcmModule fcmModule = (FcmModule) lookup.getFactory(AdConfig.AdType.FCM);

        fcmModule.dispatchMessage(getApplication(), remoteMessage);
    }

    private void onDataPayload() {

    }

    /**
     * The title is always the app name; only the body comes from the message.
     */
    private void showNotification(String messageBody) {
        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri);

        // Null when the package has no launcher activity; the notification is then posted without
        // a tap action.
        Intent intent = getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName());

        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // FLAG_ONE_SHOT lets the pending intent be sent only once. CLEAR_TOP brings an
            // existing launch activity to the front instead of stacking another copy.
            notificationBuilder.setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE));
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // FcmModule.initialize creates this same channel id with low importance. Recreating an
            // existing channel never raises its importance, so this DEFAULT value does not
            // override it.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);

            notificationManager.createNotificationChannel(channel);
        }

        // Shares id 0 with LocalAdNotificationWorker, so the two replace each other.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());

    }
}
