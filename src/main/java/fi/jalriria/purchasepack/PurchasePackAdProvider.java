/*
 * Supplies the coin-pack banner to the ad framework and also acts as its factory; createProvider
 * returns a fresh instance. canShow accepts only the BANNER key inside an AdActivity whose config
 * names a sku the store already prices. show and createView then build a BannerHolder that
 * displays that price. A tap asks the IntentFactory for a purchase intent, which for coin-pack
 * skus leads to the purchase flow.
 */
package fi.jalriria.purchasepack;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonElement;

import fi.jalriria.adapters.AdProvider;
import fi.jalriria.adapters.AdProviderFactory;
import fi.jalriria.adconfig.AdConfig;
import fi.jalriria.ads.AdActivity;
import fi.jalriria.banner.BannerHolder;
import fi.jalriria.fcm.NoOpAdProvider;
import fi.jalriria.intents.IntentFactoryHolder;
import fi.jalriria.play_iap.R;
import fi.jalriria.store.Store;

/**
 * Factory and provider of the coin-pack banner (PURCHASE_PACK): it offers the pack whose sku is
 * PURCHASE_PACK.BANNER.ID, with its store price, once the store has that sku's details; a tap
 * opens the purchase of that pack.
 */
public class PurchasePackAdProvider extends NoOpAdProvider implements AdProviderFactory {
    /**
     * Nothing is prepared up front: every call reads the sku from the activity's config and the
     * price from its store.
     */
    @Override
    public void initialize(Application application) {
    }

    @Override
    public void configure(Application application, AdConfig.ConfigKey key) {
    }

    @Override
    public AdProvider createProvider() {
        return new PurchasePackAdProvider();
    }

    private static String getSku(AdActivity activity, AdConfig.ConfigKey key) {
        // Looks up ID under PURCHASE_PACK for the given key; it is null when the config has no
        // such entry.
        JsonElement sku = activity.getAdConfig().get(AdConfig.AdType.PURCHASE_PACK, key, AdConfig.ConfigKey.ID);
        return sku != null ? sku.getAsString() : null;
    }

    @Override
    public boolean canShow(Activity activity, AdConfig.ConfigKey key) {
        if (!(activity instanceof AdActivity) || key != AdConfig.ConfigKey.BANNER) {
            return false;
        }
        String sku = getSku((AdActivity) activity, key);
        Store store = ((AdActivity) activity).getAdApp().getStore();
        // The price stays null until the store has loaded that sku's details, so no banner is
        // offered without a price to show.
        return sku != null && store.isConnected() && store.isReady() && store.getPrice(sku) != null;
    }

    @Override
    public void show(Activity activity, AdConfig.ConfigKey key) {
        if (activity instanceof AdActivity && key == AdConfig.ConfigKey.BANNER) {
            // Builds straight into the activity's container without rechecking canShow, so callers
            // are expected to check it first.
            createView(activity, ((AdActivity) activity).getContainer(), true);
        }
    }

    @Override
    public View createView(final Activity activity, ViewGroup viewGroup, boolean isBanner) {
        if (!(activity instanceof AdActivity)) {
            return null;
        }
        AdActivity adActivity = (AdActivity) activity;
        // Always uses the BANNER key's sku, whatever isBanner says.
        final String sku = getSku(adActivity, AdConfig.ConfigKey.BANNER);
        BannerHolder banner = new BannerHolder(activity, viewGroup, isBanner);
        banner.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the sku captured when the view was built, not one read at tap time.
                activity.startActivity(IntentFactoryHolder.getIntentFactory().createPurchaseIntent(activity, sku));
            }
        });
        banner.bindImage(activity.getString(R.string.get_more_coins), activity.getResources().getDrawable(R.drawable.coin_gold),
                adActivity.getAdApp().getStore().getPrice(sku), null);
        return banner.getRoot();
    }
}
