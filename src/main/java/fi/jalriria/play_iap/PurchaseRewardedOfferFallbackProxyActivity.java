/*
 * Wraps PurchaseActivity, passing on its result, and on a cancelled purchase may show an
 * offer-wall ad first. An offer-wall ad type is rolled from the ad config; without a provider for
 * it, or after a successful purchase, the purchase result is returned at once. Otherwise the
 * provider is configured and, for Tapjoy, an interstitial runs before the activity finishes as
 * cancelled.
 */
package fi.jalriria.play_iap;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import fi.jalriria.adapters.AdProviderFactory;
import fi.jalriria.adapters.ProviderFactoryLookup;
import fi.jalriria.adconfig.AdConfig;
import fi.jalriria.adconfig.AdConfigProvider;
import fi.jalriria.tapjoy_ads.TapjoyInterstialActivity;

/**
 * Runs PurchaseActivity and returns its result. When the purchase comes back cancelled and an
 * offer-wall ad provider is available, that provider is configured first; for Tapjoy its
 * IAP-abandon placement is shown (request 7391) before the cancelled result is returned.
 */
public class PurchaseRewardedOfferFallbackProxyActivity extends AppCompatActivity {

    /**
     * Request code that identifies the PurchaseActivity result in onActivityResult().
     */
    private static final int PRODUCT_PURCHASE_REQUEST_CODE = 7390;
    /**
     * Request code that identifies the Tapjoy interstitial result.
     */
    private static final int TAPJOY_INTERSTITIAL_REQUEST_CODE = 7391;
    private String skuId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_loading);

        skuId = getIntent().getStringExtra("sku_id");

        // Launched only on first creation; a recreated activity keeps waiting for the result of
        // the purchase already started.
        if (savedInstanceState == null) {
            startActivityForResult(PurchaseActivity.createIntent(this, skuId), PRODUCT_PURCHASE_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PRODUCT_PURCHASE_REQUEST_CODE) {
            boolean purchased = resultCode == RESULT_OK;

            logFallbackEvent(skuId, "purchase_success", purchased);

            // The ad type is rolled on every result, including a successful purchase, before the
            // provider check.
            AdConfig.AdType adType = ((AdConfigProvider) getApplication()).getConfig().rollAdType(AdConfig.ConfigKey.OFFER_WALL, true, null);
            // No ad type with an offer wall rolls null, which means no provider to fall back to.
            AdProviderFactory providerFactory = adType != null ? ((ProviderFactoryLookup) getApplication()).getFactory(adType) : null;

            if (purchased || providerFactory == null) {
                setResult(resultCode);
                finish();
                return;
            }

            if (resultCode == RESULT_CANCELED) {
                providerFactory.configure(getApplication(), AdConfig.ConfigKey.OFFER_WALL);
                if (adType == AdConfig.AdType.TAPJOY) {
                    startActivityForResult(new Intent(this, TapjoyInterstialActivity.class).putExtra(TapjoyInterstialActivity.placementKey,
                            AdConfig.ConfigKey.IAP_ABANDON.name()), TAPJOY_INTERSTITIAL_REQUEST_CODE);
                    return;
                }
                // Non-Tapjoy providers are only configured here; no ad activity is started.
                setResult(resultCode);
                finish();
                return;
            }

        } else if (requestCode == TAPJOY_INTERSTITIAL_REQUEST_CODE) {
            // Whatever the interstitial returns, the purchase is reported as cancelled.
            logFallbackEvent(skuId, "tapjoy_interstial_abandoned", true);
            setResult(RESULT_CANCELED);
            finish();
            return;
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static Intent createIntent(Context context, String skuId) {
        Intent intent = new Intent(context, PurchaseRewardedOfferFallbackProxyActivity.class);
        intent.putExtra("sku_id", skuId);
        return intent;
    }

    private void logFallbackEvent(String productId, String eventType, boolean requestSucceeded) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("sku_id", productId);
        bundle.putString("event_type", eventType);
        mFirebaseAnalytics.logEvent("tapjoy_fallback_event", bundle);
    }

}
