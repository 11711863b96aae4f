package fi.jalriria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import fi.jalriria.adapters.AdProvider;
import fi.jalriria.adapters.AdProviderRegistry;
import fi.jalriria.adconfig.AdConfig;
import fi.jalriria.appdata.InstallEntity;
import fi.jalriria.appdata.PackEntity;
import fi.jalriria.bestmodsforminecraftpe.InstallState;
import fi.jalriria.bestmodsforminecraftpe.PackType;
import fi.jalriria.billing.Inventory;
import fi.jalriria.billing.ItemType;
import fi.jalriria.play_iap.GooglePlayShopIAPInterface;
import fi.jalriria.play_iap.PurchaseRewardedOfferFallbackProxyActivity;
import fi.jalriria.play_iap.R;
import fi.jalriria.shop.CodeRedeemWorker;
import fi.jalriria.shop.ShopDialogFragment;
import fi.jalriria.skincollection.SkinListFragment;
import fi.jalriria.store.CoinPack;
import fi.jalriria.store.Store;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Billing jobs run from the launcher: coins, the store (no Play Store
 * here, so it answers "not available"), the shop and its code redeem, buying with coins, the buy
 * wall and the free-user limits.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingRun {

    @BeforeClass
    public static void pointTheAppAtTheStandIn() throws Exception {
        Launcher.pointAtStandIn();
    }

    private static App app() {
        return (App) RuntimeEnvironment.getApplication();
    }

    /** Root menu → shop. */
    private static ShopDialogFragment openShop(Activity home) {
        assertTrue(shadowOf(home).clickMenuItem(R.id.shop));
        Launcher.idle();
        return (ShopDialogFragment) ((AppCompatActivity) home).getSupportFragmentManager().findFragmentByTag("shop-fragment");
    }

    /** Types a code into the shop's code box and submits it; returns the dialog's content. */
    private static View redeem(ShopDialogFragment shop, String code) throws Exception {
        View dialog = shop.getDialog().findViewById(R.id.scroll_wrapper);
        ((EditText) dialog.findViewById(R.id.input_edit_text)).setText(code);
        dialog.findViewById(R.id.search_icon_image_view).performClick();
        // The redeem waits for a network: the system reports one connected.
        Context context = app();
        for (WorkInfo work : WorkManager.getInstance(context).getWorkInfosByTag(CodeRedeemWorker.class.getName()).get()) {
            if (work.getState() == WorkInfo.State.ENQUEUED) {
                WorkManagerTestInitHelper.getTestDriver(context).setAllConstraintsMet(work.getId());
            }
        }
        Launcher.idle();
        return dialog;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Lays a list out and returns its rows. */
    private static RecyclerView laidOut(RecyclerView rows) throws InterruptedException {
        for (int i = 0; i < 100 && rows.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(20);
            Launcher.idle();
        }
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, 1080, 4000);
        return rows;
    }

    /** Launcher row of a pack type → its pack list → the row titled so; returns the pack list. */
    private static Activity tapPack(Activity home, PackType type, String title) throws Exception {
        ((ListView) home.findViewById(R.id.home_list)).performItemClick(null, type.ordinal(), type.ordinal());
        Activity list = Launcher.follow(home);
        RecyclerView rows = laidOut((RecyclerView) list.findViewById(R.id.pack_recycler_view));
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (text(rows.getChildAt(i), R.id.pack_name_text_view).equals(title)) {
                rows.getChildAt(i).performClick();
                Launcher.idle();
                return list;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** The message of the alert dialog fragment the activity shows. */
    private static String alertMessage(AppCompatActivity activity) {
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("alert-dialog-fragment")).getDialog();
        return text(dialog.getWindow().getDecorView(), android.R.id.message);
    }

    // The wallet: coins arrive, the shop hears of them through its listener, and they persist.
    @Test
    public void wallet() throws Exception {
        Activity home = Launcher.start();
        ShopDialogFragment shop = openShop(home);
        String before = text(shop.getDialog().findViewById(R.id.scroll_wrapper), R.id.coins);
        View dialog = redeem(shop, "FREECOINS");
        int stored = new Inventory(app().getDataStore()).getGenericCount();
        Launcher.report("wallet", "shop coins " + before + " -> " + text(dialog, R.id.coins)
                + ", wallet " + app().getInventory().getGenericCount() + ", re-read from the database " + stored);
        assertEquals("0", before);
        assertEquals("100", text(dialog, R.id.coins));
        assertEquals(100, stored);
    }

    // The store at the app's start: no Play Store here, so billing never connects and no price loads.
    @Test
    public void store() throws Exception {
        Activity home = Launcher.start();
        Store store = app().getStore();
        int loads = WorkManager.getInstance(app()).getWorkInfosByTag("item-load-task").get().size();
        Launcher.report("store", "connected " + store.isConnected() + ", ready " + store.isReady()
                + ", price coins_100 " + store.getPrice(CoinPack.COINS_100.getSku())
                + ", price premium " + store.getPrice(home, "premium_yearly", true)
                + ", item loads queued " + loads + ", started " + Launcher.nextStarted(home));
        assertFalse(store.isConnected());
        assertFalse(store.isReady());
        assertNull(store.getPrice(CoinPack.COINS_100.getSku()));
        assertNull(Launcher.nextStarted(home));
    }

    // Buy coins (shop row) and subscribe (root menu): both answer "not available", cancelled.
    @Test
    public void buyCoinsAndSubscribe() throws Exception {
        Activity home = Launcher.start();
        ShopDialogFragment shop = openShop(home);
        laidOut((RecyclerView) shop.getDialog().findViewById(R.id.items)).getChildAt(0).performClick();
        Activity proxy = Launcher.follow(home);
        Activity purchase = Launcher.answer(proxy);
        String toast = ShadowToast.getTextOfLatestToast();
        // A cancelled purchase may fall back to an offer-wall screen (ads area); it is closed.
        String fallback = proxy.isFinishing() ? "none" : Launcher.answer(proxy).getClass().getSimpleName();
        Launcher.report("buyCoinsAndSubscribe", "coin pack -> " + proxy.getClass().getSimpleName() + " (" + proxy.getIntent().getStringExtra("sku_id")
                + ") -> " + purchase.getClass().getSimpleName() + " result " + shadowOf(purchase).getResultCode()
                + " \"" + toast + "\", fallback " + fallback + " -> proxy result " + shadowOf(proxy).getResultCode() + " finishing " + proxy.isFinishing()
                + ", coins " + app().getInventory().getGenericCount());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(purchase).getResultCode());
        assertTrue(proxy.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(proxy).getResultCode());
        assertEquals(0, app().getInventory().getGenericCount());

        // The coin-pack banner (PURCHASE_PACK) rolls only once the store has its sku's details, which this host's
        // store never has; its view is made here as its roll would make it, and tapped.
        AdProvider coinPack = ((AdProviderRegistry) home).getProvider(AdConfig.AdType.PURCHASE_PACK);
        coinPack.createView(home, new FrameLayout(home), true).performClick();
        Intent banner = shadowOf(home).getNextStartedActivity();
        Launcher.report("buyCoinsAndSubscribe", "coin-pack banner -> " + banner.getComponent().getShortClassName() + " (" + banner.getStringExtra("sku_id") + ")");
        assertEquals(PurchaseRewardedOfferFallbackProxyActivity.class.getName(), banner.getComponent().getClassName());

        shop.dismiss();
        shop.dismiss();
        assertTrue(shadowOf(home).clickMenuItem(R.id.buyPremium));
        Activity subscribe = Launcher.follow(home);
        Launcher.report("buyCoinsAndSubscribe", "buy premium -> " + subscribe.getClass().getSimpleName() + " ("
                + subscribe.getIntent().getStringExtra("sku_id") + ") result " + shadowOf(subscribe).getResultCode()
                + " finishing " + subscribe.isFinishing() + " \"" + ShadowToast.getTextOfLatestToast() + "\"");
        assertEquals("SubscribeActivity", subscribe.getClass().getSimpleName());
        assertTrue(subscribe.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(subscribe).getResultCode());
    }

    // The coin shop from the root menu and a code redeemed once.
    @Test
    public void shopAndRedeem() throws Exception {
        Activity home = Launcher.start();
        ShopDialogFragment shop = openShop(home);
        RecyclerView items = laidOut((RecyclerView) shop.getDialog().findViewById(R.id.items));
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < items.getChildCount(); i++) {
            rows.append(text(items.getChildAt(i), R.id.coin_count_text)).append(" coins \"")
                    .append(text(items.getChildAt(i), R.id.price_text)).append("\" ");
        }
        View dialog = redeem(shop, "FREECOINS");
        String first = text(dialog, R.id.coins);
        redeem(shop, "FREECOINS");
        int notFound = dialog.findViewById(R.id.not_found_hint).getVisibility();
        Launcher.report("shopAndRedeem", "rows " + rows + "; FREECOINS -> coins " + first + ", again -> coins "
                + text(dialog, R.id.coins) + ", not-found hint " + (notFound == View.VISIBLE ? "shown" : "hidden"));
        assertEquals(CoinPack.values().length, items.getChildCount());
        assertEquals("100", first);
        assertEquals(100, app().getInventory().getGenericCount());
        assertEquals(View.VISIBLE, notFound);
    }

    // A pack bought with redeemed coins: pack list → row → PurchaseItemActivity → buy → owned.
    @Test
    public void buyPackWithCoins() throws Exception {
        Activity home = Launcher.start();
        redeem(openShop(home), "FREECOINS");
        PackEntity furniture = app().getDataStore().select(PackEntity.class).where(PackEntity.ID.eq(2)).get().first();
        Activity list = tapPack(home, PackType.MOD, furniture.getTitle());
        Intent request = Launcher.nextStarted(list);
        Activity buy = Launcher.open(request);
        String shown = text(buy.getWindow().getDecorView(), R.id.price) + " / " + text(buy.getWindow().getDecorView(), R.id.coins);
        buy.findViewById(R.id.buy_button).performClick();
        Launcher.handBack(list, request, buy);
        Intent opened = Launcher.nextStarted(list);
        Launcher.report("buyPackWithCoins", furniture.getTitle() + " -> " + buy.getClass().getSimpleName() + " \"" + shown + "\" -> result "
                + shadowOf(buy).getResultCode() + ", owned " + app().getInventory().hasItem(ItemType.PACK, 2)
                + ", coins " + app().getInventory().getGenericCount() + ", then " + opened.getComponent().getShortClassName()
                + " pack " + opened.getIntExtra("pack_id", -1));
        assertEquals(Activity.RESULT_OK, shadowOf(buy).getResultCode());
        assertTrue(app().getInventory().hasItem(ItemType.PACK, 2));
        assertEquals(100 - furniture.getSortOrder(), app().getInventory().getGenericCount());
        assertEquals(2, opened.getIntExtra("pack_id", -1));
    }

    // The start-up paywall (buy wall) from the launcher.
    @Test
    public void buyWall() throws Exception {
        Activity home = Launcher.start();
        Intent atStart = Launcher.nextStarted(home);
        // The paywall waits for the store's onReady, which needs Play billing. Here the billing
        // library's own callback is made, as the library makes it once the Play service is bound
        // (no purchase, no subscription: the store still answers unpaid).
        ((GooglePlayShopIAPInterface) app().getStore()).onBillingInitialized();
        Launcher.idle();
        AppCompatActivity wall = (AppCompatActivity) Launcher.follow(home);
        View root = wall.getWindow().getDecorView();
        RecyclerView perks = root.findViewById(R.id.perks);
        RecyclerView options = root.findViewById(R.id.options);
        shadowOf(wall).clearNextStartedActivities();
        // No plan details arrive, so proceed has no plan to buy.
        wall.findViewById(R.id.proceed).performClick();
        Intent proceed = Launcher.nextStarted(wall);
        Launcher.report("buyWall", "at start " + atStart + "; on ready -> " + wall.getClass().getSimpleName() + " \""
                + text(root, R.id.perks_title) + "\", perks " + perks.getAdapter().getItemCount() + ", plans "
                + options.getAdapter().getItemCount() + ", loading overlay "
                + (root.findViewById(R.id.overlay).getVisibility() == View.VISIBLE) + ", proceed -> " + proceed);
        assertNull(atStart);
        assertNull(proceed);
        assertEquals("MinecraftBuyWallActivity", wall.getClass().getSimpleName());
        assertEquals(2, perks.getAdapter().getItemCount());
        assertEquals(2, options.getAdapter().getItemCount());
        // The user taps Cancel where it shows, the loading overlay still up (no plan details come).
        View cancel = wall.findViewById(R.id.cancel);
        int[] at = new int[2];
        cancel.getLocationInWindow(at);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            root.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + cancel.getWidth() / 2f, at[1] + cancel.getHeight() / 2f, 0));
        }
        Launcher.idle();
        Launcher.report("buyWall", "cancel tapped -> finishing " + wall.isFinishing());
        assertTrue(wall.isFinishing());
    }

    // Free-user limits: a fourth skin and a fourth pack install.
    @Test
    public void freeUserLimits() throws Exception {
        // The user made three skins and installed three packs before (as the editor and the
        // installs store them).
        for (int i = 0; i < 3; i++) {
            Bitmap skin = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            skin.eraseColor(0xFF336699);
            SkinListFragment.saveSkinBitmap(app(), app().getDataStore(), skin);
        }
        for (int packId : new int[]{1, 3, 5}) {
            InstallEntity install = new InstallEntity();
            install.setPack(app().getDataStore().select(PackEntity.class).where(PackEntity.ID.eq(packId)).get().first());
            install.setState(InstallState.DONE.ordinal());
            app().getDataStore().insert(install);
        }
        Activity home = Launcher.start();

        ((ListView) home.findViewById(R.id.home_list)).performItemClick(null, PackType.values().length, PackType.values().length);
        AppCompatActivity skins = (AppCompatActivity) Launcher.follow(home);
        skins.findViewById(R.id.create_skin_button).performClick();
        Activity subscribe = Launcher.answer(skins);
        String skinLimit = alertMessage(skins);
        Launcher.report("freeUserLimits", "new skin -> " + subscribe.getClass().getSimpleName() + " result "
                + shadowOf(subscribe).getResultCode() + " -> \"" + skinLimit + "\"");
        assertEquals(app().getString(R.string.sorry_free_users_can_only_create_3_skins_at_a_time), skinLimit);

        AppCompatActivity pack = (AppCompatActivity) Launcher.follow(tapPack(home, PackType.MAP, "Sky Island Survival"));
        pack.findViewById(R.id.action_button).performClick();
        subscribe = Launcher.answer(pack);
        String packLimit = alertMessage(pack);
        Launcher.report("freeUserLimits", "install 4th pack -> " + subscribe.getClass().getSimpleName() + " result "
                + shadowOf(subscribe).getResultCode() + " -> \"" + packLimit + "\"");
        assertEquals(app().getString(R.string.sorry_free_users_can_only_install_3_mods_at_a_time), packLimit);
    }
}
