/*
 * Runs the one-time purchase flow for the sku passed in the intent, on a loading screen, through
 * the shared store. The purchase is requested once billing is initialized, either at once when
 * listings are already loaded or when the shop relays onBillingInitialized(). The activity ends
 * with RESULT_OK only when the shop reports a successful consume for a matching coin pack, and
 * with RESULT_CANCELED on a consume failure or any billing error.
 */
package fi.jalriria.play_iap;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.firebase.analytics.FirebaseAnalytics;

import fi.jalriria.base.BillingActivity;
import fi.jalriria.store.Store;

import java.util.Locale;

/**
 * Activity handling Google Play Billing
 */
public class PurchaseActivity extends BillingActivity implements BillingProcessor.IBillingHandler, Store.StoreListener {

    /**
     * Google Play sku id
     */
    private String skuId;

    /**
     * Whether the purchase request has been made
     */
    private boolean purchaseRequested;

    /**
     * Interface for controlling purchasing process
     */
    private GooglePlayShopIAPInterface shopInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_loading);

        if (savedInstanceState != null) {
            // Restoring the flag keeps a recreated activity from launching the purchase flow a
            // second time.
            purchaseRequested = savedInstanceState.getBoolean("purchase_request_made");
        }

        shopInterface = (GooglePlayShopIAPInterface) getBaseApplication().getStore();

        boolean iabAvailable = BillingProcessor.isIabServiceAvailable(PurchaseActivity.this);

        skuId = getIntent().getStringExtra("sku_id");

        logPurchaseEvent(skuId, "iab_service_available", iabAvailable);

        // If items are already loaded, the flow starts now. Otherwise it starts when the shop
        // relays onBillingInitialized() to its billing listeners.
        if (shopInterface.isConnected()) {
            // Both registrations are needed: purchase results arrive as store events, errors and
            // initialization as billing events.
            shopInterface.addListener(this);
            shopInterface.addBillingListener(this);

            if (shopInterface.isReady()) {
                onBillingInitialized();
            }
        } else {
            Toast.makeText(this, R.string.google_play_services_not_available, Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering keeps the shop from calling back into a finished activity.
        shopInterface.removeListener(this);
        shopInterface.removeBillingListener(this);
        super.onDestroy();
    }


    @Override
    public void onBillingInitialized() {
        if (!purchaseRequested) {
            // Only a successful request is remembered, so a failed one is tried again on the next
            // onBillingInitialized().
            purchaseRequested = shopInterface.getBillingProcessor().purchase(this, skuId);
            logPurchaseEvent(skuId, "purchase_request_made", purchaseRequested);
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {

    }

    @Override
    public void onBillingError(int errorCode, Throwable e) {
        logBillingError(errorCode);

        // Every billing error ends the flow as cancelled; code 113 additionally shows a toast.
        if (errorCode == 113) {
            Toast.makeText(PurchaseActivity.this, R.string.error_initializing_billing_library, Toast.LENGTH_LONG).show();
        }

        setResult(RESULT_CANCELED);
        finish();
        Log.e("PurchaseActivity", "billingError", e);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("purchase_request_made", purchaseRequested);
    }

    private void logPurchaseEvent(String productId, String eventType, boolean requestSucceeded) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("sku_id", productId);
        bundle.putString("event_type", eventType);
        bundle.putBoolean("success", requestSucceeded);
        mFirebaseAnalytics.logEvent("purchase_event", bundle);

        Log.d("PurchaseActivity", "purchaseRequested skuId: " + productId + " requestSucceeded: " + requestSucceeded);
    }

    private void logBillingError(int errorCode) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putInt("error_code", errorCode);
        mFirebaseAnalytics.logEvent("billing_error_event", bundle);

        Log.d("PurchaseActivity", "billingErroREvent skuId: " + errorCode);
    }

    public static Intent createIntent(Context context, String skuId) {
        Intent intent = new Intent(context, PurchaseActivity.class);
        intent.putExtra("sku_id", skuId);
        return intent;
    }

    @Override
    public void onPurchaseResult(String purchasedSkuId, boolean wasIntent) {
        // A case-insensitive prefix test, so an account-specific sku such as "packx" matches the
        // reported base pack sku "pack". wasIntent carries the consume result, so a failed consume
        // gives RESULT_CANCELED.
        if (skuId.toLowerCase().startsWith(purchasedSkuId.toLowerCase())) {
            Log.d("PurchaseActivity", String.format(Locale.getDefault(), "product %s was purchased, we're done!", purchasedSkuId));
            setResult(wasIntent ? RESULT_OK : RESULT_CANCELED);
            finish();
        } else {
            Log.d("PurchaseActivity", String.format(Locale.getDefault(), "product %s was purchased, but we're lookin for %s!", purchasedSkuId, skuId));
        }

    }

    @Override
    public void onReady() {

    }

    @Override
    public void onDisconnected() {

    }
}
