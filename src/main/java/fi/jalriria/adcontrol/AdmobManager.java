/*
 * Holds one rewarded video ad and one interstitial ad for the application, both created and first
 * loaded in initialize. initialize must run before any show or readiness call, since those read
 * the two fields directly. After each successful show the same ad object is reloaded, so the next
 * request can find it ready. When a show is requested and nothing is loaded, a listener is
 * installed that shows the ad only if its load completes within 1000 ms. A load that completes
 * later stays loaded for the next request. RewardListener credits "Coin" rewards to the
 * application's inventory, and createProvider hands out AdmobAdProvider instances that call back
 * into this manager.
 */
package fi.jalriria.adcontrol;

import android.app.Application;
import android.os.SystemClock;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import fi.jalriria.adapters.AdProvider;
import fi.jalriria.adapters.AdProviderFactory;
import fi.jalriria.adconfig.AdConfig;
import fi.jalriria.ads.AdApplication;
import fi.jalriria.billing.InventoryProvider;

public class AdmobManager implements AdProviderFactory {
    /**
     * Package-private; its listener is replaced in showRewardedVideo whenever nothing is loaded.
     */
    RewardedVideoAd rewardedVideoAd;
    private AdApplication application;
    private InterstitialAd interstitialAd;

    /**
     * Throws NullPointerException if called before initialize has set rewardedVideoAd.
     */
    public boolean isRewardedVideoReady() {
        return rewardedVideoAd.isLoaded();
    }

    public boolean isInterstitialReady() {
        return interstitialAd.isLoaded();
    }

    @Override
    public void initialize(Application application) {
        // Any other Application type returns early and leaves all fields null.
        if (!(application instanceof AdApplication))
            return;

        this.application = (AdApplication) application;
        AdConfig config = this.application.getConfig();

        // Initializes the SDK with the ADMOB > SDK_ID value before any ad object is created.
        MobileAds.initialize(application, config.get(AdConfig.AdType.ADMOB, AdConfig.ConfigKey.SDK_ID).getAsString());

        rewardedVideoAd =  MobileAds.getRewardedVideoAdInstance(application);
        // This default listener only credits rewards; it shows nothing on load.
        rewardedVideoAd.setRewardedVideoAdListener(new RewardListener());
        loadRewardedVideo();

        interstitialAd = new InterstitialAd(application);
        // This listener only logs analytics. retryLoadInterstitial later replaces it with a
        // combined listener that still includes analytics.
        interstitialAd.setAdListener(new AnalyticsAdListener(FirebaseAnalytics.getInstance(application), "interstial"));
        interstitialAd.setAdUnitId(config.get(AdConfig.AdType.ADMOB, AdConfig.ConfigKey.INTERSTITIAL, AdConfig.ConfigKey.ID).getAsString());

        loadInterstitial();
    }

    /**
     * Reads the unit id from ADMOB > VIDEO > ID again on each load.
     */
    final void loadRewardedVideo() {
        rewardedVideoAd.loadAd(application.getConfig().get(AdConfig.AdType.ADMOB, AdConfig.ConfigKey.VIDEO, AdConfig.ConfigKey.ID).getAsString(),
                new AdRequest.Builder().build());
    }

    @Override
    public AdProvider createProvider() {
        return new AdmobAdProvider();
    }

    @Override
    public void configure(Application app, AdConfig.ConfigKey type) {
        // configure maps INTERSTITIAL and VIDEO to immediate show attempts; every other type,
        // BANNER included, does nothing.
        if (type == AdConfig.ConfigKey.INTERSTITIAL) {
            showInterstitial();
        } else if (type == AdConfig.ConfigKey.VIDEO) {
            showRewardedVideo();
        }
    }

    /**
     * When nothing is ready, a load starts and the video is shown only if onRewardedVideoAdLoaded fires within 1000 ms
     * of this call. For example, a load finishing after 1200 ms is not shown; it waits for the
     * next call.
     */
    public void showRewardedVideo() {
        if (rewardedVideoAd.isLoaded()) {
            rewardedVideoAd.show();
            // Reloads right after showing, so isLoaded can be true again for the next call.
            loadRewardedVideo();
        } else {
            final long startTime = System.currentTimeMillis();
            // The anonymous subclass does not override onRewarded, so reward crediting from
            // RewardListener still applies.
            rewardedVideoAd.setRewardedVideoAdListener(new RewardListener() {
                // Limits showing to the first onRewardedVideoAdLoaded callback. Otherwise the reload started below
                // would show again when it finishes.
                boolean shown;

                @Override
                public void onRewardedVideoAdLoaded() {
                    super.onRewardedVideoAdLoaded();
                    // shown is set to true even when the load arrived too late. The loaded ad is
                    // then kept for the isLoaded branch of a later call, and this listener never
                    // shows again.
                    if (!shown && System.currentTimeMillis() - startTime < 1000) {
                        rewardedVideoAd.show();
                        loadRewardedVideo();

                    }
                    shown = true;
                }
            });
            // Starts the load whose completion calls the listener just installed.
            loadRewardedVideo();
        }
    }

    public void showInterstitial() {
        final InterstitialAd ad = getInterstitialAd();
        if (ad.isLoaded()) {
            ad.show();
            loadInterstitial();
        } else {
            // A new load starts only when ad.isLoading() is false; either way the retry listener is
            // installed.
            if (!ad.isLoading()) {
                loadInterstitial();
            }
            // Each call installs a new listener with a new start time, replacing any earlier one.
            retryLoadInterstitial();
        }
    }

    /**
     * Shows the interstitial only if its onAdLoaded callback comes within 1000 ms of installing this
     * listener, then starts the next load. Later onAdLoaded calls do nothing here.
     */
    private void retryLoadInterstitial() {
        final InterstitialAd ad = getInterstitialAd();
        final long startTime = SystemClock.elapsedRealtime();
        // Replacing the listener drops the one set in initialize, so a new AnalyticsAdListener is
        // bundled in to keep events logged.
        ad.setAdListener(new MultiAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // elapsedRealtime is monotonic, so wall-clock changes cannot affect this 1000 ms
                // window.
                long timePassed = SystemClock.elapsedRealtime() - startTime;
                if (timePassed < 1000) {
                    ad.show();
                    loadInterstitial();
                }
            }
        }, new AnalyticsAdListener(FirebaseAnalytics.getInstance(application), "interstial")));
    }

    /**
     * Returns the shared field, which is null before initialize.
     */
    public InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    void loadInterstitial() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * An inner class, so onRewarded can reach the enclosing manager's application.
     */
    public class RewardListener implements RewardedVideoAdListener {
        @Override
        public void onRewarded(RewardItem reward) {
            // Only reward type exactly "Coin" is credited, by reward.getAmount(). The application must
            // implement InventoryProvider or this throws ClassCastException.
            if(reward.getType().equals("Coin")){

                ((InventoryProvider)application).getInventory().addCoins(reward.getAmount());
            }
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode) {

        }

        @Override
        public void onRewardedVideoAdLoaded() {

        }

        @Override
        public void onRewardedVideoAdOpened() {

        }

        @Override
        public void onRewardedVideoStarted() {

        }

        @Override
        public void onRewardedVideoAdClosed() {

        }

        @Override
        public void onRewardedVideoAdLeftApplication() {

        }

        @Override
        public void onRewardedVideoCompleted() {

        }
    }
}
