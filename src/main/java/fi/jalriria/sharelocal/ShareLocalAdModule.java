/*
 * Supplies ShareLocalAdHandler as an ad provider, creating a new handler on each createProvider
 * call; its initialize and configure hooks do nothing.
 */
package fi.jalriria.sharelocal;

import android.app.Application;

import fi.jalriria.adapters.AdProvider;
import fi.jalriria.adapters.AdProviderFactory;
import fi.jalriria.adconfig.AdConfig;

public class ShareLocalAdModule implements AdProviderFactory {
    @Override
    public AdProvider createProvider() {
        return new ShareLocalAdHandler();
    }

    @Override
    public void initialize(Application application) {

    }

    @Override
    public void configure(Application application, AdConfig.ConfigKey type) {

    }
}
