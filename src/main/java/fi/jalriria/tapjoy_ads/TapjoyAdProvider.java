/*
 * Sets up the Tapjoy SDK from the app's ad config and shows Tapjoy placements by config key.
 * initialize must run first: it builds the placement manager, registers a Firebase-logging
 * currency listener, queues connect listeners and starts Tapjoy.connect. Placements are requested
 * once the connection succeeds, or right away if Tapjoy is already connected when they are added.
 * showPlacement and showPlacementContent wait briefly for a connection or for content, giving up
 * after 1000 ms, before calling the placement's show. TapjoyAdapter instances made by
 * createProvider reach back into this object for readiness checks, showing and the inventory.
 */
package fi.jalriria.tapjoy_ads;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.Tapjoy;

import fi.jalriria.ads.AdApplication;
import fi.jalriria.adapters.AdProvider;
import fi.jalriria.adapters.AdProviderFactory;
import fi.jalriria.adconfig.AdConfig;
import fi.jalriria.adconfig.AdConfigProvider;
import fi.jalriria.billing.Inventory;

import java.util.Hashtable;

/**
 * Class to wrap Tapjoy for easy initialisation and loading ads
 */
public class TapjoyAdProvider implements AdProviderFactory
{
    /**
     * Null until initialize runs with an AdApplication. getPlacement checks this and returns null
     * before then.
     */
    private TapjoyPlacementManager placementManager;

    private TapjoyEarnedCurrencyListeners currencyListener;

    /**
     * A single listener list passed to Tapjoy.connect. It is filled during initialize and later by
     * showPlacement, which adds and removes one-shot listeners.
     */
    private TapjoyConnectListeners connectListeners = new TapjoyConnectListeners();

    private Context appContext;

    private Inventory inventory;
    private AdApplication adsApplication;

    public TapjoyAdProvider(Inventory inventory) {
        this.inventory = inventory;
    }

    @Override
    public void initialize(final Application application)
    {
        // If the application is not an AdApplication, nothing is set up: adsApplication,
        // placementManager and currencyListener stay null.
        if (application instanceof AdApplication) {
            final AdConfig config = (adsApplication = (AdApplication) application).getConfig();
            appContext = application.getApplicationContext();
            // The manager starts with the interstitial and IAP-abandon ids, and these are loaded
            // after a successful connect.
            placementManager = new TapjoyPlacementManager(
                    config.get(AdConfig.AdType.TAPJOY, AdConfig.ConfigKey.INTERSTITIAL, AdConfig.ConfigKey.ID).getAsString(),
                    config.get(AdConfig.AdType.TAPJOY, AdConfig.ConfigKey.IAP_ABANDON, AdConfig.ConfigKey.ID).getAsString());

            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(application);
            currencyListener = new TapjoyEarnedCurrencyListeners(new FirebaseEarnedCurrencyListener(firebaseAnalytics, inventory));

            Tapjoy.setDebugEnabled(false);
            Tapjoy.setGcmSender("YOUR_GCM_SENDER_ID");
            Tapjoy.setEarnedCurrencyListener(currencyListener);

            // Add listener to be used with callbacks when the Tapjoy Connect call succeeds or fails.
            connectListeners.addListener(new TapjoyConnectListener(firebaseAnalytics, inventory));

            // Added after the analytics listener, so on connect success every placement id known
            // at that moment is requested.
            connectListeners.addListener(new TJConnectListener() {
                @Override
                public void onConnectSuccess() {
                    placementManager.loadAllPlacements(FirebaseAnalytics.getInstance(application));
                }

                @Override
                public void onConnectFailure()  { }
            });

            Tapjoy.connect(application, config.get(AdConfig.AdType.TAPJOY, AdConfig.ConfigKey.SDK_ID).getAsString(), new Hashtable<String, String>(), connectListeners);

            // Ids already in the manager are skipped, so with distinct ids only the offer-wall and
            // video ids are appended, giving four. If Tapjoy is already connected at this point,
            // those new ids are requested immediately.
            placementManager.addPlacements(
                    FirebaseAnalytics.getInstance(application),
                    config.get(AdConfig.AdType.TAPJOY, AdConfig.ConfigKey.INTERSTITIAL, AdConfig.ConfigKey.ID).getAsString(),
                    config.get(AdConfig.AdType.TAPJOY, AdConfig.ConfigKey.IAP_ABANDON, AdConfig.ConfigKey.ID).getAsString(),
                    config.get(AdConfig.AdType.TAPJOY, AdConfig.ConfigKey.OFFER_WALL, AdConfig.ConfigKey.ID).getAsString(),
                    config.get(AdConfig.AdType.TAPJOY, AdConfig.ConfigKey.VIDEO, AdConfig.ConfigKey.ID).getAsString()
            );
        }
    }

