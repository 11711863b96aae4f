/*
 * Declares provider lookup by ad type, or as a list filtered by a predicate over both type and
 * provider.
 */
package fi.jalriria.adapters;

import fi.jalriria.adconfig.AdConfig;

import java.util.List;

public interface AdProviderRegistry {
    AdProvider getProvider(AdConfig.AdType adType);

    List<AdProvider> getProviders(ProviderFilter filter);

    public interface ProviderFilter {
        boolean accepts(AdConfig.AdType adType, AdProvider adProvider);
    }
}
