/*
 * Stateless factory that needs no configuration or initialization and returns a new
 * OfferWallAdProvider on each createProvider call.
 */
package fi.jalriria.rewardads;

import android.app.Application;

import fi.jalriria.adapters.AdProvider;
import fi.jalriria.adapters.AdProviderFactory;
import fi.jalriria.adconfig.AdConfig;

public class OfferWallAdProviderFactory implements AdProviderFactory {
    @Override
    public void configure(Application application, AdConfig.ConfigKey key) {

    }

    @Override
    public AdProvider createProvider() {
        // A new instance on every call, since the provider holds no fields.
        return new OfferWallAdProvider();
    }

    @Override
    public void initialize(Application application) {

    }
}
