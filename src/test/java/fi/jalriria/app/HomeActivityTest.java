/*
 * Checks the home screen of the app under Robolectric. setUp builds, starts and resumes a fresh
 * HomeActivity for each test and keeps its shadow, which records the intents the activity starts.
 * The tests cover the row list and where each row leads, the seeded database, the root menu's shop
 * and contact items, and the premium item that hides once every premium subscription is owned.
 */
package fi.jalriria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.widget.ListView;

import fi.jalriria.bestmodsforminecraftpe.PackListActivity;
import fi.jalriria.bestmodsforminecraftpe.PackType;
import fi.jalriria.appdata.PackEntity;
import fi.jalriria.play_iap.R;
import fi.jalriria.shop.ShopDialogFragment;
import fi.jalriria.skincollection.SavingSkinWardrobeActivity;
import fi.jalriria.skincollection.SkinListActivity;
import fi.jalriria.skindata.SkinEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private HomeActivity activity;
    private ShadowActivity shadow;

    @Before
    public void setUp() {
        // setup() runs create, start and resume, so the list and menu exist before any test reads
        // them.
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadow = shadowOf(activity);
    }

    @Test
    public void launcherListsPackTypesAndSkinsAndOpensThem() {
        ListView list = activity.findViewById(R.id.home_list);
        PackType[] types = PackType.values();
        // The list has one row per PackType, then two more rows: the skins row at index
        // types.length and a wardrobe row after it.
        assertEquals(types.length + 2, list.getAdapter().getCount());
        assertEquals(activity.getString(R.string.mods_title), list.getAdapter().getItem(0));
        assertEquals(activity.getString(R.string.home_skins), list.getAdapter().getItem(types.length));

        // The test expects row 3 to open the pack list with PackType.MAP in the "pack_type" extra,
        // so it depends on the enum order matching the row order.
        list.performItemClick(null, 3, 3);
        Intent packs = shadow.getNextStartedActivity();
        assertEquals(PackListActivity.class.getName(), packs.getComponent().getClassName());
        assertEquals(PackType.MAP, packs.getSerializableExtra("pack_type"));

        list.performItemClick(null, types.length, types.length);
        assertEquals(SkinListActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        list.performItemClick(null, types.length + 1, types.length + 1);
        assertEquals(SavingSkinWardrobeActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void appOpensTheSeededDatabase() {
        // The application object is cast to App to reach its data store. Counts above zero show
        // that the skin and pack tables arrive filled, before any download.
        App app = (App) RuntimeEnvironment.getApplication();
        assertTrue(app.getDataStore().count(SkinEntity.class).get().value() > 0);
        assertTrue(app.getDataStore().count(PackEntity.class).get().value() > 0);
    }

    @Test
    public void rootMenuOpensShopAndMail() {
        assertTrue(shadow.clickMenuItem(R.id.shop));
        // Showing a dialog fragment commits a transaction that only runs when the main looper is
        // idled; without this line the tag lookup finds nothing.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("shop-fragment") instanceof ShopDialogFragment);

        assertTrue(shadow.clickMenuItem(R.id.contact));
        // The contact item starts a chooser, and the mail intent is nested inside it as
        // EXTRA_INTENT.
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("contact@apps.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void buyPremiumItemHidesOnceSubscribed() {
        // A new menu is inflated each time, so the item's visibility reflects the inventory as it
        // is at that moment.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.buyPremium).isVisible());
        // Owning every premium SKU from the ad config counts as subscribed, so the second
        // inflation hides buyPremium.
        activity.getInventory().setSubscriptions(new HashSet<>(activity.getAdConfig().getAllPremiumSkus()));
        menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.buyPremium).isVisible());
    }
}
