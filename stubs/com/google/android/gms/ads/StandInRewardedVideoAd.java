// Stand-in for Google Mobile Ads (play-services-ads 17.x): the SDK's RewardedVideoAd implementation.
// loadAd finishes on the main thread (onRewardedVideoAdLoaded, or ...FailedToLoad(1) without an ad
// unit id). show opens the placeholder AdActivity (Opened, Started); closing it completes the
// video: Completed, onRewarded with the unit's reward, then Closed. The reward of an ad unit is
// set in the AdMob console, which setReward stands for; a unit not set there gives 10 "Coin".
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.HashMap;
import java.util.Map;

public final class StandInRewardedVideoAd implements RewardedVideoAd {
    private static final Map<String, RewardItem> console = new HashMap<>();

    final Context context;
    private RewardedVideoAdListener listener;
    private String loadedUnitId;

    StandInRewardedVideoAd(Context context) {
        this.context = context;
    }

    /** The reward the AdMob console gives for an ad unit. */
    public static void setReward(String adUnitId, final String type, final int amount) {
        console.put(adUnitId, new RewardItem() {
            @Override
            public String getType() {
                return type;
            }

            @Override
            public int getAmount() {
                return amount;
            }
        });
    }

    @Override
    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isLoaded() {
        return loadedUnitId != null;
    }

    @Override
    public void loadAd(final String adUnitId, AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadedUnitId = TextUtils.isEmpty(adUnitId) ? null : adUnitId;
                if (listener == null) return;
                if (loadedUnitId != null) listener.onRewardedVideoAdLoaded(); else listener.onRewardedVideoAdFailedToLoad(1);
            }
        });
    }

    @Override
    public void show() {
        final String unitId = loadedUnitId;
        if (unitId == null) return;
        loadedUnitId = null;
        final RewardedVideoAdListener l = listener;
        if (l != null) {
            l.onRewardedVideoAdOpened();
            l.onRewardedVideoStarted();
        }
        AdActivity.open(context, "Test rewarded video: " + unitId, new Runnable() {
            @Override
            public void run() {
                if (l == null) return;
                l.onRewardedVideoCompleted();
                if (!console.containsKey(unitId)) setReward(unitId, "Coin", 10);
                l.onRewarded(console.get(unitId));
                l.onRewardedVideoAdClosed();
            }
        });
    }
}
