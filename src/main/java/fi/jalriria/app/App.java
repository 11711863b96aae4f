package fi.jalriria.app;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.squareup.picasso.PicassoProvider;

import fi.jalriria.adapters.AdProviderFactory;
import fi.jalriria.adconfig.AdConfig;
import fi.jalriria.ads.AdApplication;
import fi.jalriria.appmodule.ModuleRunner;
import fi.jalriria.billing.Inventory;
import fi.jalriria.billing.InventoryProvider;
import fi.jalriria.datastore.DataStoreProvider;
import fi.jalriria.play_iap.GooglePlayShopIAPInterface;
import fi.jalriria.providermaps.ProviderMapHolder;
import fi.jalriria.store.Store;

import io.requery.sql.EntityDataStore;

import java.util.Map;

/**
 * The concrete application: opens the database (modules applied), creates the wallet and the
 * store, then lets AdApplication build the ad providers over that wallet.
 */
public class App extends AdApplication implements InventoryProvider, DataStoreProvider {
    private EntityDataStore<Object> dataStore;
    private Inventory inventory;
    private Store store;

    @Override
    public void onCreate() {
        // No manifest merger, so WorkManager's own start-up provider is absent.
        if (!WorkManager.isInitialized()) {
            WorkManager.initialize(this, new Configuration.Builder().build());
        }
        // The JVM host (Robolectric) does not start the manifest's providers; this is what
        // PicassoProvider.onCreate does on a device (hand Picasso.get() the context).
        new PicassoProvider().attachInfo(this, null);
        dataStore = ModuleRunner.open(this);
        inventory = new Inventory(dataStore);
        store = new GooglePlayShopIAPInterface(this, getConfig().getAllPremiumSkus());
        // createAdInstances, called from here, needs the inventory.
        super.onCreate();
        store.attachInventory(this, inventory);
    }

    @Override
    public Map<AdConfig.AdType, AdProviderFactory> createAdInstances() {
        return ProviderMapHolder.getInstance().createProviderMap(inventory);
    }

    @Override
    public EntityDataStore<Object> getDataStore() {
        return dataStore;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    @Override
    public Store getStore() {
        return store;
    }

    /**
     * The id handed to the billing library as its licence key. The tree holds no Play key, so this
     * is the package name: purchase signatures never verify, which leaves purchases unpaid.
     */
    @Override
    public String getAppId() {
        return getPackageName();
    }
}
