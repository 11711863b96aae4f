// Stand-in for Google Mobile Ads (play-services-ads 17.x): com.google.android.gms.ads.reward.RewardItem.
// Not served by any registry; only the members the app calls.
package com.google.android.gms.ads.reward;

public interface RewardItem {
    String getType();

    int getAmount();
}
