/*
 * Reward banner whose tap opens the offer wall. It builds the shared reward banner with offer text
 * and an icon, and on click asks the activity's TAPJOY provider to show with the OFFER_WALL key.
 */
package fi.jalriria.rewardads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import fi.jalriria.adconfig.AdConfig;
import fi.jalriria.ads.AdActivity;
import fi.jalriria.play_iap.R;

class OfferWallAdProvider extends RewardAdProviderBase {
    @Override
    public View createView(Activity activity, ViewGroup viewGroup, boolean isBanner) {
        return buildRewardView(activity,
                viewGroup,
                isBanner,
                activity.getString(R.string.show_offers),
                activity.getString(R.string.earn_infinite_coins),
                activity.getResources().getDrawable(R.drawable.ic_local_offer_black_24dp));
    }

    @Override
    protected void onRewardClicked(AdActivity adActivity, View view) {
        adActivity.getProvider(AdConfig.AdType.TAPJOY).show(adActivity, AdConfig.ConfigKey.OFFER_WALL);
    }
}
