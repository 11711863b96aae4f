/*
 * Returns a new SaleBannerAds from each createProvider call; initialize and configure do nothing,
 * so the provider gets its sales data later, in its own prepare step.
 */
package fi.jalriria.salebanner;

import android.app.Application;

import fi.jalriria.adapters.AdProvider;
import fi.jalriria.adapters.AdProviderFactory;
import fi.jalriria.adconfig.AdConfig;

public class SaleAdProviderFactory implements AdProviderFactory {
    @Override public AdProvider createProvider() {
        return new SaleBannerAds();
    }

    @Override public void initialize(Application context) {

    }

    @Override public void configure(Application appCtx, AdConfig.ConfigKey key) {

    }
}
