/*
 * Runs the pack jobs end to end, as a user would, through Launcher. Before any test, the app's
 * URLs are pointed at a local ConfigServer that serves stubs/content. Each test starts the
 * launcher, taps a pack type, and follows into the list and then the detail screen. An install
 * goes through DownloadActivity and PermissionActivity to a queued DownloadManager request, which
 * Launcher.completeDownload then finishes. The test then checks files under the game folder, the
 * data store's rows and the detail's action button text. The order of the helpers matters: install
 * before completeDownload, and the action button tap before pickWorld, which consumes the
 * started-for-result request.
 */
package fi.jalriria.app;

import static fi.jalriria.bestmodsforminecraftpe.PackTestSupport.gameFile;
import static fi.jalriria.bestmodsforminecraftpe.PackTestSupport.world;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;

import fi.jalriria.appdata.InstallEntity;
import fi.jalriria.appdata.InstallFile;
import fi.jalriria.appdata.PackFavoriteEntity;
import fi.jalriria.bestmodsforminecraftpe.InstallState;
import fi.jalriria.bestmodsforminecraftpe.PackType;
import fi.jalriria.datastore.DataStoreProvider;
import fi.jalriria.fileio.FileUtils;
import fi.jalriria.play_iap.R;

import io.requery.sql.EntityDataStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The pack jobs from the launcher, downloading the stand-in's pack files: mvn -B test -Dtest=PacksRun. */
@RunWith(RobolectricTestRunner.class)
public class PacksRun {

    @BeforeClass
    public static void standIn() throws Exception {
        // Runs once per class and before any activity exists, so every screen reads the local
        // server's address for its config, backend and geo URLs.
        Launcher.pointAtStandIn();
    }

    // Pack list of one type: search, favourite, row menu
    @Test
    public void packList() throws Exception {
        // Row 0 of the home list is the first pack type. Each pack list shows two packs, so rows
        // waits for two.
        Activity list = list(0); // Mods
        RecyclerView rows = rows(list, 2);
        String all = text(rows, 0) + ", " + text(rows, 1);
        SearchView search = search(list.getWindow().getDecorView());
        // Passing true submits the query. The list is then expected to shrink to the single match,
        // which is why rows is asked for one row.
        search.setQuery("Furn", true);
        String found = text(rows(list, 1), 0);
        // Clearing the query restores both rows. The view holders are re-fetched because the
        // earlier ones belong to the filtered layout.
        search.setQuery("", true);
        rows = rows(list, 2);
        // Tapping the heart on the first row stores one PackFavoriteEntity, so the count is
        // expected to be 1.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.favorite_pack_image_view).performClick();
        int favourites = store().count(PackFavoriteEntity.class).get().value();
        PopupMenu menu = rowMenu(rows, 0);
        // Whether Play is visible goes only into the report. It is not asserted, because the pack
        // is not yet installed.
        boolean play = menu.getMenu().findItem(R.id.play).isVisible();
        tap(menu, R.id.install);
        // Install from the row menu starts DownloadActivity. nextStarted looks in the for-result
        // queue first and then in the plain queue.
        String started = Launcher.nextStarted(list).getComponent().getShortClassName();
        Launcher.report("packList", "rows " + all + "; search 'Furn' -> " + found + "; favourites " + favourites
                + "; row menu Play shown " + play + ", Install -> " + started);
        assertEquals("Furniture Mod", found);
        assertEquals(1, favourites);
        assertTrue(started.endsWith(".DownloadActivity"));
    }

