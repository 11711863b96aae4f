/*
 * Builds a new mutable HashMap from ad type to factory with nine entries that every subclass
 * inherits. Each call creates new factory instances, so a caller that needs shared factories must
 * keep the returned map.
 */
package fi.jalriria.providermaps;

import fi.jalriria.adapters.AdProviderFactory;
import fi.jalriria.adconfig.AdConfig;
import fi.jalriria.billing.Inventory;
import fi.jalriria.facebookshare.FacebookShareModule;
import fi.jalriria.fcm.FcmModule;
import fi.jalriria.otherapps.OtherAppsManager;
import fi.jalriria.purchasepack.PurchasePackAdProvider;
import fi.jalriria.ratebanner.RateBannerModule;
import fi.jalriria.salebanner.SaleAdProviderFactory;
import fi.jalriria.sales.SaleAdHook;
import fi.jalriria.sharelocal.ShareLocalAdModule;
import fi.jalriria.subscribe.SubscribeAdProviderFactory;

import java.util.HashMap;
import java.util.Map;

public abstract class ProviderMapBase {
    /**
     * Returns a HashMap so that an override such as ProviderMap can call super and then put more
     * entries. Keys are unique, so a later put for the same type replaces the earlier factory.
     */
    public Map<AdConfig.AdType, AdProviderFactory> createProviderMap(Inventory inventory) {
        Map<AdConfig.AdType, AdProviderFactory> map = new HashMap<>();

        map.put(AdConfig.AdType.OTHER_APPS, new OtherAppsManager());
        map.put(AdConfig.AdType.SHARE_FACEBOOK, new FacebookShareModule());
        map.put(AdConfig.AdType.SHARE_LOCAL, new ShareLocalAdModule());
        map.put(AdConfig.AdType.SUBSCRIBE, new SubscribeAdProviderFactory());
        map.put(AdConfig.AdType.PURCHASE_PACK, new PurchasePackAdProvider());
        map.put(AdConfig.AdType.FCM, new FcmModule());
        map.put(AdConfig.AdType.SALE, new SaleAdHook());
        map.put(AdConfig.AdType.SALE_AD, new SaleAdProviderFactory());
        map.put(AdConfig.AdType.RATE_AD, new RateBannerModule());

        return map;
    }
}
