/*
 * Shared base for reward banners that accept only the BANNER key. show builds the subclass view
 * against the AdActivity container. buildRewardView wraps a BannerHolder with a title, subtitle
 * and icon, and routes its click to the onRewardClicked hook, where each subclass decides which ad
 * to open. The other lifecycle calls do nothing.
 */
package fi.jalriria.rewardads;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import fi.jalriria.adapters.AdProvider;
import fi.jalriria.adapters.AdProviderFactory;
import fi.jalriria.adconfig.AdConfig;
import fi.jalriria.ads.AdActivity;
import fi.jalriria.banner.BannerHolder;
import fi.jalriria.tapjoy_ads.TapjoyAdProvider;

abstract class RewardAdProviderBase implements AdProvider {
    @Override
    public void prepare(Activity activity, AdProviderFactory adProviderFactory) {

    }

    @Override
    public void preload(Activity activity) {

    }

    @Override
    public boolean canShow(Activity activity, AdConfig.ConfigKey key) {
        return key == AdConfig.ConfigKey.BANNER;
    }

    @Override
    public void show(Activity activity, AdConfig.ConfigKey key) {
        // Ignores activities that are not an AdActivity and any key other than BANNER, in line
        // with canShow.
        if (activity instanceof AdActivity && key == AdConfig.ConfigKey.BANNER) {
            AdActivity adActivity = (AdActivity) activity;
            ViewGroup group = adActivity.getContainer();
            createView(activity, group, true);
        }
    }

    @Override
    public void hide(Activity activity) {

    }

    @Override
    public void release() {

    }

    @Override
    public void initialize(Context context) {

    }

    /**
     * Returns null unless the activity is an AdActivity, because the click hook needs one to reach
     * providers. Otherwise it returns the root of a new BannerHolder bound with the title, icon
     * and subtitle.
     */
    public View buildRewardView(final Activity activity, ViewGroup viewGroup, boolean isBanner, String title, String subtitle, Drawable icon) {
        if (activity instanceof AdActivity) {
            final AdActivity adActivity = (AdActivity) activity;
            TapjoyAdProvider tapjoy = (TapjoyAdProvider) adActivity.getAdApp().getFactory(AdConfig.AdType.TAPJOY);

            BannerHolder banner = new BannerHolder(activity, viewGroup, isBanner);
            banner.setClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onRewardClicked(adActivity, view);
                }
            });
            banner.bindImage(title, icon, subtitle, null);

            return banner.getRoot();
        } else {
            return null;
        }
    }

    protected abstract void onRewardClicked(AdActivity adActivity, View view);
}
