/*
 * Tests the push path by its visible effects. Incoming messages and LocalAdNotificationWorker are
 * judged by the notifications they post, read through Robolectric's NotificationManager shadow.
 * Token refresh is judged by what a local ConfigServer, reached through the "backend.url"
 * property, records under the app's package name.
 */
package fi.jalriria.fcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;
import androidx.work.Data;
import androidx.work.testing.TestWorkerBuilder;

import com.google.firebase.messaging.RemoteMessage;

import fi.jalriria.app.App;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Executors;

import standin.ConfigServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class MyFirebaseMessagingServiceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Fails the test unless exactly one notification was posted, then returns that notification.
     */
    private static Notification onlyNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        return shadowOf(manager).getAllNotifications().get(0);
    }

    @Test
    public void pushMessageBecomesANotification() {
        // The RemoteMessage is built straight from a Bundle of FCM payload keys; the
        // "/topics/news" sender is expected to select the "news" channel.
        Bundle payload = new Bundle();
        payload.putString("from", "/topics/news");
        payload.putString("gcm.n.e", "1");
        payload.putString("gcm.n.body", "New packs this week");
        // setupService creates the service, and onMessageReceived is called directly on the test
        // thread, so the notification exists when it returns.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(payload));

        Notification notification = onlyNotification(RuntimeEnvironment.getApplication());
        assertEquals("New packs this week", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("news", notification.getChannelId());
    }

    @Test
    public void localAdNotificationTakesItsTextFromTheJsonAndTheAppNameByDefault() {
        Context context = RuntimeEnvironment.getApplication();
        // The JSON gives only a message and a uri, with no title, so the title is expected to
        // default to the app name.
        TestWorkerBuilder.from(context, LocalAdNotificationWorker.class, Executors.newSingleThreadExecutor())
                .setInputData(new Data.Builder().putString("local_ad_json_string", "{\"message\": \"50% off coins\", \"uri\": \"https://example.com/sale\"}").build())
                .build().doWork();

        Notification notification = onlyNotification(context);
        assertEquals(context.getString(fi.jalriria.play_iap.R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("50% off coins", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void newTokenIsUploadedToTheBackend() throws Exception {
        // The server starts on an empty folder; it only needs to record the uploaded token.
        ConfigServer server = new ConfigServer(folder.getRoot()).start(0);
        System.setProperty("backend.url", server.getUrl());
        try {
            Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-123");
        } finally {
            System.clearProperty("backend.url");
            server.stop();
        }
        // The server still holds what it recorded after stop(), so the check proves the upload
        // finished inside onNewToken.
        assertEquals("token-123", server.getTokens().getProperty(RuntimeEnvironment.getApplication().getPackageName()));
    }
}
