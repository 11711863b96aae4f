/*
 * Links a Google Play billing processor to the app's store, coin balance and subscription
 * inventory, and keeps a local table of sku listings for prices. Once attachInventory() creates
 * the processor and it reports initialization, background WorkManager jobs load listings, reload
 * owned purchases and consume coin packs. Store listeners and billing listeners registered here
 * are told of each step. The jobs reach this instance through the application's getStore(), so it
 * must be the store the application returns.
 */
package fi.jalriria.play_iap;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;

import fi.jalriria.base.BaseApplication;
import fi.jalriria.billing.Inventory;
import fi.jalriria.duration.PeriodUnit;
import fi.jalriria.store.CoinPack;
import fi.jalriria.store.Store;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * In-app billing shop interface
 */
public class GooglePlayShopIAPInterface implements BillingProcessor.IBillingHandler, Store {

    /*
    For storing a local copy of all possible skus
     */
    private Map<String, SkuDetails> skuDetailsById = new HashMap<>();

    /**
     * Listener for things that happen in Play App Store
     */
    private List<StoreListener> listeners = new ArrayList<>();

    /**
     * Listeners for billing events
     */
    private List<BillingProcessor.IBillingHandler> billingListeners = new ArrayList<>();

    /**
     * Billing processor, null when billing isn't available
     */
    private BillingProcessor billingProcessor;

    /**
     * Account id last passed to setAccountId(); ItemLoadWorker appends it to each coin pack sku to
     * query account-specific variants.
     */
    private String variation;
    /**
     * Set only by ItemLoadWorker after a successful listing load; isReady() reports it.
     */
    private boolean itemsLoaded;
    /**
     * Set once the processor is created and initialize() is called, before initialization
     * completes; isConnected() reports it, while isBillingReady() checks real initialization.
     */
    private boolean billingReady;

    /**
     * A listener to notify when owned items are fetched
     */
    private Inventory ownedItemsListener;
    /**
     * Subscription skus whose listings ItemLoadWorker queries; copied so later changes to the
     * caller's collection have no effect.
     */
    private final Set<String> subscriptionSkuIds;

    public GooglePlayShopIAPInterface(Context context, Collection<String> subscriptionSkuIds) {
        this.subscriptionSkuIds = new HashSet<>(subscriptionSkuIds);
    }

    @Override
    public String getPrice(String sku) {
        SkuDetails skuDetails = skuDetailsById.get(sku);
        return skuDetails != null ? skuDetails.priceText : null;
    }

    /**
     * Returns LiveData that registers a store listener only while it has active observers and
     * re-reads the subscription's transaction on every store event. No value is set until the
     * processor is initialized.
     */
    public MutableLiveData<TransactionDetails> observeTransaction(String sku) {
        return new MutableLiveData<TransactionDetails>() {

            StoreListener listener = new StoreListener() {
                @Override
                public void onPurchaseResult(String purchasedSkuId, boolean wasIntent) {
                    updateSubscription();
                }

                @Override
                public void onReady() {
                    updateSubscription();
                }

                @Override
                public void onDisconnected() {
                    updateSubscription();
                }
            };

            private void updateSubscription() {
                Log.d("GooglePlayIAP", "updateSubscription $sku");
                if (billingProcessor != null && billingProcessor.isInitialized()) {
                    setValue(billingProcessor.getSubscriptionTransactionDetails(sku));
                }
            }

            // Registers first, then reads the current value, so an observer that becomes active
            // after the events still gets the present state.
            @Override
            protected void onActive() {
                listeners.add(listener);
                updateSubscription();
                super.onActive();
            }

            @Override
            protected void onInactive() {
                // Removing the listener on inactivity stops the shop from holding this LiveData
                // while nobody observes it.
                listeners.remove(listener);
                super.onInactive();
            }
        };
    }

    /**
     * Like observeTransaction(), but refreshes only on activation and on onDisconnected(), which
     * ItemLoadWorker sends after listings are loaded.
     */
    public LiveData<SkuDetails> observeSkuDetails(String sku) {
        return new MutableLiveData<SkuDetails>() {

            StoreListener listener = new StoreListener() {
                @Override
                public void onPurchaseResult(String purchasedSkuId, boolean wasIntent) {
                }

                @Override
                public void onReady() {
                }

                @Override
                public void onDisconnected() {
                    updateSkuDetails();
                }
            };

            private void updateSkuDetails() {
                Log.d("GooglePlayIAP", "updateSkuDetails $sku");
                if (billingProcessor != null && billingProcessor.isInitialized()) {
                    setValue(billingProcessor.getSubscriptionListingDetails(sku));
                }
            }

            @Override
            protected void onActive() {
                listeners.add(listener);
                updateSkuDetails();
                super.onActive();
            }

            @Override
            protected void onInactive() {
                listeners.remove(listener);
                super.onInactive();
            }
        };
    }

