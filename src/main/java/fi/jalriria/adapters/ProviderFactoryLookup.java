/*
 * Declares lookup of the AdProviderFactory held for an ad type.
 */
package fi.jalriria.adapters;

import fi.jalriria.adconfig.AdConfig;

public interface ProviderFactoryLookup {
    AdProviderFactory getFactory(AdConfig.AdType adType);
}
