package fi.jalriria.adcontrol;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.b_2;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Logs each overridden callback as one "admob_ad_event" with the event name and adType. d() is not
 * overridden, so it is never logged.
 */
public class AnalyticsAdListener extends b_2 {
    private final FirebaseAnalytics analytics;
    private String adType;

    public AnalyticsAdListener(FirebaseAnalytics analytics, String adType) {
        this.analytics = analytics;
        this.adType = adType;
    }

    @Override
    public void c() {
        super.c();
        logEvent("onAdClosed", adType);
    }

    @Override
    public void a(int i) {
        super.a(i);
        logEvent("onAdFailedToLoad", adType);
    }

    @Override
    public void b() {
        super.b();
        logEvent("onAdOpened", adType);
    }

    @Override
    public void a() {
        super.a();
        logEvent("onAdLoaded", adType);
    }

    @Override
    public void e() {
        super.e();
        logEvent("onAdClicked", adType);
    }

    @Override
    public void f() {
        super.f();

        logEvent("onAdImpression", adType);
    }

    /**
     * type goes through unchanged, so analytics sees exactly the string given to the constructor.
     */
    private void logEvent(String value, String type) {
        Bundle adBundle = new Bundle();
        String adEvent = value;
        adBundle.putString("event", adEvent);
        adBundle.putString("adType", type);
        analytics.logEvent("admob_ad_event", adBundle);
        Log.d("LoggingAdListener", String.format("Created adEvent value: %s type: %s", value, type));
    }
}
