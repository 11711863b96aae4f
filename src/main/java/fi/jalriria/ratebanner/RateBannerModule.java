/*
 * Supplies the rate-this-app banner to the ad framework and also acts as its factory through
 * createProvider. Showing depends only on being a banner inside an AdActivity. The view takes its
 * title and the app's own icon, and a tap is handed back to that activity's rate dialog.
 */
package fi.jalriria.ratebanner;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;

import fi.jalriria.adapters.AdProvider;
import fi.jalriria.adapters.AdProviderFactory;
import fi.jalriria.adconfig.AdConfig;
import fi.jalriria.ads.AdActivity;
import fi.jalriria.banner.BannerHolder;
import fi.jalriria.fcm.NoOpAdProvider;
import fi.jalriria.play_iap.R;

/**
 * Factory and provider of the "rate this app" banner (RATE_AD); a tap opens the rate dialog of the
 * AdActivity showing it.
 */
public class RateBannerModule extends NoOpAdProvider implements AdProviderFactory {
    /**
     * Nothing to set up: the banner needs only the app's own string and icon.
     */
    @Override
    public void initialize(Application application) {
    }

    @Override
    public void configure(Application application, AdConfig.ConfigKey key) {
    }

    @Override
    public AdProvider createProvider() {
        return new RateBannerModule();
    }

    @Override
    public boolean canShow(Activity activity, AdConfig.ConfigKey key) {
        // No config or store state is consulted, so any AdActivity banner slot qualifies.
        return activity instanceof AdActivity && key == AdConfig.ConfigKey.BANNER;
    }

    @Override
    public void show(Activity activity, AdConfig.ConfigKey key) {
        // Unlike the coin-pack provider, show rechecks canShow itself before casting.
        if (canShow(activity, key)) {
            createView(activity, ((AdActivity) activity).getContainer(), true);
        }
    }

    @Override
    public View createView(final Activity activity, ViewGroup viewGroup, boolean isBanner) {
        if (!(activity instanceof AdActivity)) {
            return null;
        }
        BannerHolder banner = new BannerHolder(activity, viewGroup, isBanner);
        banner.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((AdActivity) activity).showRateDialog(true);
            }
        });
        // If the app's own package cannot be looked up, the exception is printed and the view is
        // returned without bindImage having run.
        try {
            banner.bindImage(activity.getString(R.string.rate_this_app),
                    activity.getPackageManager().getApplicationIcon(activity.getPackageName()), null, null);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return banner.getRoot();
    }
}
