/*
 * Adapts the generic AdProvider calls to Tapjoy, delegating all placement work to the
 * TapjoyAdProvider factory. prepare must be called before initialize, canShow or show, because
 * those use the stored provider.
 */
package fi.jalriria.tapjoy_ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tapjoy.Tapjoy;

import fi.jalriria.ads.AdActivity;
import fi.jalriria.adapters.AdProvider;
import fi.jalriria.adapters.AdProviderFactory;
import fi.jalriria.adconfig.AdConfig;

public class TapjoyAdapter implements AdProvider
{
    private TapjoyAdProvider provider;

    @Override
    public void prepare(Activity activity, AdProviderFactory factory)
    {
        // The factory must be a TapjoyAdProvider, or the cast throws ClassCastException.
        this.provider = (TapjoyAdProvider) factory;
    }

    @Override
    public void preload(Activity activity)
    {
        // Preloading here only tells the Tapjoy SDK that the activity has started. hide mirrors
        // this with onActivityStop.
        Tapjoy.onActivityStart(activity);
    }

    @Override
    public void hide(Activity activity)
    {
      Tapjoy.onActivityStop(activity);
    }

    @Override
    public void initialize(Context context) {
        // Requests the current virtual-currency balance. The reply goes to a listener holding
        // Firebase analytics and the provider's inventory.
        Tapjoy.getCurrencyBalance(new TapjoyBalanceListener(FirebaseAnalytics.getInstance(context), provider.getInventory()));
    }

    @Override
    public boolean canShow(Activity activity, AdConfig.ConfigKey type)
    {
        return provider.isAdReady(type);
    }


    @Override
    public void show(Activity activity, AdConfig.ConfigKey type)
    {
        // Only AdActivity hosts trigger a show. The config key is resolved to a placement name
        // inside configure.
        if (activity instanceof AdActivity) {
            provider.configure(activity.getApplication(), type);
        }
    }


    @Override
    public View createView(Activity activity, ViewGroup parent, boolean isBanner)
    {
        // Tapjoy content is shown by the SDK itself, so no view is created for banners or other
        // slots.
        return null;
    }

    @Override
    public void release() {

    }
}
