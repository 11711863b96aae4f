// Stand-in for Google Mobile Ads (play-services-ads 17.x): com.google.android.gms.ads.InterstitialAd.
// Not served by any registry; only the members the app calls. loadAd finishes on the main thread
// (onAdLoaded, or onAdFailedToLoad(1) without an ad unit id); show opens the placeholder AdActivity
// (onAdOpened, then onAdClosed when the user closes it). An ad is shown once; load again after.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public final class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener adListener;
    private boolean loading;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isLoading() {
        return loading;
    }

    public void loadAd(AdRequest request) {
        loading = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                loaded = !TextUtils.isEmpty(adUnitId);
                if (adListener == null) return;
                if (loaded) adListener.onAdLoaded(); else adListener.onAdFailedToLoad(1);
            }
        });
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        final AdListener listener = adListener;
        if (listener != null) listener.onAdOpened();
        AdActivity.open(context, "Test interstitial: " + adUnitId, new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onAdClosed();
            }
        });
    }
}
