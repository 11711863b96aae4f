// Stand-in for Google Mobile Ads (play-services-ads 17.x): com.google.android.gms.ads.reward.RewardedVideoAd.
// Not served by any registry; only the members the app calls.
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

public interface RewardedVideoAd {
    boolean isLoaded();

    void show();

    void setRewardedVideoAdListener(RewardedVideoAdListener listener);

    void loadAd(String adUnitId, AdRequest request);
}