    /**
     * Builds a price description from the cached listing, or returns null for an unknown product.
     * With no trial, no intro period and prependFirstTimeText false, the builder stays empty, so
     * the result is just the price-each-period text. With it true, the "and then" text, a space
     * and the price-each-period text follow each other. A period that fails to parse drops only
     * its own piece.
     */
    @Override
    public String getPrice(Context context, String productId, boolean prependFirstTimeText) {
        SkuDetails skuDetails = skuDetailsById.get(productId);
        if (skuDetails != null) {
            StringBuilder sb = new StringBuilder();

            if (skuDetails.haveTrialPeriod && !TextUtils.isEmpty(skuDetails.subscriptionFreeTrialPeriod)) {
                try {
                    sb.append(context.getResources().getString(R.string.free_trial_for_s, PeriodUnit.format(context.getResources(), skuDetails.subscriptionFreeTrialPeriod)));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            if (prependFirstTimeText) {
                sb.append(context.getResources().getString(R.string.and_then));
            }

            // Intro pricing is shown only in the first-time form.
            if (skuDetails.haveIntroductoryPeriod && prependFirstTimeText && !TextUtils.isEmpty(skuDetails.introductoryPricePeriod)) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }

                StringBuilder intro = new StringBuilder();
                try {
                    // A count of 0 or less is left out, so the intro shows just the period. A
                    // count of 3 gives "3 " followed by the formatted intro period.
                    if (skuDetails.introductoryPriceCycles > 0) {
                        intro.append(skuDetails.introductoryPriceCycles);
                        intro.append(' ');
                    }
                    intro.append(PeriodUnit.format(context.getResources(), skuDetails.introductoryPricePeriod));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                sb.append(context.getResources().getString(R.string.s_for_the_first_s_then, skuDetails.introductoryPriceText, intro.toString()));
            }

            if (sb.length() > 0) {
                sb.append(' ');
            }

            // The regular price is added in the first-time form, or as a fallback when nothing
            // else was written.
            if (prependFirstTimeText || sb.length() == 0) {
                if (!TextUtils.isEmpty(skuDetails.subscriptionPeriod)) {
                    try {
                        sb.append(context.getResources().getString(R.string.s_each_s, skuDetails.priceText, PeriodUnit.format(context.getResources(), skuDetails.subscriptionPeriod)));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }

            return sb.toString();
        }
        return null;
    }

    @Override
    public boolean isOwned(String skuId) {
        return skuDetailsById.containsKey(skuId);
    }

    @Override
    public boolean isReady() {
        return itemsLoaded;
    }

    @Override
    public boolean isConnected() {
        return billingReady;
    }

    /**
     * Passing the same id again queues nothing; the first non-null id always differs from the
     * initial null and triggers a load.
     */
    @Override
    public void setAccountId(String accountId) {
        if (!accountId.equals(variation)) {
            variation = accountId;
            enqueueItemLoad();
        }
    }

    private void enqueueItemLoad() {
        // Nothing is queued until billing is ready. onBillingInitialized() queues the load again
        // once it is, using the latest variation.
        if (isBillingReady()) {
            WorkManager instance = WorkManager.getInstance();
            // Cancelling earlier loads first leaves at most one queued load, carrying the newest
            // variation.
            instance.cancelAllWorkByTag("item-load-task");

            OneTimeWorkRequest.Builder itemLoadWorkerBuilder = (OneTimeWorkRequest.Builder) new OneTimeWorkRequest.Builder(ItemLoadWorker.class)
                    .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build());

            itemLoadWorkerBuilder.setInputData(new Data.Builder().putString("variation", variation)
                    .putStringArray("subscription_sku_ids", subscriptionSkuIds.toArray(new String[subscriptionSkuIds.size()]))
                    .build());

            itemLoadWorkerBuilder.addTag("item-load-task");

            instance.enqueue(itemLoadWorkerBuilder.build());
        }
    }

    /**
     * Queues a reload of owned purchases once a network is available, replacing any load still
     * queued under the same tag.
     */
    private void enqueueOwnedItemsLoad() {
        WorkManager instance = WorkManager.getInstance();
        instance.cancelAllWorkByTag("load-owned-items");

        OneTimeWorkRequest.Builder itemLoadWorkerBuilder = (OneTimeWorkRequest.Builder) new OneTimeWorkRequest.Builder(LoadOwnedItemsWorker.class)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build());
        itemLoadWorkerBuilder.addTag("load-owned-items");

        instance.enqueue(itemLoadWorkerBuilder.build());
    }

    @Override
    public void addListener(StoreListener listener) {
        this.listeners.add(listener);
    }

    @Override
    public void removeListener(StoreListener listener) {
        this.listeners.remove(listener);
    }


    public void addBillingListener(BillingProcessor.IBillingHandler listener) {
        billingListeners.add(listener);
    }

    public void removeBillingListener(BillingProcessor.IBillingHandler listener) {
        billingListeners.remove(listener);
    }

    /**
     * Must run before purchases flow, because reportOwnedSkus() and ConsumeWorker write to the
     * inventory stored here. When the billing service is unavailable no processor is made and
     * isConnected() stays false.
     */
    @Override
    public void attachInventory(Context context, Inventory ownedItemsListener) {
        this.ownedItemsListener = ownedItemsListener;
        if (BillingProcessor.isIabServiceAvailable(context)) {
            billingProcessor = new BillingProcessor(context, ((BaseApplication) context.getApplicationContext()).getAppId(), this);
            billingProcessor.initialize();
            billingReady = true;
        }
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Any exception from the processor is swallowed; owned items are then reloaded from Google
        // and true is returned so the caller treats the result as handled.
        try {
            if (billingProcessor != null && billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
                return true;
            }
        } catch (Throwable t) {
            t.printStackTrace();
            enqueueOwnedItemsLoad();
            return true;
        }
        return false;
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // Only skus that map to a coin pack are consumed; the coins are credited later by
        // ConsumeWorker once consumption succeeds.
        CoinPack coinPack = CoinPack.forSku(productId);
        if (coinPack != null) {
            enqueueConsume(productId);
        }
        reportOwnedSkus();
        for (BillingProcessor.IBillingHandler listener : billingListeners) {
            listener.onProductPurchased(productId, details);
        }
    }

    /**
     * Replaces the inventory's subscription set with the processor's current owned subscriptions.
     */
    private void reportOwnedSkus() {
        ownedItemsListener.setSubscriptions(new HashSet<>(billingProcessor.listOwnedSubscriptions()));
    }

    /**
     * No tag is set, so multiple consume jobs for different purchases can be queued side by side.
     */
    private void enqueueConsume(String productId) {
        WorkManager instance = WorkManager.getInstance();

        OneTimeWorkRequest.Builder itemLoadWorkerBuilder = (OneTimeWorkRequest.Builder) new OneTimeWorkRequest.Builder(ConsumeWorker.class)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build());

        itemLoadWorkerBuilder.setInputData(new Data.Builder().putString("sku_id", productId).build());

        instance.enqueue(itemLoadWorkerBuilder.build());
    }

