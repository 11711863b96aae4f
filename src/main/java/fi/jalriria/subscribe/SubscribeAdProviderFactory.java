/*
 * Stateless factory with no-op configure and initialize. Each createProvider call returns a new
 * SubscribeAdProvider, which holds no fields.
 */
package fi.jalriria.subscribe;

import android.app.Application;

import fi.jalriria.adapters.AdProvider;
import fi.jalriria.adapters.AdProviderFactory;
import fi.jalriria.adconfig.AdConfig;

public class SubscribeAdProviderFactory implements AdProviderFactory {
    @Override
    public void configure(Application application, AdConfig.ConfigKey key) {

    }

    @Override
    public AdProvider createProvider() {
        return new SubscribeAdProvider();
    }

    @Override
    public void initialize(Application application) {

    }
}
