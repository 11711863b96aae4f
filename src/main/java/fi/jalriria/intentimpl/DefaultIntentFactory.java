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
    public Intent createPackIntent(Context context, String skuId) {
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
        return createPackIntent(context, sku);
    }

    @Override
    public Intent createPackDetailIntent(Context context, String first, String second) {
        return createViewIntent(context, buildShareUrl(first, second, null, null, null, null));
    }

    @Override
    public Intent createViewIntent(Context context, String value) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(value));
    }

    @Override
    public Intent createShareIntent(Context context, String first, String second, String third, String fourth, String fifth, String sixth) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, buildShareText(first, second, third, fourth, fifth, sixth));
        return Intent.createChooser(send, null);
    }

    @Override
    public Store createPurchaseRequest(Context context, List<String> list) {
        return new GooglePlayShopIAPInterface(context, list);
    }

    @Override
    public String buildShareText(String first, String second, String third, String fourth, String fifth, String sixth) {
        return buildShareUrl(first, second, third, fourth, fifth, sixth);
    }

    /**
     * Store page of the package; the non-null utm values go into the referrer parameter.
     */
    @Override
    public String buildShareUrl(String first, String second, String third, String fourth, String fifth, String sixth) {
        StringBuilder referrer = new StringBuilder();
        String[] keys = {"utm_source", "utm_medium", "utm_term", "utm_content", "utm_campaign"};
        String[] values = {second, third, fourth, fifth, sixth};
        for (int i = 0; i < keys.length; i++) {
            if (values[i] != null) {
                if (referrer.length() > 0) {
                    referrer.append('&');
                }
                referrer.append(keys[i]).append('=').append(values[i]);
            }
        }
        Uri.Builder url = Uri.parse("https://play.google.com/store/apps/details").buildUpon()
                .appendQueryParameter("id", first);
        if (referrer.length() > 0) {
            url.appendQueryParameter("referrer", referrer.toString());
        }
        return url.build().toString();
    }

    /**
     * Opens the store page from any context, so it starts a new task.
     */
    @Override
    public Intent createStoreIntent(String first, String second, String third, String fourth, String fifth, String sixth) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(buildShareUrl(first, second, third, fourth, fifth, sixth)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
