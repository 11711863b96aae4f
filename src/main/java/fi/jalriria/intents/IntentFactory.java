/*
 * Abstract source of intents, share text and URLs for store pages, subscriptions and purchases,
 * plus a Store built for a list of SKUs. Subclasses implement every builder except
 * createStoreLink.
 */
package fi.jalriria.intents;

import android.content.Context;
import android.content.Intent;

import fi.jalriria.store.Store;

import java.util.List;

public abstract class IntentFactory {
    public abstract Intent createSubscribeIntent(Context context, String skuId);

    public abstract Intent createPackDetailIntent(Context context, String packageName, String utmSource);

    public abstract Intent createViewIntent(Context context, String url);

    /**
     * The five utm arguments keep the same order in the share, store and link builders.
     */
    public abstract Intent createShareIntent(Context context, String packageName, String utmSource, String utmMedium, String utmTerm, String utmContent, String utmCampaign);

    public abstract Store createStore(Context context, List<String> skus);

    public abstract String buildShareText(String packageName, String utmSource, String utmMedium, String utmTerm, String utmContent, String utmCampaign);

    public abstract String buildShareUrl(String packageName, String utmSource, String utmMedium, String utmTerm, String utmContent, String utmCampaign);

    public abstract Intent createStoreIntent(String packageName, String utmSource, String utmMedium, String utmTerm, String utmContent, String utmCampaign);

    public abstract Intent createPurchaseIntent(Context context, String sku);

    /**
     * A store link is exactly the share URL, built from the same six arguments passed through
     * unchanged, so overriding buildShareUrl changes both.
     */
    public String createStoreLink(String packageName, String utmSource, String utmMedium, String utmTerm, String utmContent, String utmCampaign) {
        return buildShareUrl(packageName, utmSource, utmMedium, utmTerm, utmContent, utmCampaign);
    }
}
