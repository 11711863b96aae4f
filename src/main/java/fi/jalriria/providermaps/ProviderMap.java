/*
 * Adds the Tapjoy-backed providers and AdMob to the base map from ad type to factory. Of these,
 * only the TAPJOY factory receives the inventory.
 */
package fi.jalriria.providermaps;

import fi.jalriria.adapters.AdProviderFactory;
import fi.jalriria.adcontrol.AdmobManager;
import fi.jalriria.adconfig.AdConfig;
import fi.jalriria.billing.Inventory;
import fi.jalriria.rewardads.OfferWallAdProviderFactory;
import fi.jalriria.rewardads.VideoAdProviderFactory;
import fi.jalriria.tapjoy_ads.TapjoyAdProvider;

import java.util.Map;

public class ProviderMap extends ProviderMapBase {
    @Override
    public Map<AdConfig.AdType, AdProviderFactory> createProviderMap(Inventory inventory) {
        // Starts from the base map, so these puts add entries, and a put for an ad type already in
        // the base map would replace its factory.
        Map<AdConfig.AdType, AdProviderFactory> map = super.createProviderMap(inventory);

        map.put(AdConfig.AdType.TAPJOY, new TapjoyAdProvider(inventory));
        map.put(AdConfig.AdType.TAPJOY_OFFER_WALL, new OfferWallAdProviderFactory());
        map.put(AdConfig.AdType.TAPJOY_VIDEO, new VideoAdProviderFactory());

        map.put(AdConfig.AdType.ADMOB, new AdmobManager());

        return map;
    }
}
