/*
 * Holds behavior that an AdActivity delegates to it: the options menu, the result of the share
 * flow and a paywall shown at startup. setupPaywall ties listeners to the activity's lifecycle so
 * the menu refreshes when subscriptions change and the paywall opens once the store is ready.
 * createOptionsMenu and handleMenuItem build and answer the same menu, and handleActivityResult
 * consumes the result of the share activity that handleMenuItem starts. The class keeps no fields;
 * every method takes the activity it acts on.
 */
package fi.jalriria.root_activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.gson.JsonPrimitive;
import com.jaredrummler.android.device.DeviceName;

import fi.jalriria.MinecraftBuyWallActivity;
import fi.jalriria.adconfig.AdConfig;
import fi.jalriria.ads.AdActivity;
import fi.jalriria.ads.AdApplication;
import fi.jalriria.billing.Inventory;
import fi.jalriria.billing.ItemType;
import fi.jalriria.facebookshare.ShareActivity;
import fi.jalriria.intents.Intents;
import fi.jalriria.otherapps.OtherAppsActivity;
import fi.jalriria.play_iap.R;
import fi.jalriria.shop.ShopDialogFragment;
import fi.jalriria.store.Store;
import fi.jalriria.system.SystemChecks;

import java.util.Set;

/**
 * Handles the common options menu, activity results and startup paywall of an activity
 */

public class RootActivityCompat {

    /**
     * Shares this app's own package, tagging the source as root-activity-menu.
     */
    private void openShareIntent(AdActivity activity) {
        final String currentApp = activity.getApplicationContext().getPackageName();
        final Intent shareIntent = Intents.get().createShareIntent(
                activity,
                currentApp,
                "app", null, null,
                "root-activity-menu",
                null);
        activity.startActivity(shareIntent);
    }

    /**
     * Returns true only for 7490, the code handleMenuItem uses for its share activity, so the
     * caller can stop there; a cancelled share falls back to the generic share intent, and other
     * result codes are only consumed.
     */
    public boolean handleActivityResult(AdActivity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == 7490) {
            if (resultCode == Activity.RESULT_CANCELED) {
                openShareIntent(activity);
            }
            return true;
        }
        return false;
    }

    public void setupPaywall(final AdActivity activity, Bundle savedInstanceState) {
        // Any subscription change invalidates the menu so the buy-premium item can hide or show;
        // invalidateOptionsMenu is posted to the UI thread, and item changes are ignored.
        final Inventory.InventoryListener premiumListener = new Inventory.InventoryListener() {
            @Override
            public void onSubscriptionsChanged(Set<String> skuIds) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.invalidateOptionsMenu();
                    }
                });
            }

            @Override
            public void onItemChanged(ItemType itemType, int id, int count) {}
        };

        // The listener is attached only while resumed; resume also invalidates the menu to catch
        // subscription changes made while paused.
        activity.getLifecycle().addObserver(new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
            public void pause() {
                activity.getInventory().removeListener(premiumListener);
            }
            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            public void resume() {
                activity.getInventory().addListener(premiumListener);
                activity.invalidateOptionsMenu();
            }
        });

        final Store paywall = activity.getAdApp().getStore();

        // Reads PAYWALL_STARTUP from the general config, false when absent; the value is captured
        // once, so onReady later uses this same value.
        final boolean paywallEnabled = activity.getAdApp().getConfig().get(new JsonPrimitive(Boolean.FALSE), AdConfig.AdType.GENERAL, "PAYWALL_STARTUP").getAsBoolean();

        // The paywall is shown at once only when the store has its prices. Otherwise the listener
        // waits for onReady, which checks premium again at that moment.
        if (paywall.isReady() && !activity.isPremiumUser() && paywallEnabled) {
            Log.d("RootActivityCompat", "showing paywall");
            activity.startActivity(MinecraftBuyWallActivity.createIntent(activity));
        } else {
            final Store.StoreListener readyListener = new Store.StoreListener() {

                @Override
                public void onReady() {
                    // Removes itself first, so this listener shows the paywall at most once even
                    // if the store reports ready again.
                    paywall.removeListener(this);
                    if (!activity.isPremiumUser() && paywallEnabled) {
                        activity.startActivity(MinecraftBuyWallActivity.createIntent(activity));
                    }
                }

                @Override
                public void onDisconnected() {

                }

                @Override
                public void onPurchaseResult(String product, boolean success) {

                }
            };
            paywall.addListener(readyListener);
            // An onReady that has not come by the time the activity is destroyed is dropped with it.
            activity.getLifecycle().addObserver(new LifecycleObserver() {
                @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                public void destroy() {
                    paywall.removeListener(readyListener);
                }
            });
        }


    }

    /**
     * buyPremium is visible only for users without premium; setupPaywall's invalidations make this
     * rerun when that changes.
     */
    public void createOptionsMenu(AdActivity activity, Menu menu) {
        activity.getMenuInflater().inflate(R.menu.root_menu, menu);
        menu.findItem(R.id.buyPremium).setVisible(!activity.isPremiumUser());
    }

    /**
     * Returns true for each handled item and false for any other id, so the activity can fall back
     * to its default handling.
     */
    public boolean handleMenuItem(AdActivity activity, MenuItem item) {
        if (item.getItemId() == R.id.contact) {
            AdApplication adApp = activity.getAdApp();
            String appName = adApp.getPackageName();
            try {
                PackageManager packageManager = adApp.getPackageManager();
                // The application label is used in the subject; if the lookup fails, appName stays
                // the package name.
                ApplicationInfo ai = packageManager.getApplicationInfo(
                        adApp.getPackageName(), PackageManager.GET_META_DATA);
                appName = packageManager.getApplicationLabel(ai).toString();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("plain/text");
            intent.putExtra(
                    Intent.EXTRA_EMAIL,
                    new String[]{ adApp.getConfig().get(new JsonPrimitive("contact@apps.example"), AdConfig.AdType.GENERAL, AdConfig.ConfigKey.CONTACT_EMAIL).getAsString() });
            intent.putExtra(Intent.EXTRA_SUBJECT, String.format("Regarding %s", appName));
            // The body starts with two blank lines, leaving room for the user's message above the
            // device name.
            intent.putExtra(Intent.EXTRA_TEXT, String.format("\n\nSent from %s", DeviceName.getDeviceName()));

            activity.startActivity(Intent.createChooser(intent, "Send mail..."));

            return true;
        }
        if (item.getItemId() == R.id.shop) {
            final ShopDialogFragment shopFragment = ShopDialogFragment.newInstance();
            shopFragment.showInActivity(activity);
            return true;
        }

        if (item.getItemId() == R.id.rate) {
            activity.showRateDialog(true);
            return true;
        }

        if (item.getItemId() == R.id.share) {
            // With that package installed, the dedicated share activity runs for result code 7490;
            // otherwise the generic share intent opens at once.
            if (SystemChecks.isPackageInstalled(activity, "com.facebook.katana")) {
                activity.startActivityForResult(ShareActivity.createIntent(activity), 7490);
            } else {
                openShareIntent(activity);
            }
            return true;
        }
        if (item.getItemId() == R.id.buyPremium) {
            // The SKU comes from the ad config, the same source the chooser dialog uses for its
            // purchase flow.
            final String skuId = activity.getAdConfig().getPremiumSkuId();
            activity.startActivity(Intents.get().createPurchaseIntent(activity, skuId));
            return true;
        }

        if (item.getItemId() == R.id.otherApps) {
            activity.startActivity(OtherAppsActivity.createIntent(activity));
            return true;
        }

        return false;
    }

    public void onRestoreState(Bundle savedState) {
    }
}
