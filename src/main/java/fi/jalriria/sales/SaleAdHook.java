package fi.jalriria.sales;

import android.app.Application;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import fi.jalriria.adapters.AdProvider;
import fi.jalriria.adapters.AdProviderFactory;
import fi.jalriria.adconfig.AdConfig;
import fi.jalriria.adconfig.AdConfigProvider;
import fi.jalriria.fcm.NoOpAdProvider;

import java.util.Map;

/**
 * Keeps the app's SalesCache and fills it from the config's SALE.SALES map (sku -> sale, dates as
 * yyyy-MM-dd'T'HH:mm:ss) each time it is initialized, so a refreshed config brings its sales. It
 * shows nothing itself: the sale banner (SALE_AD) and the shop read the cache.
 */
public class SaleAdHook implements AdProviderFactory {
    private SalesCache saleStore;

    @Override
    public void initialize(Application application) {
        if (saleStore == null) {
            saleStore = SalesCache.create(application);
        }
        JsonElement sales = ((AdConfigProvider) application).getConfig().get(AdConfig.AdType.SALE, AdConfig.ConfigKey.SALES);
        if (sales != null && sales.isJsonObject()) {
            Map<String, Sale> newSales = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create()
                    .fromJson(sales, new TypeToken<Map<String, Sale>>(){}.getType());
            saleStore.updateSales(newSales);
            saleStore.save(application);
        }
    }

    @Override
    public void configure(Application application, AdConfig.ConfigKey key) {
    }

    @Override
    public AdProvider createProvider() {
        return new NoOpAdProvider();
    }

    public SalesCache getSaleStore() {
        return saleStore;
    }
}
