/*
 * Gives fragments the inventory, premium status, ad config, database and price setting of the
 * AdActivity they attach to.
 */
package fi.jalriria.ads;

import android.content.Context;

import androidx.fragment.app.Fragment;

import fi.jalriria.adconfig.AdConfig;
import fi.jalriria.billing.Inventory;

import io.requery.sql.EntityDataStore;

public class AdFragment extends Fragment {

    private AdActivity host;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException unless the context is an AdActivity, and every getter below
        // needs onAttach to have run.
        host = ((AdActivity) context);
    }

    public Inventory getAdManager() {
        return host.getInventory();
    }

    public boolean isAdsEnabled() {
        // Returns the host's premium-user flag unchanged.
        return host.isPremiumUser();
    }

    public AdConfig getAdConfig() {
        return host.getAdConfig();
    }

    public EntityDataStore<Object> getDatabase() {
        return host.getDataStore();
    }

    public boolean arePricesEnabled() {
        return host.arePricesEnabled();
    }
}