    // Pack detail: images, share, feedback, similar packs, install and cancel
    @Test
    public void packDetail() throws Exception {
        Activity detail = detail(1); // Textures: Smooth Textures 16x
        detail.findViewById(R.id.share_button).performClick();
        String share = Launcher.nextStarted(detail).getAction();
        detail.findViewById(R.id.send_feedback_layout).performClick();
        // The feedback screen is a dialog, not an activity, so it is read as the latest dialog and
        // then dismissed.
        android.app.Dialog feedback = ShadowDialog.getLatestDialog();
        feedback.dismiss();
        // The similar packs are counted as child views of the wrapper, and 16 are expected.
        int similar = ((ViewGroup) detail.findViewById(R.id.similar_packs_wrapper)).getChildCount();
        android.graphics.drawable.Drawable image = ((ImageView) detail.findViewById(R.id.pack_image_view)).getDrawable();
        // Queues a download through the permission flow. The progress panel is expected to show at
        // once, and Cancel is expected to remove the request, leaving no requests and the button
        // reading Install again.
        install(detail);
        boolean progress = detail.findViewById(R.id.progress_wrapper).isShown();
        detail.findViewById(R.id.cancel_button).performClick();
        Launcher.idle();
        int downloads = shadowOf(downloads()).getRequestCount();
        Launcher.report("packDetail", detail.getTitle() + ": image " + image.getIntrinsicWidth() + "px, share " + share + ", feedback "
                + feedback.getClass().getSimpleName() + ", " + similar + " similar; Install: progress " + progress
                + "; Cancel: " + downloads + " downloads, '" + button(detail) + "'");
        assertTrue(progress && similar == 16 && downloads == 0);
        assertEquals(detail.getString(R.string.install), button(detail));
    }

    // Download a pack (permissions, DownloadManager, completion)
    @Test
    public void download() throws Exception {
        Activity detail = detail(2); // Buildings: Medieval Castle, a structure file (no zip)
        long id = install(detail);
        // The shadow request keeps the URI the app asked DownloadManager for. For this pack it
        // ends with the structure file's name.
        String uri = shadowOf(shadowOf(downloads()).getRequest(id)).getUri().toString();
        String during = state() + ", progress " + detail.findViewById(R.id.progress_wrapper).isShown();
        // completeDownload copies the served file into the request's destination, marks the
        // request successful and sends DOWNLOAD_COMPLETE to the app's receivers. A structure pack
        // needs no extraction, so the button turns to Build.
        File file = Launcher.completeDownload(id);
        Launcher.report("download", uri + " -> " + file + " " + file.length() + " B; " + during + "; completed: " + state() + ", '" + button(detail) + "'");
        assertTrue(uri.endsWith("/medieval_castle.mcstructure"));
        // Equal lengths show that the whole file was copied, not a partial or empty one.
        assertEquals(new File("stubs/content/medieval_castle.mcstructure").length(), file.length());
        assertEquals(detail.getString(R.string.build), button(detail));
    }

