package fi.jalriria.intentimpl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import fi.jalriria.intents.IntentFactory;
import fi.jalriria.play_iap.GooglePlayShopIAPInterface;
import fi.jalriria.play_iap.PurchaseRewardedOfferFallbackProxyActivity;
import fi.jalriria.play_iap.SubscribeActivity;
import fi.jalriria.store.CoinPack;
import fi.jalriria.store.Store;

import java.util.List;

/**
 * The app's intents: purchases through Google Play billing, shares and store links carrying an
 * install referrer (package, then utm source, medium, term, content, campaign).
 */
public class DefaultIntentFactory extends IntentFactory {

    /**
     * Premium (subscription) sku: the subscription screen, which answers RESULT_OK once subscribed.
     */
    @Override
    public Intent createSubscribeIntent(Context context, String skuId) {
        return SubscribeActivity.createIntent(context, skuId);
    }

    /**
     * Coin packs (also with a sale postfix) are bought and consumed through PurchaseActivity,
     * behind the offer-wall fallback; every other sku is a subscription.
     */
    @Override
    public Intent createPurchaseIntent(Context context, String sku) {
        if (CoinPack.forSku(sku) != null) {
            return PurchaseRewardedOfferFallbackProxyActivity.createIntent(context, sku);
        }
        return createSubscribeIntent(context, sku);
    }

    @Override
    public Intent createPackDetailIntent(Context context, String packageName, String utmSource) {
        return createViewIntent(context, buildShareUrl(packageName, utmSource, null, null, null, null));
    }

    @Override
    public Intent createViewIntent(Context context, String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    @Override
    public Intent createShareIntent(Context context, String packageName, String utmSource, String utmMedium, String utmTerm, String utmContent, String utmCampaign) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, buildShareText(packageName, utmSource, utmMedium, utmTerm, utmContent, utmCampaign));
        return Intent.createChooser(send, null);
    }

    @Override
    public Store createStore(Context context, List<String> skus) {
        return new GooglePlayShopIAPInterface(context, skus);
    }

    @Override
    public String buildShareText(String packageName, String utmSource, String utmMedium, String utmTerm, String utmContent, String utmCampaign) {
        return buildShareUrl(packageName, utmSource, utmMedium, utmTerm, utmContent, utmCampaign);
    }

    /**
     * Store page of the package; the non-null utm values go into the referrer parameter.
     */
    @Override
    public String buildShareUrl(String packageName, String utmSource, String utmMedium, String utmTerm, String utmContent, String utmCampaign) {
        StringBuilder referrer = new StringBuilder();
        String[] keys = {"utm_source", "utm_medium", "utm_term", "utm_content", "utm_campaign"};
        String[] values = {utmSource, utmMedium, utmTerm, utmContent, utmCampaign};
        for (int i = 0; i < keys.length; i++) {
            if (values[i] != null) {
                if (referrer.length() > 0) {
                    referrer.append('&');
                }
                referrer.append(keys[i]).append('=').append(values[i]);
            }
        }
        Uri.Builder url = Uri.parse("https://play.google.com/store/apps/details").buildUpon()
                .appendQueryParameter("id", packageName);
        if (referrer.length() > 0) {
            url.appendQueryParameter("referrer", referrer.toString());
        }
        return url.build().toString();
    }

    /**
     * Opens the store page from any context, so it starts a new task.
     */
    @Override
    public Intent createStoreIntent(String packageName, String utmSource, String utmMedium, String utmTerm, String utmContent, String utmCampaign) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(buildShareUrl(packageName, utmSource, utmMedium, utmTerm, utmContent, utmCampaign)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
