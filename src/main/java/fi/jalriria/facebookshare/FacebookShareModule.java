/*
 * Acts as both the factory and the provider for a banner that offers to share the app on Facebook.
 * Setup does nothing. canShow allows only the BANNER slot, and only when the Facebook app is
 * installed. createView builds a banner with this app's icon, and a tap on it opens ShareActivity.
 * The methods not overridden here keep NoOpAdProvider's do-nothing behaviour.
 */
package fi.jalriria.facebookshare;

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
import fi.jalriria.system.SystemChecks;

/**
 * Factory and provider of the "share on Facebook" banner (SHARE_FACEBOOK): shown while the Facebook
 * app is installed, a tap opens ShareActivity.
 */
public class FacebookShareModule extends NoOpAdProvider implements AdProviderFactory {
    @Override
    public void initialize(Application application) {
    }

    @Override
    public void configure(Application application, AdConfig.ConfigKey key) {
    }

    @Override
    public AdProvider createProvider() {
        // Each call returns a fresh instance; the provider holds no state.
        return new FacebookShareModule();
    }

    @Override
    public boolean canShow(Activity activity, AdConfig.ConfigKey configKey) {
        return configKey == AdConfig.ConfigKey.BANNER && SystemChecks.isPackageInstalled(activity, ShareActivity.FACEBOOK_PACKAGE);
    }

    @Override
    public void show(Activity activity, AdConfig.ConfigKey configKey) {
        if (activity instanceof AdActivity && configKey == AdConfig.ConfigKey.BANNER) {
            // Other activities and other slots get nothing; the view that is returned is not used
            // here.
            createView(activity, ((AdActivity) activity).getContainer(), true);
        }
    }

    @Override
    public View createView(final Activity activity, ViewGroup viewGroup, boolean isBanner) {
        BannerHolder holder = new BannerHolder(activity, viewGroup, isBanner);
        holder.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(ShareActivity.createIntent(activity));
            }
        });
        try {
            holder.bindImage(activity.getString(R.string.share_on_facebook),
                    activity.getPackageManager().getApplicationIcon(activity.getPackageName()), null, null);
        } catch (PackageManager.NameNotFoundException e) {
            // Reached when getApplicationIcon throws, which is before bindImage runs, so the
            // banner is returned with neither text nor icon bound.
            e.printStackTrace();
        }
        return holder.getRoot();
    }
}
