package fi.jalriria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;
import com.tapjoy.TJAdUnitActivity;
import com.tapjoy.TJPlacement;

import fi.jalriria.adconfig.AdConfig;
import fi.jalriria.adconfig.AdConfigUpdateWorker;
import fi.jalriria.ads.AdActivity;
import fi.jalriria.fcm.MyFirebaseMessagingService;
import fi.jalriria.firebase_campaign.InstallWorker;
import fi.jalriria.otherapps.AppsUpdateWorker;
import fi.jalriria.play_iap.PurchaseRewardedOfferFallbackProxyActivity;
import fi.jalriria.play_iap.R;
import fi.jalriria.play_iap.SubscribeActivity;
import fi.jalriria.sharelocal.ShareActivityForRewardActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;


/** The ads and engagement jobs run from the launcher against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AdsRun {

    @BeforeClass
    public static void pointTheAppAtTheStandIn() throws Exception {
        Launcher.pointAtStandIn();
    }

    private static App app() {
        return (App) RuntimeEnvironment.getApplication();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    private static int coins() {
        return app().getInventory().getGenericCount();
    }

    /** The system meets the network constraint of a worker's waiting work; WorkManager then runs it. */
    private static int runWaiting(Class<?> worker) throws Exception {
        int ran = 0;
        for (WorkInfo info : WorkManager.getInstance(app()).getWorkInfosByTag(worker.getName()).get()) {
            if (info.getState() == WorkInfo.State.ENQUEUED) {
                WorkManagerTestInitHelper.getTestDriver(app()).setAllConstraintsMet(info.getId());
                ran++;
            }
        }
        Launcher.idle();
        return ran;
    }

    /** Takes started screens off the queue up to the first of the given class (null when none). */
    private static Intent started(Class<?> cls) {
        for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) return i;
        }
        return null;
    }

    /** The user watches the ad screen an SDK opened and closes it. */
    private static void watch(Intent adScreen) throws Exception {
        ActivityController<? extends Activity> c = Robolectric.buildActivity(
                Class.forName(adScreen.getComponent().getClassName()).asSubclass(Activity.class), adScreen).setup();
        c.get().finish();
        c.pause().stop().destroy();
        Launcher.idle();
    }

    /** Root menu -> shop: the dialog's view. */
    private static View openShop(Activity home) {
        shadowOf(home).clickMenuItem(R.id.shop);
        Launcher.idle();
        return ((DialogFragment) ((AppCompatActivity) home).getSupportFragmentManager().findFragmentByTag("shop-fragment"))
                .getDialog().getWindow().getDecorView();
    }

    /** The clickable banner under root titled so (null when none). */
    private static View banner(View root, String title) {
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View child = ((ViewGroup) root).getChildAt(i);
            TextView name = child.findViewById(R.id.name_text_view);
            View found = name != null && title.equals(name.getText().toString()) && child.hasOnClickListeners() ? child : banner(child, title);
            if (found != null) return found;
        }
        return null;
    }

    private static String title(View banner) {
        TextView name = banner.findViewById(R.id.name_text_view), sale = banner.findViewById(R.id.sale_title_text_view);
        return name != null ? name.getText().toString() : sale != null ? sale.getText().toString() : banner.getClass().getSimpleName();
    }

    /** The launcher enqueues the config refresh; with the network up it stores the stand-in's config, which lookups then read. */
    @Test
    public void configRefresh() throws Exception {
        Launcher.start();
        // The bundled config has no sale on coins_1200; the stand-in's has.
        assertEquals(null, app().getConfig().get(AdConfig.AdType.SALE, AdConfig.ConfigKey.SALES, "coins_1200"));
        int refreshes = runWaiting(AdConfigUpdateWorker.class);
        AdConfig config = app().getConfig();
        Launcher.report("configRefresh", refreshes + " refresh; SALE.SALES=" + config.get(AdConfig.AdType.SALE, AdConfig.ConfigKey.SALES)
                + " premium sku=" + config.getPremiumSkuId());
        assertEquals(1, refreshes);
        assertNotNull(config.get(AdConfig.AdType.SALE, AdConfig.ConfigKey.SALES, "coins_1200"));
    }

    /** Each pack list opened from the launcher rolls a banner into its wrapper and an interstitial (both may roll none). */
    @Test
    public void bannersAndInterstitials() throws Exception {
        Activity home = Launcher.start();
        // Ten minutes have passed since the first start (the interstitial waits five).
        prefs().edit().putLong("FIRST_START_TIME_MS", System.currentTimeMillis() - 600000).apply();
        List<String> banners = new ArrayList<>(), interstitials = new ArrayList<>();
        int wrappers = 0, filled = 0;
        boolean bothWrappers = true; // top and bottom: the BANNER_POSITION split picks one
        for (int i = 0; i < 12; i++) {
            ((ListView) home.findViewById(R.id.home_list)).performItemClick(null, 0, 0);
            AdActivity packs = (AdActivity) Launcher.follow(home);
            ViewGroup wrapper = packs.getContainer();
            wrappers += wrapper != null ? 1 : 0;
            bothWrappers &= packs.hasBannerWrappers();
            filled += wrapper != null && wrapper.getChildCount() > 0 ? 1 : 0;
            banners.add(wrapper == null ? "no wrapper" : packs.getResources().getResourceEntryName(wrapper.getId()) + " "
                    + (wrapper.getChildCount() == 0 ? "empty" : title(wrapper.getChildAt(0))));
            for (Intent ad; (ad = shadowOf(app()).getNextStartedActivity()) != null; ) {
                if (!ad.filterEquals(packs.getIntent())) interstitials.add(String.valueOf(ad.getComponent()));
            }
            if (packs.getSupportFragmentManager().findFragmentByTag("share-intesrtitial-fragment") != null) interstitials.add("promo dialog");
        }
        Launcher.report("bannersAndInterstitials", "banners " + banners + "; interstitials " + interstitials + " in " + prefs().getInt("INTERSTITIAL_ROLL", 0) + " rolls");
        assertTrue(interstitials.size() > 0);
        assertEquals("pack lists with a banner wrapper", 12, wrappers);
        assertTrue(bothWrappers);
        assertTrue(filled > 0);
    }

    /** The shop's reward banners credit a watched video and the Tapjoy offer wall; a cancelled purchase falls back to Tapjoy. */
    @Test
    public void rewardAds() throws Exception {
        Activity home = Launcher.start();
        // What the Tapjoy dashboard gives for these placements (AdMob's console gives 10 by default).
        TJPlacement.setDashboardReward("video", 10);
        TJPlacement.setDashboardReward("offer_wall", 25);
        int start = coins();
        View shop = openShop(home);
        banner(shop, home.getString(R.string.watch_video)).performClick();
        Intent video = shadowOf(app()).getNextStartedActivity(); // AdMob's or Tapjoy's, as the banner rolled
        watch(video);
        int afterVideo = coins();
        banner(shop, home.getString(R.string.show_offers)).performClick();
        watch(started(TJAdUnitActivity.class));
        int afterOffers = coins();

        // A coin pack: the store answers unpaid, so the purchase comes back cancelled.
        ((ViewGroup) shop.findViewById(R.id.items)).getChildAt(0).performClick();
        Activity proxy = Launcher.open(started(PurchaseRewardedOfferFallbackProxyActivity.class));
        Launcher.answer(proxy);
        watch(started(TJAdUnitActivity.class)); // the offer wall the fallback configured
        Intent abandon = shadowOf(proxy).getNextStartedActivityForResult().intent;
        Activity tapjoy = Launcher.open(abandon);
        watch(started(TJAdUnitActivity.class)); // the IAP_ABANDON placement
        Launcher.handBack(proxy, abandon, tapjoy);
        Launcher.report("rewardAds", video.getComponent().getShortClassName() + ": coins " + start + " -> " + afterVideo + "; offer wall -> "
                + afterOffers + "; fallback " + abandon.getExtras() + " finished=" + tapjoy.isFinishing() + ", proxy finished=" + proxy.isFinishing());
        assertEquals(start + 10, afterVideo);
        assertEquals(afterVideo + 25, afterOffers);
        assertTrue(tapjoy.isFinishing() && proxy.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(proxy).getResultCode());
    }

    /** The shop's premium promo and sale banner; the promo dialog and the sale banner ad. */
    @Test
    public void promos() throws Exception {
        Activity home = Launcher.start();
        runWaiting(AdConfigUpdateWorker.class); // the refreshed config brings the current sale
        View shop = openShop(home);
        View promo = banner(shop, home.getString(R.string.go_premium_and_remove_ads)), sale = shop.findViewById(R.id.sale_wrapper);
        promo.performClick();
        Intent premium = started(SubscribeActivity.class);
        // An ad request broadcast (the app's own "fi.jalriria.ads.CreateAd", sent from outside) for the promo dialog.
        home.sendBroadcast(new Intent("fi.jalriria.ads.CreateAd").putExtra("ad_type", "SUBSCRIBE").putExtra("key", "INTERSTITIAL"));
        Launcher.idle();
        Dialog dialog = ((DialogFragment) ((AppCompatActivity) home).getSupportFragmentManager()
                .findFragmentByTag("share-intesrtitial-fragment")).getDialog();
        String dialogText = ((TextView) dialog.findViewById(R.id.name_text_view)).getText().toString();
        dialog.findViewById(R.id.action_button).performClick();
        Launcher.idle();
        Intent fromDialog = started(SubscribeActivity.class);
        home.sendBroadcast(new Intent("fi.jalriria.ads.CreateAd").putExtra("ad_type", "SALE_AD").putExtra("key", "BANNER"));
        Launcher.idle();
        View saleAd = ((AdActivity) home).getContainer().getChildAt(0);
        Launcher.report("promos", "shop promo '" + title(promo) + "' -> " + premium.getComponent().getShortClassName() + "; shop sale '"
                + title(sale) + "'; dialog '" + dialogText + "' -> " + fromDialog.getComponent().getShortClassName() + "; sale ad '" + title(saleAd) + "'");
        assertEquals(View.VISIBLE, sale.getVisibility());
        assertEquals(title(sale), title(saleAd));
    }

    /** The shop's share banner: a completed share credits the configured coins. */
    @Test
    public void shareForCoins() throws Exception {
        Activity home = Launcher.start();
        int before = coins();
        banner(openShop(home), home.getString(R.string.share_the_fun)).performClick();
        Activity share = Launcher.open(started(ShareActivityForRewardActivity.class));
        // The user picks an app in the chooser and shares.
        Intent chooser = shadowOf(share).getNextStartedActivityForResult().intent;
        shadowOf(share).receiveResult(chooser, Activity.RESULT_OK, null);
        Launcher.idle();
        Launcher.report("shareForCoins", "shared '" + ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                + "': coins " + before + " -> " + coins());
        assertEquals(before + 5, coins());
        assertTrue(share.isFinishing());
    }

    /** Root menu -> other apps (list refreshed from the stand-in); installing a listed app rewards it. */
    @Test
    public void otherApps() throws Exception {
        Activity home = Launcher.start();
        int refreshed = runWaiting(AppsUpdateWorker.class);
        shadowOf(home).clickMenuItem(R.id.otherApps);
        Activity list = Launcher.follow(home);
        banner(list.getWindow().getDecorView(), "Skins for Block Games").performClick();
        Intent store = shadowOf(app()).getNextStartedActivity();
        int before = coins();
        // The user installs it from the store, then opens a pack list (an ad screen).
        PackageInfo installed = new PackageInfo();
        installed.packageName = "fi.jalriria.skins";
        shadowOf(app().getPackageManager()).installPackage(installed);
        ((ListView) home.findViewById(R.id.home_list)).performItemClick(null, 0, 0);
        Launcher.follow(home);
        Launcher.report("otherApps", refreshed + " list refresh; tap -> " + store.getData() + "; coins " + before + " -> " + coins());
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(before + 20, coins());
    }

    /** Topics and channel at start; a push message becomes a notification; a new token reaches the stand-in backend. */
    @Test
    public void push() throws Exception {
        Launcher.start();
        // FirebaseMessaging queues the start's topic subscriptions (this host has no Play services to sync them).
        String topics = null;
        for (int i = 0; i < 40 && topics == null; i++) {
            Launcher.idle();
            topics = FirebaseApp.getInstance().getApplicationContext().getSharedPreferences("com.google.android.gms.appid", 0)
                    .getString("topic_operation_queue", null);
        }
        // FCM delivers a message and a new token to the service the manifest declares for MESSAGING_EVENT.
        assertEquals(MyFirebaseMessagingService.class.getName(), app().getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app().getPackageName()), 0).get(0).serviceInfo.name);
        Bundle payload = new Bundle();
        payload.putString("gcm.n.e", "1");
        payload.putString("gcm.n.body", "New packs this week");
        MyFirebaseMessagingService fcm = Robolectric.setupService(MyFirebaseMessagingService.class);
        fcm.onMessageReceived(new RemoteMessage(payload));
        fcm.onNewToken("token-run");
        NotificationManager nm = app().getSystemService(NotificationManager.class);
        String channel = app().getString(R.string.default_notification_channel_id);
        Properties tokens = Launcher.server.getTokens();
        Launcher.report("push", "channel " + nm.getNotificationChannel(channel).getId() + "; topic queue " + topics + "; notification '"
                + shadowOf(nm).getAllNotifications().get(0).extras.getString("android.text") + "'; tokens " + tokens);
        assertTrue(topics.contains("S!news,"));
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        assertEquals("token-run", tokens.getProperty(app().getPackageName()));
    }

    /** The consent dialog at start-up (EU answer from the stand-in); agreeing stores the consent. */
    @Test
    public void consent() throws Exception {
        Activity home = Launcher.start();
        DialogFragment consent = (DialogFragment) ((AppCompatActivity) home).getSupportFragmentManager().findFragmentByTag("consent-dialog");
        ((AlertDialog) consent.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Launcher.idle();
        Launcher.report("consent", "is_eu=" + prefs().getBoolean("is_eu", false) + " accepted=" + prefs().getBoolean("EULA_ACCEPTED_KEY", false));
        assertTrue(prefs().getBoolean("EULA_ACCEPTED_KEY", false));
    }

    /** The store's install referrer broadcast is reported to the stand-in backend once the network is up. */
    @Test
    public void installReferrer() throws Exception {
        Launcher.start();
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app().getPackageName())
                .putExtra("referrer", "utm_source%3Drun%26utm_medium%3Dlauncher%26utm_campaign%3Dinstall-referrer");
        // The system hands the store's broadcast to the receiver the manifest declares for it.
        List<ResolveInfo> receivers = app().getPackageManager().queryBroadcastReceivers(referrer, 0);
        for (ResolveInfo r : receivers) {
            ((BroadcastReceiver) Class.forName(r.activityInfo.name).getConstructor().newInstance()).onReceive(app(), referrer);
        }
        int ran = runWaiting(InstallWorker.class);
        List<Map<String, String>> reports = Launcher.server.getInstallReports();
        Launcher.report("installReferrer", receivers.get(0).activityInfo.name + " -> " + ran + " report; stored " + reports.get(reports.size() - 1));
        assertEquals("install-referrer", reports.get(reports.size() - 1).get("utm_campaign"));
    }

    /** Root menu -> rate dialog; a low rating opens the feedback form, which is sent and thanked for. */
    @Test
    public void rateDialog() throws Exception {
        Activity home = Launcher.start();
        shadowOf(home).clickMenuItem(R.id.rate);
        Launcher.idle();
        RatingDialog rating = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof RatingDialog) rating = (RatingDialog) d;
        rating.getRatingBarView().setRating(2);
        ((EditText) rating.findViewById(home.getResources().getIdentifier("dialog_rating_feedback", "id", home.getPackageName())))
                .setText("More maps please");
        rating.getFormSumbitTextView().performClick();
        Launcher.idle();
        Launcher.report("rateDialog", "'" + rating.getTitleTextView().getText() + "' 2 stars -> feedback -> toast '" + ShadowToast.getTextOfLatestToast() + "'");
        assertEquals(home.getString(R.string.thanks_for_feedback), ShadowToast.getTextOfLatestToast());
    }
}
