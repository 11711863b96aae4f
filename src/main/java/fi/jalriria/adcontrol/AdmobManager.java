package fi.jalriria.adcontrol;

import android.app.Application;
import android.os.SystemClock;

import com.google.android.gms.ads.b_2;
import com.google.android.gms.ads.d_2;
import com.google.android.gms.ads.i;
import com.google.android.gms.ads.j;
import com.google.firebase.analytics.FirebaseAnalytics;

import fi.jalriria.adapters.AdProvider;
import fi.jalriria.adapters.AdProviderFactory;
import fi.jalriria.adconfig.AdConfig;
import fi.jalriria.ads.AdApplication;
import fi.jalriria.billing.InventoryProvider;

/**
 * initialize must have run with an AdApplication first. Otherwise rewardedVideoAd and
 * interstitialAd stay null and every other method here throws NullPointerException.
 */
public class AdmobManager implements AdProviderFactory {
    com.google.android.gms.ads.reward.c rewardedVideoAd;
    private AdApplication application;
    private i interstitialAd;

    public boolean isRewardedVideoReady() {
        return rewardedVideoAd.a();
    }

    public boolean isInterstitialReady() {
        return interstitialAd.a();
    }

    @Override
    public void initialize(Application application) {
        if (!(application instanceof AdApplication))
            return;

        this.application = (AdApplication) application;
        AdConfig config = this.application.getConfig();

        j.a(application, config.get(AdConfig.AdType.ADMOB, AdConfig.ConfigKey.SDK_ID).c());

        rewardedVideoAd =  j.a(application);
        // RewardListener credits coins, so it is attached before the first load.
        rewardedVideoAd.a(new RewardListener());
        loadRewardedVideo();

        interstitialAd = new i(application);
        interstitialAd.a(new AnalyticsAdListener(FirebaseAnalytics.getInstance(application), "interstial"));
        interstitialAd.a(config.get(AdConfig.AdType.ADMOB, AdConfig.ConfigKey.INTERSTITIAL, AdConfig.ConfigKey.ID).c());

        loadInterstitial();
    }

    final void loadRewardedVideo() {
        rewardedVideoAd.a(application.getConfig().get(AdConfig.AdType.ADMOB, AdConfig.ConfigKey.VIDEO, AdConfig.ConfigKey.ID).c(),
                new d_2.a_2().a());
    }

    @Override
    public AdProvider createProvider() {
        return new AdmobAdProvider();
    }

    @Override
    public void configure(Application app, AdConfig.ConfigKey type) {
        if (type == AdConfig.ConfigKey.INTERSTITIAL) {
            showInterstitial();
        } else if (type == AdConfig.ConfigKey.VIDEO) {
            showRewardedVideo();
        }
    }

    /**
     * When nothing is ready, a load starts and the video is shown only if a() fires within 1000 ms
     * of this call. For example, a load finishing after 1200 ms is not shown; it waits for the
     * next call.
     */
    public void showRewardedVideo() {
        if (rewardedVideoAd.a()) {
            rewardedVideoAd.b();
            loadRewardedVideo();
        } else {
            final long startTime = System.currentTimeMillis();
            // Subclassing RewardListener keeps coin crediting for videos shown through this path.
            rewardedVideoAd.a(new RewardListener() {
                // Limits showing to the first a() callback. Otherwise the reload started below
                // would show again when it finishes.
                boolean shown;

                @Override
                public void a() {
                    super.a();
                    if (!shown && System.currentTimeMillis() - startTime < 1000) {
                        rewardedVideoAd.b();
                        loadRewardedVideo();

                    }
                    shown = true;
                }
            });
            loadRewardedVideo();
        }
    }

    public void showInterstitial() {
        final i ad = getInterstitialAd();
        if (ad.a()) {
            ad.c();
            loadInterstitial();
        } else {
            // A new load starts only when ad.b() is false; either way the retry listener is
            // installed.
            if (!ad.b()) {
                loadInterstitial();
            }
            retryLoadInterstitial();
        }
    }

    /**
     * Shows the interstitial only if its a() callback comes within 1000 ms of installing this
     * listener, then starts the next load. Later a() calls do nothing here.
     */
    private void retryLoadInterstitial() {
        final i ad = getInterstitialAd();
        final long startTime = SystemClock.elapsedRealtime();
        ad.a(new b_2() {
            @Override
            public void a() {
                super.a();
                long timePassed = SystemClock.elapsedRealtime() - startTime;
                if (timePassed < 1000) {
                    ad.c();
                    loadInterstitial();
                }
            }
        });
    }

    public i getInterstitialAd() {
        return interstitialAd;
    }

    void loadInterstitial() {
        interstitialAd.a(new d_2.a_2().a());
    }

    public class RewardListener implements com.google.android.gms.ads.reward.d {
        @Override
        public void a(com.google.android.gms.ads.reward.b reward) {
            // Only reward type exactly "Coin" is credited, by reward.b(). The application must
            // implement InventoryProvider or this throws ClassCastException.
            if(reward.a().equals("Coin")){

                ((InventoryProvider)application).getInventory().addCoins(reward.b());
            }
        }

        @Override
        public void a(int i) {

        }

        @Override
        public void a() {

        }

        @Override
        public void b() {

        }

        @Override
        public void c() {

        }

        @Override
        public void d() {

        }

        @Override
        public void e() {

        }

        @Override
        public void f() {

        }
    }
}