    @Override
    public void onPurchaseHistoryRestored() {
        for (BillingProcessor.IBillingHandler listener : billingListeners) {
            listener.onPurchaseHistoryRestored();
        }
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        Log.e("GooglePlayIAP", String.format(Locale.getDefault(), "error %d", errorCode), error);
        for (BillingProcessor.IBillingHandler listener : billingListeners) {
            listener.onBillingError(errorCode, error);
        }
        // Error code 110 additionally triggers a reload of owned purchases.
        if (errorCode == 110) {
            enqueueOwnedItemsLoad();
        }
    }

    @Override
    public void onBillingInitialized() {
        enqueueItemLoad();
        enqueueOwnedItemsLoad();
        // A copy: a listener may remove itself in onReady (the start-up paywall does).
        for (StoreListener listener : new ArrayList<>(this.listeners)) {
            listener.onReady();
        }
        for (BillingProcessor.IBillingHandler listener : billingListeners) {
            listener.onBillingInitialized();
        }
    }

    private boolean isBillingReady() {
        return billingProcessor != null && billingProcessor.isInitialized();
    }

    public BillingProcessor getBillingProcessor() {
        return billingProcessor;
    }

    /**
     * Loads listings for every coin pack sku, plus, when a variation is set, each sku with the
     * variation appended: skus "a" and "b" with variation "x" give "a", "b", "ax", "bx".
     * Subscription listings are fetched separately and both sets are merged into the shop's table.
     */
    public static final class ItemLoadWorker extends Worker {