    // Extract a downloaded zip, status broadcast
    @Test
    public void extract() throws Exception {
        Activity detail = detail(0); // Mods: More Tools Mod
        final List<Integer> statuses = new ArrayList<>();
        // The receiver is registered before the download completes, so no extract status is
        // missed. An intent without "install_id" records -1.
        LocalBroadcastManager.getInstance(detail).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                statuses.add(intent.getIntExtra("install_id", -1));
            }
        }, new IntentFilter("fi.jalriria.intent.action.ACTION_EXTRACT_STATUS_UPDATED"));
        File zip = Launcher.completeDownload(install(detail));
        // The zip holds one resource pack and one behavior pack. Two InstallFile rows and two
        // status broadcasts are expected.
        int files = store().count(InstallFile.class).get().value();
        Launcher.report("extract", files + " InstallFile rows: " + landed() + "; zip left " + zip.exists()
                + "; status broadcasts " + statuses + "; " + state() + ", '" + button(detail) + "'");
        assertTrue(gameFile("resource_packs/More Tools RP/textures/items/emerald_pickaxe.png").isFile());
        assertTrue(gameFile("behavior_packs/More Tools BP/manifest.json").isFile());
        assertTrue(files == 2 && statuses.size() == 2);
        assertEquals(detail.getString(R.string.play), button(detail));
    }

    // Enable a resource pack in a world
    @Test
    public void enablePack() throws Exception {
        // A world folder must exist before the action button is tapped, or the world selection has
        // nothing to offer.
        File world = world("w1", "Texture World");
        Activity detail = detail(1); // Textures: Smooth Textures 16x
        Launcher.completeDownload(install(detail));
        // With the pack downloaded, the action button starts world selection for a result.
        // pickWorld taps row 0 and hands the pick back.
        detail.findViewById(R.id.action_button).performClick();
        pickWorld(detail, 0);
        // Whitespace is stripped so that the contains check does not depend on how the JSON is
        // formatted.
        String json = FileUtils.readFile(new File(world, "world_resource_packs.json")).replaceAll("\\s+", "");
        // The pack's UUID is read from the extracted manifest's header and must appear in the
        // world's resource pack list.
        String uuid = JsonParser.parseString(FileUtils.readFile(gameFile("resource_packs/Smooth Textures/manifest.json")))
                .getAsJsonObject().getAsJsonObject("header").get("uuid").getAsString();
        // After enabling, the app starts an intent whose data string is expected to end with the
        // game's package name.
        String game = Launcher.nextStarted(detail).getDataString();
        Launcher.report("enablePack", "resource_packs/Smooth Textures uuid " + uuid + "; world_resource_packs.json " + json + "; then " + game);
        assertEquals("5eed0003-0000-4003-8000-000000000bb8", uuid);
        assertTrue(json.contains(uuid));
        assertTrue(game.endsWith("com.mojang.minecraftpe"));
    }

    // Build a schematic into a world
    @Test
    public void build() throws Exception {
        File world = world("w2", "Castle World");
        Activity detail = detail(2); // Buildings: Medieval Castle
        Launcher.completeDownload(install(detail));
        detail.findViewById(R.id.action_button).performClick();
        pickWorld(detail, 0);
        // Building copies the structure into a behavior pack inside the picked world and lists
        // that pack in world_behavior_packs.json.
        File structure = new File(world, "behavior_packs/medieval_castle/structures/medieval_castle.mcstructure");
        String listed = FileUtils.readFile(new File(world, "world_behavior_packs.json")).replaceAll("\\s+", "");
        Launcher.report("build", structure + " " + structure.length() + " B; world_behavior_packs.json " + listed + "; " + state()
                + "; then " + Launcher.nextStarted(detail).getDataString() + ", '" + button(detail) + "'");
        assertEquals(new File("stubs/content/medieval_castle.mcstructure").length(), structure.length());
        assertTrue(listed.contains("pack_id"));
        assertEquals(detail.getString(R.string.play), button(detail));
    }

    // Uninstall a pack: the first of each type, installed from the stand-in's file, then uninstalled
    @Test
    public void uninstall() throws Exception {
        for (PackType type : PackType.values()) {
            // Passing the ordinal as the home row index relies on the home list's first rows
            // following PackType's order.
            Activity detail = detail(type.ordinal());
            File file = Launcher.completeDownload(install(detail));
            List<String> landed = landed();
            // Clearing the queue means that anything started afterwards must come from the
            // uninstall tap. None is expected, so started is null.
            shadowOf(detail).clearNextStartedActivities();
            detail.findViewById(R.id.uninstall_button).performClick();
            Launcher.idle();
            Intent started = Launcher.nextStarted(detail);
            boolean gone = true;
            // Every path the install recorded must have been removed. A single file that is still
            // present makes gone false.
            for (String path : landed) gone &= !gameFile(path).exists();
            Launcher.report("uninstall", type + " " + detail.getTitle() + ": landed " + landed + ", download left " + file.exists()
                    + "; uninstalled: gone " + gone + ", " + landed().size() + " InstallFile rows, started " + started + ", '" + button(detail) + "'");
            // landed() being empty shows that the uninstall deleted the InstallFile rows as well
            // as the files.
            assertTrue(gone && landed().isEmpty() && started == null);
            assertEquals(detail.getString(R.string.install), button(detail));
        }
    }

    // Pick a world (row menu Play in the list; the success dialog's Yes opens the game)
    @Test
    public void pickAWorld() throws Exception {
        world("a", "Alpha");
        world("b", "Beta");
        // A folder without world data is placed beside the two worlds. The selection is expected
        // to list only 2.
        gameFile("minecraftWorlds/not_a_world").mkdirs();
        Activity list = list(0); // Mods: More Tools Mod, installed from the row menu
        RecyclerView rows = rows(list, 2);
        tap(rowMenu(rows, 0), R.id.install);
        // The row menu route queues the download itself. The id comes from DownloadActivity's
        // result intent, and -1 means none was set.
        long id = shadowOf(download(Launcher.nextStarted(list))).getResultIntent().getLongExtra("download_id", -1);
        Launcher.completeDownload(id);
        // Once the download is complete, the row menu's Play starts world selection for a result
        // from the list activity.
        tap(rowMenu(rows, 0), R.id.play);
        Activity selection = pickWorld(list, 1);
        int worlds = ((RecyclerView) selection.findViewById(R.id.level_selection_recycler_view)).getChildCount();
        File picked = new File(shadowOf(selection).getResultIntent().getStringExtra("SELECTED_WORLD_FOLDER"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after Yes lets the start request land. follow then opens that screen, whose own
        // started intent carries the game's data.
        Launcher.idle();
        Activity launcher = Launcher.follow(list);
        Launcher.report("pickAWorld", "worlds listed " + worlds + ", picked " + picked.getName() + " -> "
                + FileUtils.readFile(new File(picked, "world_resource_packs.json")).replaceAll("\\s+", "")
                + "; dialog Yes -> " + launcher.getClass().getSimpleName() + " -> " + Launcher.nextStarted(launcher).getDataString());
        assertEquals(2, worlds);
        assertTrue(new File(picked, "world_behavior_packs.json").isFile());
    }

    // Open the game (not on this host: the intent the app starts is the result)
    @Test
    public void openGame() throws Exception {
        // The Seeds zip holds a world folder. After the download completes, the action button
        // opens the launcher screen directly instead of world selection.
        Activity detail = detail(5); // Seeds: Village at Spawn Seed, a world folder in the zip
        Launcher.completeDownload(install(detail));
        detail.findViewById(R.id.action_button).performClick();
        Activity launcher = Launcher.follow(detail);
        Intent game = Launcher.nextStarted(launcher);
        Launcher.report("openGame", "world " + landed() + " '" + FileUtils.readFile(gameFile("minecraftWorlds/Village/levelname.txt")) + "'; Play -> "
                + launcher.getClass().getSimpleName() + " -> " + game.getAction() + " " + game.getDataString());
        // The game is not installed under Robolectric, so the intent that is started is the
        // store-page one.
        assertEquals("https://play.google.com/store/apps/details?id=com.mojang.minecraftpe", game.getDataString());
    }

    /** The launcher, tap the pack type's row: its pack list. */
    private static Activity list(int type) throws Exception {
        // Each call starts a fresh launcher. Clearing its start queue ensures that follow opens
        // the pack list the tap starts, not anything started during launch.
        Activity home = Launcher.start();
        shadowOf(home).clearNextStartedActivities();
        ListView types = home.findViewById(R.id.home_list);
        types.performItemClick(types.getChildAt(type), type, type);
        return Launcher.follow(home);
    }

    /** The pack list of a type (each has two), tap its first row: the pack's detail. */
    private static Activity detail(int type) throws Exception {
        Activity list = list(type);
        // Opening a detail needs laid-out rows; otherwise findViewHolderForAdapterPosition returns
        // null.
        rows(list, 2).findViewHolderForAdapterPosition(0).itemView.performClick();
        return Launcher.follow(list);
    }

    /** Waits for the list's query (its own thread) to give count rows, and lays them out. */
    private static RecyclerView rows(Activity list, int count) throws InterruptedException {
        // The adapter fills from a query on another thread. The loop polls up to 200 times at 10
        // ms each, about 2 s, idling the main looper so that results are posted.
        RecyclerView rows = list.findViewById(R.id.pack_recycler_view);
        for (int i = 0; i < 200 && rows.getAdapter().getItemCount() != count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Measuring and laying out at 1080 by 4000 creates view holders for the visible rows. If
        // the count is never reached, the loop simply ends, and callers then fail on a null
        // holder.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 4000);
        return rows;
    }

    private static String text(RecyclerView rows, int row) {
        return ((TextView) rows.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.pack_name_text_view)).getText().toString();
    }

    private static PopupMenu rowMenu(RecyclerView rows, int row) {
        // The options icon builds a PopupMenu, which the shadow records as the latest one.
        rows.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.options_image_view).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private static void tap(PopupMenu menu, int item) {
        // Calls the menu's click listener directly, as a tap on the item would, without showing
        // the popup.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    /** Install on the detail, through DownloadActivity: the queued download's id. */
    private static long install(Activity detail) throws Exception {
        // The action button starts DownloadActivity for a result. The result is handed back to the
        // detail so that it can track the queued download.
        detail.findViewById(R.id.action_button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(detail).getNextStartedActivityForResult();
        Activity download = download(request.intent);
        Launcher.handBack(detail, request.intent, download);
        return shadowOf(download).getResultIntent().getLongExtra("download_id", -1);
    }

    /** DownloadActivity asks PermissionActivity, the user allows, the download is queued. */
    private static Activity download(Intent intent) throws Exception {
        Activity download = Launcher.open(intent);
        // DownloadActivity asks PermissionActivity for a result before it queues anything.
        ShadowActivity.IntentForResult request = shadowOf(download).getNextStartedActivityForResult();
        Activity permission = Launcher.open(request.intent);
        ShadowActivity.PermissionsRequest asked = shadowOf(permission).getLastRequestedPermission();
        // If the permission is already held, nothing is asked, and the result is handed back as it
        // is.
        if (asked != null) {
            // As the system does when the user allows: grant, then answer the request.
            shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
            // A new int array is filled with zeros, which equal PackageManager.PERMISSION_GRANTED,
            // so every requested permission is reported as allowed.
            permission.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        }
        Launcher.handBack(download, request.intent, permission);
        return download;
    }

    /** Opens the world selection the screen asked for, taps a world and hands the pick back. */
    private static Activity pickWorld(Activity from, int row) throws Exception {
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        Activity selection = Launcher.open(request.intent);
        ((RecyclerView) selection.findViewById(R.id.level_selection_recycler_view)).getChildAt(row).performClick();
        // Handing the selection's result back is what makes the asking screen enable the pack or
        // build the structure.
        Launcher.handBack(from, request.intent, selection);
        return selection;
    }

    private static String button(Activity detail) {
        // The action button's text shows the install state in the screen: Install, Build or Play.
        return ((TextView) detail.findViewById(R.id.action_button)).getText().toString();
    }

    private static DownloadManager downloads() {
        return (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    private static EntityDataStore<Object> store() {
        // The application implements DataStoreProvider, which gives the same store the app writes
        // to.
        return ((DataStoreProvider) RuntimeEnvironment.getApplication()).getDataStore();
    }

    /** The files the installs recorded (InstallFile rows), under the game's folder. */
    private static List<String> landed() {
        List<String> paths = new ArrayList<>();
        for (InstallFile row : store().select(InstallFile.class).get()) {
            // Strips the game folder's path and its separator. For example, a row under the game
            // folder's resource_packs becomes "resource_packs/…".
            paths.add(row.getFile().substring(gameFile("").getPath().length() + 1));
        }
        // Sorting in natural order keeps the report and comparisons stable, whatever order the
        // rows come back in.
        paths.sort(null);
        return paths;
    }

    private static String state() {
        // Reads the first InstallEntity and maps its stored ordinal to an InstallState name, so
        // these tests expect one install at a time.
        return "install " + InstallState.values()[store().select(InstallEntity.class).get().first().getState()];
    }

    /** The search box the action bar shows (depth first). */
    private static SearchView search(View view) {
        // Searches depth first from the decor view and returns the first SearchView it meets, or
        // null if there is none.
        if (view instanceof SearchView) return (SearchView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SearchView found = search(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
