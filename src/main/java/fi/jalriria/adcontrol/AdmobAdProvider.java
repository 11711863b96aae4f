package fi.jalriria.adcontrol;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.b_2;
import com.google.android.gms.ads.d_2;
import com.google.android.gms.ads.e;
import com.google.android.gms.ads.f;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.o;

import fi.jalriria.adapters.AdProvider;
import fi.jalriria.adapters.AdProviderFactory;
import fi.jalriria.adconfig.AdConfig;
import fi.jalriria.ads.AdActivity;

/**
 * prepare must run before show or canShow for INTERSTITIAL or VIDEO, since both go through
 * manager.
 */
public class AdmobAdProvider implements AdProvider {

    private static final String[] POSITIONS = {"TOP", "BOTTOM"};
    private AdmobManager manager;

    @Override
    public void prepare(Activity activity, AdProviderFactory factory) {
        // Throws ClassCastException when the factory isn't an AdmobManager.
        manager = (AdmobManager) factory;
    }

    @Override
    public void preload(Activity activity) {

    }

    @Override
    public void show(Activity activity, AdConfig.ConfigKey type) {
        // Activities that aren't AdActivity are ignored for every ad type.
        if (!(activity instanceof AdActivity))
            return;
        AdActivity cast = (AdActivity) activity;
        if (type == AdConfig.ConfigKey.BANNER) {
            createView(activity, cast.getContainer(), true);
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
        final AdActivity cast = (AdActivity) activity;
        String adId = cast.adsByType().get(AdConfig.AdType.ADMOB, AdConfig.ConfigKey.BANNER, AdConfig.ConfigKey.ID).c();

        // With banner wrappers the ID is looked up among the per-position VARIATIONS, and the
        // plain banner ID found above is handed to that lookup as well.
        if (cast.hasBannerWrappers()) {
            int position = cast.getAdApp().getSettings().getInt("BANNER_POSITION", 2);
            String string = POSITIONS[position];
            adId = cast.adsByType().get(new o(adId), AdConfig.AdType.ADMOB, AdConfig.ConfigKey.VARIATIONS, string).c();
        }


        final f adView = new f(activity);
        // Starts hidden. The listener below shows it on a() and hides it again on a(int), so the
        // view takes no space until a() arrives.
        adView.setVisibility(View.GONE);
        adView.setAdSize(e.g);
        adView.setAdUnitId(adId);
        adView.a(new d_2.a_2().a());

        adView.setAdListener(new MultiAdListener(
                new b_2() {
                    @Override
                    public void a(int i) {
                        super.a(i);
                        adView.setVisibility(View.GONE);
                    }

                    @Override
                    public void a() {
                        super.a();
                        adView.setVisibility(View.VISIBLE);
                    }
                },
                new AnalyticsAdListener(FirebaseAnalytics.getInstance(activity), "banner")));

        // When visible is false the view is returned unattached and the caller must add it. -1 and
        // -2 are MATCH_PARENT width and WRAP_CONTENT height.
        if (visible) {
            container.addView(adView, new ViewGroup.LayoutParams(-1, -2));
        }
        return adView;

    }

    @Override
    public boolean canShow(Activity activity, AdConfig.ConfigKey type) {
        // Banners are always reported showable. The other two types depend on manager readiness,
        // and any other type gives false.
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