        public ItemLoadWorker(Context context, WorkerParameters workerParameters) {
            super(context, workerParameters);
        }

        @Override
        public Result doWork() {

            final List<String> skus = CoinPack.getSkus();
            final ArrayList<String> allProducts = new ArrayList<>(skus);

            String consumed = getInputData().getString("variation");
            String[] subscriptionSkus = getInputData().getStringArray("subscription_sku_ids");

            if (consumed != null) {
                // Query the variation-specific sku of each coin pack as well
                for (String sku : skus) {
                    allProducts.add(sku + consumed);
                }
            }

            // Retries later when the store or its processor does not exist yet, for example before
            // attachInventory() ran.
            GooglePlayShopIAPInterface shop = (GooglePlayShopIAPInterface) ((BaseApplication) getApplicationContext()).getStore();

            if (shop != null && shop.getBillingProcessor() != null) {
                BillingProcessor processor = shop.getBillingProcessor();

                List<SkuDetails> skuDetails = new ArrayList<>();

                List<SkuDetails> iabSkuDetails = processor.getPurchaseListingDetails(allProducts);
                if (iabSkuDetails != null) {
                    skuDetails.addAll(iabSkuDetails);
                }

                iabSkuDetails = processor.getSubscriptionListingDetails(new ArrayList<>(Arrays.asList(subscriptionSkus)));
                if (iabSkuDetails != null) {
                    skuDetails.addAll(iabSkuDetails);
                }


                for (SkuDetails details : skuDetails) {
                    shop.skuDetailsById.put(details.productId, details);
                }
                shop.itemsLoaded = true;
                // notify
                for (StoreListener listener : shop.listeners) {
                    // onDisconnected() is the signal observeSkuDetails() listens for to refresh
                    // once listings exist.
                    listener.onDisconnected();
                }

                return Result.success();
            } else {
                return Result.retry();
            }
        }

    }

    /**
     * Consumes one coin pack purchase and credits its coin amount only if consumption succeeded.
     * Listeners are told the pack's sku and the consume result either way, and the job always
     * reports success, so a failed consume is not retried here.
     */
    public static final class ConsumeWorker extends Worker {

        public ConsumeWorker(Context context, WorkerParameters workerParameters) {
            super(context, workerParameters);
        }

        @Override
        public Result doWork() {
            GooglePlayShopIAPInterface shop = (GooglePlayShopIAPInterface) ((BaseApplication) getApplicationContext()).getStore();
            BillingProcessor processor = shop.getBillingProcessor();

            String skuId = getInputData().getString("sku_id");

            CoinPack coinPack = CoinPack.forSku(skuId);
            if (coinPack != null) {
                boolean r = processor.consumePurchase(skuId);
                if (r) {
                    shop.ownedItemsListener.addGeneric(coinPack.getAmount());
                }
                for (StoreListener listener : shop.listeners) {
                    listener.onPurchaseResult(coinPack.getSku(), r);
                }
            }

            return Result.success();

        }
    }

    /**
     * Reloads owned purchases from Google, queues consumption of each owned coin pack, then
     * reports owned subscriptions even if the reload returned false.
     */
    public static final class LoadOwnedItemsWorker extends Worker {

        public LoadOwnedItemsWorker(Context context, WorkerParameters workerParameters) {
            super(context, workerParameters);
        }

        @Override
        public Result doWork() {
            GooglePlayShopIAPInterface shop = (GooglePlayShopIAPInterface) ((BaseApplication) getApplicationContext()).getStore();

            if (shop != null && shop.getBillingProcessor() != null) {
                BillingProcessor processor = shop.getBillingProcessor();


                if (processor.loadOwnedPurchasesFromGoogle()) {
                    List<String> purchasedProductIds = processor.listOwnedProducts();
                    for (String productId : purchasedProductIds) {
                        CoinPack coinPack = CoinPack.forSku(productId);
                        if (coinPack != null) {
                            shop.enqueueConsume(productId);
                        }
                    }
                }

                shop.reportOwnedSkus();

                return Result.success();
            } else {
                return Result.retry();
            }
        }

    }
}
