/*
 * Reward banner that offers coins for watching a video. createView rolls which ad type will serve
 * the VIDEO slot, puts that type's configured reward into the subtitle, and tags the view with the
 * type so a click shows that same provider. canShow accepts only BANNER, and only while some VIDEO
 * ad type can be rolled.
 */
package fi.jalriria.rewardads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonPrimitive;

import fi.jalriria.adconfig.AdConfig;
import fi.jalriria.adconfig.AdConfigProvider;
import fi.jalriria.ads.AdActivity;
import fi.jalriria.play_iap.R;

public class VideoAdProvider extends RewardAdProviderBase {
    @Override
    public View createView(Activity activity, ViewGroup viewGroup, boolean isBanner) {
        if (activity instanceof AdActivity) {
            AdActivity adActivity = (AdActivity) activity;
            final AdConfig adConfig = ((AdConfigProvider)activity.getApplication()).getConfig();
            AdConfig.AdType adType = adActivity.getAdConfig().rollAdType(AdConfig.ConfigKey.VIDEO, true, adActivity.createRollFilter(true));
            // Reads the amount as an int from the config entry for the rolled type under VIDEO
            // then REWARD, with JsonPrimitive(0) passed as the first argument. The amount fills
            // the earn_d_coins format argument.
            int amount = adConfig.get(new JsonPrimitive(0), adType, AdConfig.ConfigKey.VIDEO, AdConfig.ConfigKey.REWARD).getAsInt();
            View view = buildRewardView(activity,
                    viewGroup,
                    isBanner,
                    activity.getString(R.string.watch_video),
                    activity.getResources().getString(R.string.earn_d_coins, amount),
                    activity.getResources().getDrawable(R.drawable.ic_play_arrow_black_24dp));

            // The rolled ad type is read back when the view is clicked
            view.setTag(adType);

            return view;
        } else {
            return null;
        }
    }

    @Override
    protected void onRewardClicked(AdActivity adActivity, View view) {
        adActivity.getProvider((AdConfig.AdType) view.getTag()).show(adActivity, AdConfig.ConfigKey.VIDEO);
    }

    @Override
    public boolean canShow(Activity activity, AdConfig.ConfigKey key) {
        if (activity instanceof AdActivity) {
            AdActivity adActivity = (AdActivity) activity;

            // A null roll means no VIDEO ad type passes the activity's filter, so the banner is
            // not offered.
            return key == AdConfig.ConfigKey.BANNER && adActivity.getAdConfig().rollAdType(AdConfig.ConfigKey.VIDEO, true, adActivity.createRollFilter(true)) != null;
        } else {
            return false;
        }
    }
}
