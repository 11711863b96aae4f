package fi.jalriria.store;

import android.content.Context;
import android.content.Intent;

import fi.jalriria.billing.Inventory;

/**
 * The in-app store: sku prices, readiness, purchase listeners and the link to the inventory that
 * receives owned subscriptions and bought coins.
 */
public interface Store {

    /**
     * Price text of a sku, null until its details are loaded.
     */
    String getPrice(String sku);

    String getPrice(Context context, String productId, boolean prependFirstTimeText);

    boolean isOwned(String skuId);

    boolean isReady();

    boolean isConnected();

    void setAccountId(String accountId);

    void addListener(StoreListener listener);

    void removeListener(StoreListener listener);

    void attachInventory(Context context, Inventory inventory);

    boolean handleActivityResult(int requestCode, int resultCode, Intent data);

    interface StoreListener {
        void onPurchaseResult(String skuId, boolean success);

        void onReady();

        /**
         * Called when sku details have been loaded.
         */
        void onDisconnected();
    }
}