    @Override
    public AdProvider createProvider() {
        return new TapjoyAdapter();
    }

    @Override
    public void configure(Application application, AdConfig.ConfigKey key)
    {
        // Reads the placement name for this ad type under the TAPJOY section. When the config has
        // no entry, nothing is shown.
        final JsonElement placementId = ((AdConfigProvider) application).getConfig().get(AdConfig.AdType.TAPJOY, key, AdConfig.ConfigKey.ID);
        final String placementName = placementId != null ? placementId.getAsString() : null;
        if (placementName != null) {
            showPlacement(placementName);
        }
    }


    /**
     * Shows the placement now if connected. Otherwise it waits for the next connect success or
     * failure, removes its own listener and shows only if a success came within 1000 ms. For
     * example, a connect after 1200 ms shows nothing.
     */
    public void showPlacement(String placementName)
    {
        if (Tapjoy.isConnected()) {
            showPlacementContent(placementName);
        } else {
            // The start time is taken when showPlacement is called, so the 1000 ms window covers
            // the wait for the connection.
            final long startTime = SystemClock.elapsedRealtime();
            TJConnectListener listener = new TJConnectListener() {
                @Override
                public void onConnectSuccess()
                {
                    // Each waiting listener removes itself on its first success or failure, so it
                    // acts at most once.
                    getConnectListeners().removeListener(this);
                    // If the call has completed within a reasonable bounds, show the content
                    if ((SystemClock.elapsedRealtime() - startTime) < 1000) {
                        showPlacementContent(placementName);
                    }
                }
                @Override
                public void onConnectFailure()
                {
                    getConnectListeners().removeListener(this);
                }
            };
            getConnectListeners().addListener(listener);
        }
    }

    private void showPlacementContent(final String placementName)
    {
        TapjoyPlacementHolder placement = getPlacement(placementName);
        if (placement != null) {
            // When content is not ready yet, a listener waits for it and shows the content only if
            // it arrives within 1000 ms of this call. That listener stays registered on the
            // placement afterwards.
            if (!placement.isReady()) {
                final long startTime = SystemClock.elapsedRealtime();
                placement.addListener(new EmptyPlacementListener() {
                    @Override
                    public void onContentReady(TJPlacement placement) {
                        super.onContentReady(placement);
                        if ((SystemClock.elapsedRealtime() - startTime) < 1000) {
                            placement.showContent();
                        }
                    }
                });
            } else {
                // Content is already loaded, so it is shown at once. An unknown placement name
                // shows nothing.
                placement.show();
            }
        }
    }

    public boolean isAdReady(AdConfig.ConfigKey key)
    {
        // Resolves the placement id for the key under the TAPJOY section, passing a JsonPrimitive
        // ahead of the path in this config lookup, then checks whether that placement has loaded
        // content. Requires a prior initialize with an AdApplication, since adsApplication is read
        // here.
        return isPlacementReady(
                adsApplication.getConfig().get(new JsonPrimitive(""), AdConfig.AdType.TAPJOY, key, AdConfig.ConfigKey.ID).getAsString()
        );
    }

    public boolean isPlacementReady(String placement)
    {
        TapjoyPlacementHolder placementHolder = getPlacement(placement);
        // False for unknown or not-yet-loaded placements as well as for those still fetching
        // content.
        return null != placementHolder && placementHolder.isReady();
    }

    public  TapjoyPlacementHolder getPlacement(String placementName)
    {
        return placementManager != null ? placementManager.getPlacement(placementName) : null;
    }

    public TapjoyConnectListeners getConnectListeners() {
        return connectListeners;
    }

    public Inventory getInventory() {
        return inventory;
    }
}
