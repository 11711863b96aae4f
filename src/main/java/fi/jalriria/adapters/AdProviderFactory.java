/*
 * Declares a factory that is configured and initialized with the Application and creates
 * AdProvider instances.
 */
package fi.jalriria.adapters;

import android.app.Application;

import fi.jalriria.adconfig.AdConfig;

public interface AdProviderFactory {
    void configure(Application application, AdConfig.ConfigKey configKey);

    AdProvider createProvider();

    void initialize(Application application);
}
