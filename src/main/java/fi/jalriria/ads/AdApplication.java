/*
 * Owns the app-wide ad state. On create it records the first start time, builds the provider
 * factories through the subclass, initializes each once, then watches default shared preferences.
 * When AD_CONFIG changes, the config is reloaded and every registered listener is notified, which
 * is how resumed activities get new settings. The config and the split-test variant are created on
 * first request, and activities build their own providers from the factory map.
 */
package fi.jalriria.ads;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import fi.jalriria.adapters.AdProviderFactory;
import fi.jalriria.adapters.ProviderFactoryLookup;
import fi.jalriria.adconfig.AdConfig;
import fi.jalriria.adconfig.AdConfigListener;
import fi.jalriria.adconfig.AdConfigProvider;
import fi.jalriria.base.BaseApplication;
import fi.jalriria.splittest.SplitTestVariant;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class AdApplication extends BaseApplication implements ProviderFactoryLookup, AdConfigProvider {
    private Map<AdConfig.AdType, AdProviderFactory> factories;
    /**
     * Types whose factory has gone through initAd; refreshAll ignores it and reinitializes all
     * factories.
     */
    private List<AdConfig.AdType> initializedTypes;
    private SharedPreferences prefs;
    private AdConfig adConfig;
    private List<AdConfigListener> listeners;
    private SplitTestVariant splitTestVariant;
    /**
     * Kept in a field because SharedPreferences holds change listeners weakly, so an unreferenced
     * instance could be collected.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Only AD_CONFIG triggers a reload, and the cached config is replaced before listeners
            // are told.
            if (key.equals("AD_CONFIG")) {
                Log.d("AdApplication", key + " updated to " + sharedPreferences.getString(key, null));
                adConfig = AdConfig.load(AdApplication.this);
                for (AdConfigListener listener: listeners) {
                    listener.onConfigLoaded(adConfig);
                }
            }
        }
    };

    @Override
    public AdConfig getConfig() {
        // Loaded on the first call if no change event has loaded it yet.
        if (adConfig == null) {
            adConfig = AdConfig.load(this);
        }
        return adConfig;
    }

    @Override
    public void setListener(AdConfigListener listener) {
        // Duplicates are not checked, so a listener added twice is notified twice until removed
        // twice.
        listeners.add(listener);
    }

    public void removeListener(AdConfigListener listener) {
        listeners.remove(listener);
    }

    public SplitTestVariant getSplitTestVariant() {
        if (splitTestVariant == null) {
            splitTestVariant =  new SplitTestVariant(this);
        }
        return splitTestVariant;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initializedTypes = new ArrayList<>();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Written only once, so showAd's first-show delay is measured from the first launch.
        if (! prefs.contains("FIRST_START_TIME_MS")) {
            prefs.edit().putLong("FIRST_START_TIME_MS", System.currentTimeMillis()).apply();
        }
        // Listeners and factories exist before the preference listener is registered, so a change
        // event always finds them set.
        listeners = new ArrayList<>();
        factories = createAdInstances();
        for (Map.Entry<AdConfig.AdType, AdProviderFactory> adEntry: factories.entrySet()) {
            initAd(adEntry.getKey(), adEntry.getValue());
        }
        prefs.registerOnSharedPreferenceChangeListener(prefsListener);
    }

    /**
     * Create map of ad provider factories
     */
    public abstract Map<AdConfig.AdType, AdProviderFactory> createAdInstances();

    /**
     * Initializes each factory at most once, and initializedTypes records which are done.
     */
    private void initAd(AdConfig.AdType adType, AdProviderFactory factory) {
        if (!initializedTypes.contains(adType)) {
            factory.initialize(this);
            initializedTypes.add(adType);
        }
    }

    @Override
    public  AdProviderFactory getFactory(AdConfig.AdType adType) {
        AdProviderFactory factory = factories.get(adType);
        if (factory != null) initAd(adType, factory);
        return factory;
    }

    public Map<AdConfig.AdType, AdProviderFactory> getAdMap() {
        return factories;
    }

    /**
     * Runs initialize on every factory again, regardless of initializedTypes.
     */
    public void refreshAll() {
        for (AdProviderFactory factory: factories.values()) {
            factory.initialize(this);
        }
    }


}
