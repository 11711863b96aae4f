package fi.jalriria.intents;

import android.content.Context;
import android.content.Intent;

import fi.jalriria.store.Store;

import java.util.List;

/**
 * Abstract source of the pack, share and purchase intents; the app reaches its instance through
 * IntentFactoryHolder.
 */
public abstract class IntentFactory {
    public abstract Intent createPackIntent(Context context, String skuId);

    public abstract Intent createPackDetailIntent(Context context, String first, String second);

    public abstract Intent createViewIntent(Context context, String value);

    public abstract Intent createShareIntent(Context context, String first, String second, String third, String fourth, String fifth, String sixth);

    public abstract Store createPurchaseRequest(Context context, List<String> list);

    public abstract String buildShareText(String first, String second, String third, String fourth, String fifth, String sixth);

    public abstract String buildShareUrl(String first, String second, String third, String fourth, String fifth, String sixth);

    public abstract Intent createStoreIntent(String first, String second, String third, String fourth, String fifth, String sixth);

    public abstract Intent createPurchaseIntent(Context context, String sku);

    public String createStoreLink(String first, String second, String third, String fourth, String fifth, String sixth) {
        return buildShareUrl(first, second, third, fourth, fifth, sixth);
    }
}
