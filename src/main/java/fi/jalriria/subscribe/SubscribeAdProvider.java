/*
 * Premium subscription ad that, inside an AdActivity, shows either a banner or an interstitial
 * dialog. Both are priced from the store and open the subscribe intent for the configured premium
 * SKU. canShow gates them on the store being connected and ready, the user being non-premium, and
 * the SKU being owned; outside an AdActivity it returns false and nothing is shown. The other
 * lifecycle hooks do nothing.
 */
package fi.jalriria.subscribe;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import fi.jalriria.adapters.AdProvider;
import fi.jalriria.adapters.AdProviderFactory;
import fi.jalriria.adconfig.AdConfig;
import fi.jalriria.ads.AdActivity;
import fi.jalriria.banner.BannerHolder;
import fi.jalriria.interstitial.InterstitialDialogFragment;
import fi.jalriria.intents.IntentFactoryHolder;
import fi.jalriria.play_iap.R;
import fi.jalriria.store.Store;

class SubscribeAdProvider implements AdProvider {
    @Override
    public void prepare(Activity activity, AdProviderFactory adProviderFactory) {

    }

    @Override
    public void preload(Activity activity) {

    }

    @Override
    public boolean canShow(Activity activity, AdConfig.ConfigKey key) {
        if (activity instanceof AdActivity) {
            AdActivity adActivity = (AdActivity) activity;
            String skuId = adActivity.getAdConfig().getPremiumSkuId();

            Store store = adActivity.getAdApp().getStore();

            // The conditions short-circuit in order, so store state is checked before premium
            // status and the ownership query runs last. Any false condition makes the result
            // false.
            boolean nagToSubscribe =

                    // Connection needs to be available
                    store.isConnected() &&
                            store.isReady() &&

                            // User must be non-premium
                            !adActivity.isPremiumUser() &&

                            store.isOwned(skuId);

            return nagToSubscribe;
        } else {
            return false;
        }
    }

    @Override
    public void show(final Activity activity, final AdConfig.ConfigKey key) {
        if (activity instanceof AdActivity) {
            AdActivity adActivity = (AdActivity) activity;
            // Ignores keys other than BANNER and INTERSTITIAL.
            if (key == AdConfig.ConfigKey.BANNER) {
                createView(activity, adActivity.getContainer(), true);
            } else if (key == AdConfig.ConfigKey.INTERSTITIAL) {
                Store store = adActivity.getAdApp().getStore();
                String premiumSkuId = adActivity.getAdConfig().getPremiumSkuId();

                Intent intent = IntentFactoryHolder.getIntentFactory().createSubscribeIntent(activity, premiumSkuId);
                // Fetches the price with the same arguments that createView uses.
                String price = store.getPrice(activity, premiumSkuId, false);

                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent slot and
                // replaces its extras with this intent's. Android 12 and later require a
                // mutability flag such as FLAG_IMMUTABLE.
                PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                // The dialog gets the go-premium title, the price, the subscribe label and the
                // pending intent, with null and -1 passed for the remaining parameters.
                InterstitialDialogFragment.newInstance(null,
                        activity.getString(R.string.go_premium_and_remove_ads),
                        price,
                        activity.getString(R.string.subscribe),
                        null, -1, null, pendingIntent).showDialog(adActivity);

            }
        }
    }

    @Override
    public void hide(Activity activity) {

    }

    @Override
    public void release() {

    }

    @Override
    public void initialize(Context context) {

    }

    @Override
    public View createView(Activity activity, ViewGroup viewGroup, boolean isBanner) {
        if (activity instanceof AdActivity) {
            AdActivity adActivity = (AdActivity) activity;
            Store store = adActivity.getAdApp().getStore();
            String premiumSkuId = adActivity.getAdConfig().getPremiumSkuId();

            // Built before the click listener so the listener captures this one intent, which must
            // stay effectively final for the anonymous class.
            Intent intent = IntentFactoryHolder.getIntentFactory().createSubscribeIntent(activity, premiumSkuId);
            String price = store.getPrice(activity, premiumSkuId, false);

            BannerHolder banner = new BannerHolder(activity, viewGroup, isBanner);
            // A tap opens the subscribe intent for the premium SKU.
            banner.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.startActivity(intent);
                }
            });
            banner.bindImage(activity.getString(R.string.go_premium_and_remove_ads), activity.getResources().getDrawable(R.drawable.coin_gold), price, null);

            return banner.getRoot();
        } else {
            return null;
        }
    }
}
