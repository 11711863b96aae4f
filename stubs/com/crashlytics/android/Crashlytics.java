// Stand-in for Fabric Crashlytics (com.crashlytics.sdk.android:crashlytics, not served): only
// Crashlytics.log, which the SDK keeps for the next crash report; this one writes it to logcat.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    public static void log(String message) {
        Log.d("Crashlytics", message);
    }
}
