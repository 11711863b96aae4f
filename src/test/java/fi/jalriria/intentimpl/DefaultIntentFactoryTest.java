/*
 * Checks how the IntentFactoryHolder factory routes purchase intents. A coin pack sku goes through
 * PurchaseRewardedOfferFallbackProxyActivity and a subscription sku through SubscribeActivity, and
 * both carry the sku in the "sku_id" extra.
 */
package fi.jalriria.intentimpl;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import fi.jalriria.intents.IntentFactoryHolder;
import fi.jalriria.play_iap.PurchaseRewardedOfferFallbackProxyActivity;
import fi.jalriria.play_iap.SubscribeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DefaultIntentFactoryTest {

    @Test
    public void coinPacksGoThroughTheOfferWallProxyAndSubscriptionsToSubscribe() {
        Context context = ApplicationProvider.getApplicationContext();

        // A sku ending in "_sale" still routes to the offer-wall proxy and keeps its full id.
        Intent pack = IntentFactoryHolder.getIntentFactory().createPurchaseIntent(context, "coins_100_sale");
        assertEquals(PurchaseRewardedOfferFallbackProxyActivity.class.getName(), pack.getComponent().getClassName());
        assertEquals("coins_100_sale", pack.getStringExtra("sku_id"));

        Intent premium = IntentFactoryHolder.getIntentFactory().createPurchaseIntent(context, "premium_weekly");
        assertEquals(SubscribeActivity.class.getName(), premium.getComponent().getClassName());
        assertEquals("premium_weekly", premium.getStringExtra("sku_id"));
    }
}
