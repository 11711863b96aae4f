/*
 * Connects an AdActivity's banner, interstitial and rewarded video requests to an AdmobManager
 * through the AdProvider interface. prepare must run first, because it stores the factory as the
 * manager that show and canShow use for interstitials and videos. Banners are built on each call
 * to createView. createView reads the ad unit id from the activity's AdConfig, may swap it for a
 * per-position variation chosen by a split test, and attaches listeners for visibility and
 * analytics. preload, hide, initialize and release do nothing.
 */
package fi.jalriria.adcontrol;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonPrimitive;

import fi.jalriria.adapters.AdProvider;
import fi.jalriria.adapters.AdProviderFactory;
import fi.jalriria.adconfig.AdConfig;
import fi.jalriria.ads.AdActivity;

public class AdmobAdProvider implements AdProvider {

    /**
     * Indexed by the split-test variant in createView: variant 0 selects "TOP" and variant 1
     * selects "BOTTOM".
     */
    private static final String[] POSITIONS = {"TOP", "BOTTOM"};
    private AdmobManager manager;

    @Override
    public void prepare(Activity activity, AdProviderFactory factory) {
        // Throws ClassCastException if the factory is not an AdmobManager. Until this runs,
        // manager is null, so INTERSTITIAL and VIDEO calls need prepare to have run first.
        manager = (AdmobManager) factory;
    }

    @Override
    public void preload(Activity activity) {

    }

    @Override
    public void show(Activity activity, AdConfig.ConfigKey type) {
        // The container and config come only from AdActivity, so any other activity is ignored
        // without notice.
        if (!(activity instanceof AdActivity))
            return;
        AdActivity adActivity = (AdActivity) activity;
        if (type == AdConfig.ConfigKey.BANNER) {
            // visible is true, so the banner is attached to the activity's container here and the
            // returned view is not needed.
            createView(activity, adActivity.getContainer(), true);
        } else if (type == AdConfig.ConfigKey.INTERSTITIAL) {
            manager.showInterstitial();
        } else if (type == AdConfig.ConfigKey.VIDEO) {
            manager.showRewardedVideo();
        }
    }

    @Override
    public View createView(Activity activity, final ViewGroup container, boolean visible) {
        if (!(activity instanceof AdActivity))
            return null;
        final AdActivity adActivity = (AdActivity) activity;
        // The default unit id comes from the config path ADMOB > BANNER > ID.
        String adId = adActivity.getAdConfig().get(AdConfig.AdType.ADMOB, AdConfig.ConfigKey.BANNER, AdConfig.ConfigKey.ID).getAsString();

        if (adActivity.hasBannerWrappers()) {
            // The variant comes from the split-test key "BANNER_POSITION" and is used directly as
            // an index into POSITIONS.
            int position = adActivity.getAdApp().getSplitTestVariant().getVariant("BANNER_POSITION", 2);
            String positionName = POSITIONS[position];
            // The lookup under ADMOB > VARIATIONS > positionName is also given the default id as a
            // JsonPrimitive, and its result replaces adId; for example, variant 1 reads the
            // "BOTTOM" entry.
            adId = adActivity.getAdConfig().get(new JsonPrimitive(adId), AdConfig.AdType.ADMOB, AdConfig.ConfigKey.VARIATIONS, positionName).getAsString();
        }


        final AdView adView = new AdView(activity);
        // Starts hidden. The listener below shows it on onAdLoaded and hides it again on
        // onAdFailedToLoad, so the view takes no space until onAdLoaded arrives.
        adView.setVisibility(View.GONE);
        // SMART_BANNER sizes the banner to the screen width.
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(adId);
        adView.loadAd(new AdRequest.Builder().build());

        // MultiAdListener passes each callback first to the visibility listener and then to
        // analytics tagged "banner".
        adView.setAdListener(new MultiAdListener(
                new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        adView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        adView.setVisibility(View.VISIBLE);
                    }
                },
                new AnalyticsAdListener(FirebaseAnalytics.getInstance(activity), "banner")));

        // When visible is false the view is returned unattached and the caller must add it.
        if (visible) {
            // Spans the container's full width, and the height wraps the banner.
            container.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return adView;

    }

    @Override
    public boolean canShow(Activity activity, AdConfig.ConfigKey type) {
        // Banners count as showable without a load check, because createView keeps them hidden
        // until they load. Interstitials and videos need a loaded ad in the manager, and any other
        // type returns false.
        return type == AdConfig.ConfigKey.BANNER ||
                (type == AdConfig.ConfigKey.INTERSTITIAL && manager.isInterstitialReady()) ||
                (type == AdConfig.ConfigKey.VIDEO && manager.isRewardedVideoReady());
    }

    @Override
    public void hide(Activity activity) {

    }

    @Override
    public void initialize(Context context) {

    }

    @Override
    public void release() {

    }

}
