/*
 * Activity base that tracks whether the user holds a premium subscription and tells registered
 * listeners when that status may have changed. The inventory, data store and ad configuration all
 * come from the application, which must implement the matching provider interfaces. The activity
 * listens to the inventory only between resume and pause, so subscription changes that happen
 * while it is paused are not passed on.
 */
package fi.jalriria.inventoryactivity;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import fi.jalriria.adconfig.AdConfig;
import fi.jalriria.adconfig.AdConfigProvider;
import fi.jalriria.billing.Inventory;
import fi.jalriria.billing.InventoryProvider;
import fi.jalriria.billing.ItemType;
import fi.jalriria.datastore.DataActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class InventoryActivity extends DataActivity implements Inventory.InventoryListener, InventoryProvider {

    /**
     * Plain list: duplicates are kept and each copy is notified, and remove drops one copy.
     * Listeners must not add or remove entries during a notification, or the ArrayList iteration
     * throws.
     */
    private List<PremiumStatusListener> premiumListeners = new ArrayList<>();

    @Override
    public Inventory getInventory() {
        return ((InventoryProvider) getApplication()).getInventory();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLifecycle().addObserver(new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            public void resume() {
                getInventory().addListener(InventoryActivity.this);
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
            public void pause() {
                getInventory().removeListener(InventoryActivity.this);
            }
        });
    }

    /**
     * The user counts as premium when they hold any subscription among the SKUs that the ad
     * configuration lists as premium.
     */
    public boolean isPremiumUser() {
        return getInventory().hasAnySubscription(getAdConfig().getAllPremiumSkus());
    }

    public interface PremiumStatusListener {
        void onPremiumStatusChanged(boolean premium);
    }

    public void addPremiumListener(PremiumStatusListener premiumStatusListener) {
        this.premiumListeners.add(premiumStatusListener);
    }

    public void removePremiumListener(PremiumStatusListener premiumStatusListener) {
        this.premiumListeners.remove(premiumStatusListener);
    }

    public AdConfig getAdConfig() {
        return ((AdConfigProvider) getApplication()).getConfig();
    }

    @Override
    public void onItemChanged(ItemType itemType, int id, int count) {
    }

    /**
     * The passed set is not used; isPremiumUser is recomputed from the inventory for each
     * listener.
     */
    @Override
    public void onSubscriptionsChanged(Set<String> subscriptions) {
        for(PremiumStatusListener listener : premiumListeners) {
            listener.onPremiumStatusChanged(isPremiumUser());
        }
    }
}
