/*
 * Hosts ads in an activity: onCreate builds one provider per ad type from the application's
 * factory map, and the lifecycle methods then drive those providers (preload on start, initialize
 * on resume, hide on stop, release on destroy). Each ad request goes through showAd. It checks
 * per-key roll counts kept in default shared preferences, a configured cooldown and a delay since
 * first start, then lets the config roll an ad type through a filter that weighs premium status
 * and third-party flags. Banners go into a container picked by a split-test variant. They are
 * refreshed a minute after resume, on config reload, on subscription changes and on a CreateAd
 * broadcast. A rating dialog is also offered, and its feedback is logged as an analytics event.
 */
package fi.jalriria.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonPrimitive;

import fi.jalriria.adapters.AdProvider;
import fi.jalriria.adapters.AdProviderFactory;
import fi.jalriria.adapters.AdProviderRegistry;
import fi.jalriria.adapters.ContainerHolder;
import fi.jalriria.adconfig.AdConfig;
import fi.jalriria.adconfig.AdConfigListener;
import fi.jalriria.adconfig.AdConfigUpdateWorker;
import fi.jalriria.billing.Inventory;
import fi.jalriria.billing.ItemType;
import fi.jalriria.f.CoinActivity;
import fi.jalriria.intents.IntentFactoryHolder;
import fi.jalriria.play_iap.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AdActivity extends CoinActivity implements AdProviderRegistry, ContainerHolder {

    /**
     * Maps each ad type to the provider built for this activity in onCreate; filled once there and
     * cleared in onDestroy after every provider is released.
     */
    protected Map<AdConfig.AdType, AdProvider> adsByType;
    private SharedPreferences prefs;
    /**
     * Resource id names of the two banner containers; the order matters because getContainer
     * indexes into it with the split-test variant.
     */
    private static final String[] bannerWrapperIds = {
        "top_banner_ad_wrapper",
        "banner_ad_wrapper"
    };
    /**
     * Posted by the lifecycle observer on each resume and removed on pause, so the refresh runs
     * only if the activity stays resumed for a full minute, and once per resume.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshBanner();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The observer captures this one handler, so the same instance posts and removes
        // refreshRunnable; it uses the main looper because onCreate runs on the main thread.
        final Handler handler = new Handler();
        getLifecycle().addObserver(
                new LifecycleObserver() {
                    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
                    public void resume() {
                        handler.postDelayed(refreshRunnable, DateUtils.MINUTE_IN_MILLIS);
                    }

                    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                    public void pause() {
                        handler.removeCallbacks(refreshRunnable);
                    }
                }
        );
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The launcher icon is shown only when there is no up button; subclasses choose
            // through showUpButton.
            actionBar.setDisplayShowHomeEnabled(! showUpButton());
            actionBar.setDisplayHomeAsUpEnabled(showUpButton());
            actionBar.setIcon(R.mipmap.ic_launcher);
        }
        // Each activity gets its own providers from the shared factories, and prepare links a
        // provider to this activity and its factory before any preload or show.
        adsByType = new HashMap<>();
        for (Map.Entry<AdConfig.AdType, AdProviderFactory> adEntry: getAdApp().getAdMap().entrySet()) {
            AdProviderFactory factory = adEntry.getValue();
            AdProvider provider = factory.createProvider();
            provider.prepare(this, factory);
            adsByType.put(adEntry.getKey(), provider);
        }
        // Queues a config update when more than an hour separates now from the last update in
        // either direction, or when the installed version code differs from the one stored then.
        // Example: last update 10:00, now 11:05 gives 65 minutes > 60, so the worker is enqueued
        // and both values are stored.
        long updateMs = prefs.getLong("LAST_AD_UPDATE_MS", 0);
        int versionCode = 0;
        try {
            PackageInfo packageInfo = this.getPackageManager().getPackageInfo(
                    this.getApplicationContext().getPackageName(),
                    0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the version code stays 0 and is compared and stored as
            // 0.
            e.printStackTrace();
        }
        long now = System.currentTimeMillis();
        if (Math.abs(now - updateMs) > DateUtils.HOUR_IN_MILLIS
                || versionCode != prefs.getInt("last_update_version_code", 0)) {
            AdConfigUpdateWorker.enqueueUpdate();
            // Both keys are written only when an update is enqueued, so the hour counts from the
            // last enqueue, not the last activity start.
            prefs.edit().putLong("LAST_AD_UPDATE_MS", now).apply();
            prefs.edit().putInt("last_update_version_code", versionCode).apply();
        }
    }

    /**
     * Casts without a check, so the application class must extend AdApplication.
     */
    public AdApplication getAdApp() {
        return (AdApplication) getApplication();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Every provider preloads on each start, paired with hide in onStop.
        for (AdProvider provider: adsByType.values()) {
            provider.preload(this);
        }
    }

    @Override
    protected void onStop() {
        // Providers are hidden before the superclass stop runs.
        for (AdProvider provider: adsByType.values()) {
            provider.hide(this);
        }
        super.onStop();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Added to coinListeners in onResume and removed in onPause, so subscription changes refresh
     * the banner only while resumed.
     */
    private Inventory.InventoryListener inventoryListener = new Inventory.InventoryListener() {
        @Override
        public void onSubscriptionsChanged(final Set<String> subscriptions) {
            // refreshBanner changes views, so the call is moved to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshBanner();
                }
            });

        }

        @Override
        public void onItemChanged(ItemType itemType, int purchaseState, int id) {

        }
    };

    /**
     * Registered with the application while resumed. Each AD_CONFIG reload refreshes this banner
     * and reinitializes every factory.
     */
    private AdConfigListener configListener = new AdConfigListener() {
        @Override
        public void onConfigLoaded(AdConfig config) {
            refreshBanner();
            getAdApp().refreshAll();
        }
    };

    /**
     * Does nothing when the layout has no banner container. Otherwise the old views are cleared
     * before showAd may add a new one, so a refresh that shows no ad leaves the container empty.
     */
    private void refreshBanner() {
        ViewGroup wrapper = getContainer();
        if (wrapper != null) {
            wrapper.removeAllViews();
            showAd(AdConfig.ConfigKey.BANNER, false);
        }
    }

    protected void showAd(AdConfig.ConfigKey key) {
        showAd(key, false);
    }

    /**
     * Each call counts one roll for the key, whether or not an ad shows. An ad is tried only when
     * the cooldown is 0 or at least that many rolls have passed since the last shown roll, and the
     * absolute time since first start exceeds MS_TIL_FIRST_SHOW. Example: cooldown 3 with the last
     * show at roll 5 passes at roll 8 (8-5=3), but not at roll 7.
     */
    protected void showAd(AdConfig.ConfigKey key, boolean isForced) {
        AdConfig config = getAdConfig();
        // Check if ad should be shown
        String rollCountKey = key.toString() + "_ROLL";
        int rollCount = prefs.getInt(rollCountKey, 0);

        String cooldownKey = key.toString() + "_LAST_ROLL";
        int cooldown = prefs.getInt(cooldownKey, 0);
        // Both limits are read from the GENERAL section for this key and default to 0 when unset,
        // which turns that check off.
        int adCooldown = config.get(
                new JsonPrimitive(0),
                AdConfig.AdType.GENERAL, AdConfig.ConfigKey.COOLDOWN, key).getAsInt();
        long timeTillFirstRun = config.get(
                new JsonPrimitive(0),
                AdConfig.AdType.GENERAL, AdConfig.ConfigKey.MS_TIL_FIRST_SHOW, key).getAsLong();

        // FIRST_START_TIME_MS is written by the application on its first onCreate.
        long firstRunTime = prefs.getLong("FIRST_START_TIME_MS", 0);
        long timeFromStart = System.currentTimeMillis() - firstRunTime;
        if ((adCooldown == 0 || (rollCount - cooldown) >= adCooldown)
           && Math.abs(timeFromStart) > timeTillFirstRun) {
            AdConfig.AdTypeFilter filter = createRollFilter(isForced);
            AdConfig.AdType result = config.rollAdType(key, isForced, filter);
            // A null result means no type passed the filter, and the cooldown marker then keeps
            // its old roll.
            if (result != null) {
                AdProvider provider = adsByType.get(result);
                provider.show(this, key);
                // Stores this show's roll index as the reference for the next cooldown check.
                prefs.edit().putInt(cooldownKey, rollCount).apply();
            }
        }
        // Keep track of roll count
        prefs.edit().putInt(rollCountKey, rollCount + 1).apply();
    }

    /**
     * The config calls this filter per candidate type while rolling. It rejects every type when
     * local_ads_visible is set for a premium user. For premium users it rejects third-party types
     * unless isForced. It also rejects any type with no provider here, or whose provider cannot
     * show the key. Example: premium, local_ads_visible false, third-party, not forced gives
     * (!true || !true || false) = false, so the type is skipped.
     */
    public AdConfig.AdTypeFilter createRollFilter(final boolean isForced) {
        final AdConfig config = getAdConfig();
        return new AdConfig.AdTypeFilter() {
            @Override
            public boolean matches(AdConfig.AdType type, AdConfig.ConfigKey key) {
                // Check if ad type is third party
                boolean adIsThirdParty = config.get(
                        new JsonPrimitive(false),
                        type, AdConfig.ConfigKey.IS_THIRD_PARTY).getAsBoolean();

                // Check if user has removed the ads
                boolean removeAds = isPremiumUser();
                boolean hidePublicAds = prefs.getBoolean("local_ads_visible", false)
                        && removeAds;

                AdProvider provider = adsByType.get(type);

                return !hidePublicAds
                        && (!adIsThirdParty || !removeAds || isForced)
                        && provider != null && provider.canShow(AdActivity.this, key);
            }
        };
    }

    /**
     * Looks up a resource by name in the app's own package; getIdentifier returns 0 when no such
     * resource exists.
     */
    public static int getResourceId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type,
                context.getApplicationContext().getPackageName());
    }

    @Override
    protected void onDestroy() {
        // Providers are released before the map is cleared, so each gets its release call.
        for (AdProvider provider: adsByType.values()) {
            provider.release();
        }
        adsByType.clear();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FirebaseAnalytics.getInstance(this);
        // The config listener, coin listener and receiver registered here are all removed in
        // onPause, which keeps registration balanced across each resume and pause.
        getAdApp().setListener(configListener);
        for (AdProvider provider: adsByType.values()) {
            // Providers are initialized on every resume, before the interstitial and banner below
            // are requested.
            provider.initialize(this);
        }

        // Subclasses return false from shouldRefreshOnResume to skip the interstitial roll and
        // banner refresh on resume.
        if (shouldRefreshOnResume()) {
            showInterstitial();
            refreshBanner();
        }

        coinListeners.add(inventoryListener);
        registerReceiver(adReceiver, new IntentFilter("fi.jalriria.ads.CreateAd"));
    }

    @Override
    protected void onPause() {
        // Removes exactly what onResume registered; the pairing matters because unregisterReceiver
        // throws for a receiver that is not registered.
        coinListeners.remove(inventoryListener);
        getAdApp().removeListener(configListener);
        unregisterReceiver(adReceiver);
        super.onPause();
    }

    /**
     * Handles the "fi.jalriria.ads.CreateAd" broadcast with "ad_type" and "key" extras. It shows
     * through the named provider directly, bypassing cooldown, first-show delay and the roll
     * filter. An unknown key does nothing. For BANNER the container is cleared even when the type
     * is unknown or has no provider.
     */
    private BroadcastReceiver adReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // fromName gives null for unknown names; a null type still lets a BANNER key clear the
            // container.
            AdConfig.AdType type = AdConfig.AdType.fromName(intent.getStringExtra("ad_type"));
            AdConfig.ConfigKey key = AdConfig.ConfigKey.fromName(intent.getStringExtra("key"));
            if (key != null) {
                if (key == AdConfig.ConfigKey.BANNER) {
                    ViewGroup wrapper = getContainer();
                    if (wrapper != null) {
                        wrapper.removeAllViews();
                    }
                }
                if (type != null) {
                    AdProvider provider = adsByType.get(type);
                    if (provider != null) {
                        provider.show(AdActivity.this, key);
                    }
                }
            }
        }
    };

    private void showInterstitial() {
        showAd(AdConfig.ConfigKey.INTERSTITIAL);
    }

    /**
     * Reads PRICES_ENABLED from the GENERAL section, false when unset.
     */
    public boolean arePricesEnabled() {
        return getAdConfig().get(
                new JsonPrimitive(false),
                AdConfig.AdType.GENERAL, AdConfig.ConfigKey.PRICES_ENABLED).getAsBoolean();
    }

    /**
     * An entry is null when the current layout has no view with that id.
     */
    private ViewGroup[] getBannerWrappers() {
        return new ViewGroup[] {
                findViewById(getViewId(bannerWrapperIds[0])),
                findViewById(getViewId(bannerWrapperIds[1]))};
    }

    /**
     * True only when both wrappers exist in the layout.
     */
    public boolean hasBannerWrappers() {
        return !Arrays.asList(getBannerWrappers()).contains(null);
    }

    /**
     * With both wrappers present, the BANNER_POSITION split-test variant picks one, index 0 being
     * top_banner_ad_wrapper. Otherwise it falls back to banner_ad_wrapper, which may be null.
     */
    @Override
    public ViewGroup getContainer() {
        if (hasBannerWrappers()) {
            int variant = getAdApp().getSplitTestVariant().getVariant("BANNER_POSITION", 2);
            return getBannerWrappers()[variant];
        } else {
            return findViewById(getViewId("banner_ad_wrapper"));
        }
    }

    private int getViewId(String bannerWrapperId) {
        return getResourceId(this, bannerWrapperId, "id");
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation acts as back, and returning true marks the event handled.
        onBackPressed();
        return true;
    }

    /**
     * Configures a rating dialog with a 3.0 threshold and a store link tagged rate-dialog. Its
     * feedback form sends submitted text to sendFeedback and thanks the user with a toast.
     */
    public void showRateDialog(boolean isPositive) {
        try {
            RatingDialog.Builder rateDialog = new RatingDialog.Builder(this)
                    .threshold(3.0F);
            if (!isPositive) {
                rateDialog = rateDialog.session(4);
            }
            // RatingDialog.show() itself shows only when the session count is reached.
            {
                rateDialog.session(1)
                        .icon(getPackageManager().getApplicationIcon(
                                getApplicationContext().getPackageName()))
                        .title(getString(R.string.rete_dialog_title))
                        .titleTextColor(R.color.black)
                        .positiveButtonText(getString(R.string.not_now))
                        .negativeButtonText(getString(R.string.never))
                        .positiveButtonTextColor(R.color.colorAccent)
                        .negativeButtonTextColor(R.color.colorAccent)
                        .formTitle(getString(R.string.submit_feedback))
                        .formHint(getString(R.string.tell_us_where_we_can_improve))
                        .formSubmitText(getString(R.string.submit))
                        .formCancelText(getString(R.string.cancel))
                        .ratingBarColor(R.color.yellow)
                        .playstoreUrl(IntentFactoryHolder.getInstance()
                                .createStoreLink(getApplicationContext().getPackageName(), "app", null, null, "rate-dialog", null))
                        .onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
                            @Override
                            public void onFormSubmitted(String feedback) {
                                sendFeedback(feedback);
                                Toast.makeText(AdActivity.this,
                                        R.string.thanks_for_feedback, Toast.LENGTH_LONG).show();
                            }
                        });
                rateDialog.build().show();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the text as a feedback_event analytics event under the feedback parameter.
     */
    private void sendFeedback(String feedback) {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("feedback", feedback);
        analytics.logEvent("feedback_event", bundle);
    }

    @Override
    public AdProvider getProvider(AdConfig.AdType type) {
        return adsByType.get(type);
    }

    @Override
    public List<AdProvider> getProviders(ProviderFilter filter) {
        List<AdProvider> result = new ArrayList<>();
        for (Map.Entry<AdConfig.AdType, AdProvider> entry: adsByType.entrySet()) {
            // A null filter accepts every provider; the order follows HashMap iteration and is not
            // defined.
            if (filter != null && !filter.accepts(entry.getKey(), entry.getValue())) {
                continue;
            }
            result.add(entry.getValue());
        }
        return result;
    }

    /**
     * Subclasses override this to show the up arrow in place of the icon.
     */
    public boolean showUpButton() {
        return false;
    }

    public boolean shouldRefreshOnResume() {
        return true;
    }
}
