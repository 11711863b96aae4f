/*
 * Turns ad lifecycle callbacks into Firebase Analytics events and debug log lines, tagged with the
 * ad type given at construction.
 */
package fi.jalriria.adcontrol;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Logs each overridden callback as one "admob_ad_event" with the event name and adType. onAdLeftApplication is not
 * overridden, so it is never logged.
 */
public class AnalyticsAdListener extends AdListener {
    private final FirebaseAnalytics analytics;
    /**
     * Set once in the constructor and never reassigned in this class.
     */
    private String adType;

    public AnalyticsAdListener(FirebaseAnalytics analytics, String adType) {
        this.analytics = analytics;
        this.adType = adType;
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
        logEvent("onAdClosed", adType);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        logEvent("onAdFailedToLoad", adType);
    }

    @Override
    public void onAdOpened() {
        super.onAdOpened();
        logEvent("onAdOpened", adType);
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        logEvent("onAdLoaded", adType);
    }

    @Override
    public void onAdClicked() {
        super.onAdClicked();
        logEvent("onAdClicked", adType);
    }

    @Override
    public void onAdImpression() {
        super.onAdImpression();

        logEvent("onAdImpression", adType);
    }

    /**
     * Each event's Bundle holds two string params, "event" and "adType". The same pair is written
     * to the debug log under the tag "LoggingAdListener".
     */
    private void logEvent(String value, String type) {
        Bundle adBundle = new Bundle();
        adBundle.putString("event", value);
        adBundle.putString("adType", type);
        analytics.logEvent("admob_ad_event", adBundle);
        Log.d("LoggingAdListener", String.format("Created adEvent value: %s type: %s", value, type));
    }
}
