/*
 * Keeps sales keyed by SKU in memory, loading them from the JSON string stored under "SALES" in
 * the default shared preferences when it is built, and writing them back there through save.
 * updateSales merges new entries and then tells every registered listener. notifyListenersRefresh
 * tells listeners without changing any data. The lookup methods scan the whole map on each call,
 * so their cost grows with the number of sales.
 */
package fi.jalriria.sales;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SalesCache {
    private List<SalesListener> listeners = new ArrayList<>();
    private Map<String, Sale> sales = new HashMap<>();

    /**
     * The Date pattern has no time-zone field, so the constructor and save must use this same
     * instance for stored dates to read back to the same values.
     */
    private final Gson gson = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            .create();

    public void notifyListenersRefresh() {
        for (SalesListener listener : listeners) {
            listener.onSalesRefresh();
        }
    }

    public void updateSales(Map<String, Sale> newSales) {
        // putAll replaces entries whose SKU already exists and keeps all others, so no sale is
        // ever removed here.
        sales.putAll(newSales);
        for (SalesListener listener : listeners) {
            listener.onSalesUpdated();
        }
    }

    public interface SalesListener {
        void onSalesRefresh();
        void onSalesUpdated();
    }

    public SalesCache(SharedPreferences prefs) {
        // A missing key falls back to "{}", which parses to an empty map, so a first run starts
        // with no sales.
        Map<String, Sale> map = gson.fromJson(prefs.getString("SALES", "{}"), new TypeToken<Map<String, Sale>>(){}.getType());
        sales.putAll(map);
    }

    public void addListener(SalesListener listener) {
        listeners.add(listener);
    }

    public void removeListener(SalesListener listener) {
        listeners.remove(listener);
    }

    /**
     * Returns the first active entry in HashMap iteration order, which is unspecified, so with
     * several active sales any one may come back; returns null when none is active.
     */
    public Map.Entry<String, Sale> findActiveSale(Date now) {
        for (Map.Entry<String, Sale> entry : sales.entrySet()) {
            if (entry.getValue().isActive(now)) {
                return entry;
            }
        }

        return null;
    }

    public static SalesCache create(Context context) {
        return new SalesCache(PreferenceManager.getDefaultSharedPreferences(context));
    }

    /**
     * The map is serialized now, but apply writes it to disk asynchronously.
     */
    public void save(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("SALES", gson.toJson(sales))
                .apply();
    }

    public Map.Entry<String, Sale> findBestSale(Date now) {
        return findBestSaleWithFilter(now, null);
    }

    // Prefers the active sale with the highest percent; without one, the not yet ended sale starting closest to now.
    public Map.Entry<String, Sale> findBestSaleWithFilter(Date now, SaleFilter filter) {
        Map.Entry<String, Sale> bestSale = null;
        for (Map.Entry<String, Sale> entry : sales.entrySet()) {
            Sale sale = entry.getValue();
            // A null filter accepts every sale.
            if (filter != null && !filter.accepts(entry.getKey(), sale)) {
                continue;
            }
            // A tie in percent keeps the earlier entry. For example, with now at 10:00, an
            // upcoming sale starting at 11:00 beats one starting at 12:00 (1 h against 2 h), and
            // any active sale then displaces both.
            if (sale.isActive(now) && (bestSale == null || !bestSale.getValue().isActive(now) || sale.getSalePercent() > bestSale.getValue().getSalePercent())) {
                bestSale = entry;
            } else if (sale.getEndTime().after(now)
                    && (bestSale == null || (!bestSale.getValue().isActive(now) && Math.abs(sale.getStartTime().getTime() - now.getTime()) < Math.abs(bestSale.getValue().getStartTime().getTime() - now.getTime())))) {
                bestSale = entry;
            }
        }

        return bestSale;
    }

    public Sale getSale(String sku) {
        return sales.get(sku);
    }

    public interface SaleFilter {
        boolean accepts(String sku, Sale sale);
    }
}
