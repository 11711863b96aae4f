// Stand-in for Google Mobile Ads (play-services-ads 17.x): com.google.android.gms.ads.MobileAds.
// Not served by any registry; only the members the app calls.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    private static StandInRewardedVideoAd rewardedVideoAd;

    public static void initialize(Context context, String applicationCode) {
    }

    /** One rewarded video instance per app, as in the SDK. */
    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (rewardedVideoAd == null || rewardedVideoAd.context != context.getApplicationContext()) {
            rewardedVideoAd = new StandInRewardedVideoAd(context.getApplicationContext());
        }
        return rewardedVideoAd;
    }
}
