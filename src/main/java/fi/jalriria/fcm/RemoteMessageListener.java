/*
 * Callback that FcmModule.dispatchMessage calls for each received message.
 */
package fi.jalriria.fcm;

import android.app.Application;

import com.google.firebase.messaging.RemoteMessage;

public interface RemoteMessageListener {
    public void onMessage(Application application, RemoteMessage remoteMessage);
}
