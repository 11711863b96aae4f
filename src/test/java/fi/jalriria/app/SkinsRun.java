/*
 * Helpers and tests for the skin list screen reached from the launcher. skins() saves local skins
 * and opens the list, and useChooserRow() taps the first skin and one row of the chooser dialog it
 * shows. answer() builds whatever activity the caller started for a result, runs a Step on it and
 * passes the result back; nesting answer calls follows a chain of screens. allow() and press()
 * play the user answering permission and alert dialogs. SkinServerRun and WardrobeRun reuse these
 * helpers, and every test logs what it saw through Launcher.report before asserting.
 */
package fi.jalriria.app;

import static fi.jalriria.skincollection.SkinTestSupport.clickRow;
import static fi.jalriria.skincollection.SkinTestSupport.layOut;
import static fi.jalriria.skincollection.SkinTestSupport.rowTitles;
import static fi.jalriria.skincollection.SkinTestSupport.skin;
import static fi.jalriria.skincollection.SkinTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.print.PrintManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import fi.jalriria.minecraft.MinecraftIntents;
import fi.jalriria.bestmodsforminecraftpe.PackType;
import fi.jalriria.play_iap.R;
import fi.jalriria.skincollection.SkinListActivity;
import fi.jalriria.skincollection.SkinListFragment;
import fi.jalriria.skindata.LocalSkinEntity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** The skin jobs, and saving an edited skin from the use chooser, from the launcher's last row, "Skins". */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SkinsRun {
    /**
     * Fill color of every skin the helpers save. Tests read pixel (10,10) back to show that a
     * saved, exported or uploaded image is that skin.
     */
    static final int RED = 0xFFCC2222;

    /**
     * One user action on an activity opened by answer or pick. It may throw, so step code needs no
     * try blocks.
     */
    interface Step {
        void on(Activity started) throws Exception;
    }

    @BeforeClass
    public static void standIn() throws Exception {
        // Runs once per class, before any test opens the launcher.
        Launcher.pointAtStandIn();
    }

    static App app() {
        return (App) RuntimeEnvironment.getApplication();
    }

    /**
     * Counts LocalSkinEntity rows in the app's data store. copyAndDelete and saveFromUseChooser
     * use it to check how many skins exist.
     */
    static int localSkins() {
        return app().getDataStore().count(LocalSkinEntity.class).get().value();
    }

    /** `made` skins of ours, then the launcher and its last row. */
    static SkinListActivity skins(int made) throws Exception {
        // Skins are saved before the launcher starts, so the list finds them when it first loads.
        for (int i = 0; i < made; i++) SkinListFragment.saveSkinBitmap(app(), app().getDataStore(), skin(64, 64, RED));
        Activity home = Launcher.start();
        ListView rows = home.findViewById(R.id.home_list);
        // The launcher's rows begin with one row per PackType, so this index is the row right
        // after them. With 6 pack types, for instance, the skins row is index 6.
        int skins = PackType.values().length;
        rows.performItemClick(null, skins, skins);
        // follow returns the activity the home screen started, which must be the skin list.
        return (SkinListActivity) Launcher.follow(home);
    }

    /**
     * Waits until the pager's current page has a RecyclerView whose adapter holds exactly count
     * items. The pager is laid out on every try, so the current page's view can appear.
     */
    static RecyclerView grid(SkinListActivity list, int count) throws Exception {
        ViewPager pager = list.findViewById(R.id.categories_view_pager);
        RecyclerView[] grid = new RecyclerView[1];
        waitUntil(() -> {
            layOut(pager);
            grid[0] = ((SkinListFragment.SkinPagerAdapter) pager.getAdapter()).getCurrentRecyclerView();
            // A count that never matches keeps waitUntil polling, so callers must pass the exact
            // number of skins on the page.
            return grid[0] != null && grid[0].getAdapter().getItemCount() == count;
        });
        // This final layout creates view holders, so findViewHolderForAdapterPosition can return
        // them for visible positions.
        layOut(grid[0]);
        return grid[0];
    }

    /** Taps the first of `count` skins and then a row of the use chooser. */
    static void useChooserRow(SkinListActivity list, int count, String row) throws Exception {
        // Position 0 is the first skin on the current page.
        grid(list, count).findViewHolderForAdapterPosition(0).itemView.performClick();
        // The chooser is a dialog, so the test waits until it is showing before it reads the
        // dialog's rows.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        RecyclerView items = ShadowDialog.getLatestDialog().findViewById(R.id.items);
        // The chooser's row titles are logged, so a change in the menu shows in the report.
        Launcher.report("useChooser", "use chooser rows " + rowTitles(items) + ", tap " + row);
        clickRow(items, row);
    }

    /** Opens what `from` started for a result (the system names the caller), lets `step` act, hands the result back. */
    static Activity answer(Activity from, Step step) throws Exception {
        // The intent the caller last started. Its component class is loaded by name, so only
        // explicit intents can be answered.
        Intent request = Launcher.nextStarted(from);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(request.getComponent().getClassName()).asSubclass(Activity.class), request);
        // Set before setup() runs the lifecycle, so the started activity already sees its caller
        // during creation.
        shadowOf(controller.get()).setCallingActivity(from.getComponentName());
        Activity started = controller.setup().get();
        // Idling before and after the step lets work posted during creation and during the step
        // finish first.
        Launcher.idle();
        step.on(started);
        Launcher.idle();
        // Delivers the started activity's result to from. Nested answer calls therefore hand
        // results back innermost first.
        Launcher.handBack(from, request, started);
        return started;
    }

    /** The user taps "Allow" in the system's permission dialog. */
    static void allow(Activity permissions) {
        // Only the most recent permission request is answered.
        ShadowActivity.PermissionsRequest request = shadowOf(permissions).getLastRequestedPermission();
        // Granted on the application's shadow before the callback, so permission checks inside
        // onRequestPermissionsResult already pass. Every requested permission is reported as
        // granted.
        shadowOf(app()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        permissions.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
    }

    /**
     * button is a Dialog.BUTTON_* constant. The latest dialog must be an appcompat AlertDialog, or
     * the cast fails.
     */
    static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        Launcher.idle();
    }

    @Test
    public void skinList() throws Exception {
        // Two skins of ours, so the first page is expected to show exactly 2.
        SkinListActivity list = skins(2);
        ViewPager pager = list.findViewById(R.id.categories_view_pager);
        StringBuilder pages = new StringBuilder();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) pages.append(pager.getAdapter().getPageTitle(i)).append(';');
        Launcher.report("skinList", "pages " + pages + " first shows " + grid(list, 2).getAdapter().getItemCount() + " skins");

        pager.setCurrentItem(1);
        // Page 1 must hold 20 items. Tapping position 19 is expected to start a purchase screen
        // instead of opening the chooser.
        grid(list, 20).findViewHolderForAdapterPosition(19).itemView.performClick(); // a priced Knights skin
        Intent buy = Launcher.nextStarted(list);
        Launcher.report("skinList", "locked skin -> " + buy.getComponent().getShortClassName() + " " + buy.getExtras());
        // Cancelling returns the list without a purchase.
        shadowOf(list).receiveResult(buy, Activity.RESULT_CANCELED, null); // the user backs out

        // A third skin is saved. With three saved, create is expected to start a premium screen,
        // and backing out of it shows a dialog mentioning "3 skins".
        SkinListFragment.saveSkinBitmap(app(), app().getDataStore(), skin(64, 64, RED));
        list.findViewById(R.id.create_skin_button).performClick();
        Intent premium = Launcher.nextStarted(list);
        shadowOf(list).receiveResult(premium, Activity.RESULT_CANCELED, null);
        Launcher.idle();
        // The dialog is held by a DialogFragment tagged "alert-dialog-fragment". The idle above
        // lets the result handling add that fragment first.
        Dialog sorry = ((DialogFragment) list.getSupportFragmentManager().findFragmentByTag("alert-dialog-fragment")).getDialog();
        String text = ((TextView) sorry.findViewById(android.R.id.message)).getText().toString();
        Launcher.report("skinList", "3 skins, create -> " + premium.getComponent().getShortClassName() + ", back -> \"" + text + "\"");
        assertEquals("fi.jalriria.purchase.PurchaseItemActivity", buy.getComponent().getClassName());
        assertTrue(text.contains("3 skins"));
    }

    @Test
    public void useInGame() throws Exception {
        // The game is installed and has written its options.
        PackageInfo game = new PackageInfo();
        // The game package must be installed before "Use in game" can go on.
        game.packageName = MinecraftIntents.GAME_PACKAGE;
        shadowOf(app().getPackageManager()).installPackage(game);
        File options = new File(MinecraftIntents.getGameFolder(), "minecraftpe/options.txt");
        options.getParentFile().mkdirs();
        // options.txt starts with the standard skin type. The test expects it rewritten to the
        // custom type.
        Files.write(options.toPath(), "game_skintypefull:Standard_Steve\nmp_username:Steve\n".getBytes());
        SkinListActivity list = skins(1);
        useChooserRow(list, 1, "Use in game");
        answer(list, SkinsRun::allow);                      // PermissionActivity: the user allows storage
        answer(list, use -> press(Dialog.BUTTON_NEGATIVE)); // UseMCPEActivity: skin set, "play?" -> No
        // The image file written for the game must hold the RED skin.
        File custom = MinecraftIntents.getCustomImageFile();
        int pixel = BitmapFactory.decodeFile(custom.getPath()).getPixel(10, 10);
        // Newlines are replaced so the report stays on one line.
        String written = new String(Files.readAllBytes(options.toPath())).replace('\n', ' ');
        Launcher.report("useInGame", custom + " pixel " + Integer.toHexString(pixel) + "; options.txt: " + written);
        assertEquals(RED, pixel);
        assertTrue(written.contains("game_skintypefull:Standard_Custom"));
    }

    @Test
    public void copyAndDelete() throws Exception {
        SkinListActivity list = skins(1);
        useChooserRow(list, 1, "Copy");
        // The step does nothing, yet the count afterwards shows the copy was made, so the screen
        // does its work without any input.
        answer(list, copy -> { });
        int copied = localSkins();
        // After the copy there are 2 skins, so the grid must show 2 before the first one is
        // deleted.
        useChooserRow(list, 2, "Delete");
        answer(list, delete -> { });
        Launcher.report("copyAndDelete", "copy -> " + copied + " local skins, delete -> " + localSkins());
        // One skin plus its copy makes 2, and the delete brings the count back to 1.
        assertEquals(2, copied);
        assertEquals(1, localSkins());
    }

    @Test
    public void exportAndPrint() throws Exception {
        SkinListActivity list = skins(1);
        useChooserRow(list, 1, "Export to gallery");
        answer(list, export -> {
            // The export screen starts its own permission screen. Answering with export as the
            // caller hands the grant back to export, not to the list.
            answer(export, SkinsRun::allow); // its PermissionActivity: the user allows storage
            press(Dialog.BUTTON_NEGATIVE);   // "open it?" -> Cancel
        });
        // Export is expected to write into a skins folder under the public Pictures directory.
        // listFiles returns null if that folder is missing, which fails at exported[0].
        File[] exported = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "skins").listFiles();
        Launcher.report("exportAndPrint", "exported " + Arrays.toString(exported));
        assertEquals(RED, BitmapFactory.decodeFile(exported[0].getPath()).getPixel(10, 10));

        useChooserRow(list, 1, "Print");
        // The print screen is only reported, not asserted.
        Activity print = answer(list, printer -> { });
        Launcher.report("exportAndPrint", "print: " + print.getLocalClassName() + " finishing=" + print.isFinishing() + " result="
                + shadowOf(print).getResultCode() + " print jobs=" + ((PrintManager) print.getSystemService(Context.PRINT_SERVICE)).getPrintJobs());
    }

    @Test
    public void saveFromUseChooser() throws Exception {
        SkinListActivity list = skins(1);
        useChooserRow(list, 1, "Edit");
        answer(list, chooser -> {                  // ChooseEditorActivity
            press(Dialog.BUTTON_NEGATIVE);         // the simple editor, then "done"
            // The editor is started by the chooser, so its result goes back to the chooser. The
            // outer answer then hands the chooser's result to the list.
            answer(chooser, editor -> shadowOf(editor).clickMenuItem(R.id.done));
        });
        // The single LocalSkinEntity row, since the count below must be 1.
        LocalSkinEntity saved = app().getDataStore().select(LocalSkinEntity.class).get().first();
        Launcher.report("saveFromUseChooser", localSkins() + " local skins; saved " + saved.getPath());
        assertEquals(1, localSkins()); // the list saves what the chooser returns over our skin, once
        assertEquals(RED, BitmapFactory.decodeFile(saved.getPath()).getPixel(10, 10));
    }

    @Test
    public void baseSkinChooser() throws Exception {
        // No skins are saved, so create is tapped on an empty list.
        SkinListActivity list = skins(0);
        list.findViewById(R.id.create_skin_button).performClick();
        Intent create = Launcher.nextStarted(list);
        Launcher.report("baseSkinChooser", "create skin -> " + create.getComponent().getShortClassName() + " -> "
                + Launcher.nextStarted(Launcher.open(create)).getComponent().getShortClassName() + " (no PICK_SKIN chooser)");
        // The gallery answers with a 64x32 image the user picks.
        Uri image = Uri.parse("content://media/external/images/media/7");
        // Robolectric's decoder knows this image only through the size hint. The picked image is
        // 64x32, and the assertion below expects the wardrobe to end up with a bitmap 64 pixels
        // tall.
        ShadowBitmapFactory.provideWidthAndHeightHints(image, 64, 32);
        Bitmap gallery = pick("Gallery", picker ->
                shadowOf(picker).receiveResult(Launcher.nextStarted(picker), Activity.RESULT_OK, new Intent().setData(image)));
        // The random row needs no input, so the step only waits for the picker to finish.
        Bitmap random = pick("Random skin", picker -> waitUntil(picker::isFinishing));
        Bitmap steve = pick("Default skin", picker -> { });
        Launcher.report("baseSkinChooser", "gallery 64x32 -> " + gallery.getWidth() + "x" + gallery.getHeight() + ", random pixel "
                + Integer.toHexString(random.getPixel(10, 10)) + ", default pixel " + Integer.toHexString(steve.getPixel(10, 10)));
        assertEquals(64, gallery.getHeight());
        assertEquals(64, random.getHeight());
    }

    /** The PICK_SKIN chooser's opener is the wardrobe started without a skin (the launcher's last row): picks a row, returns the wardrobe's skin. */
    static Bitmap pick(String row, Step step) throws Exception {
        Activity home = Launcher.start();
        ListView rows = home.findViewById(R.id.home_list);
        // One row past the skins row that skins() taps.
        int wardrobeRow = PackType.values().length + 1;
        rows.performItemClick(null, wardrobeRow, wardrobeRow);
        // The launcher row starts one activity, and that activity starts the wardrobe, hence the
        // two follows.
        Activity wardrobe = Launcher.follow(Launcher.follow(home));
        RecyclerView items = ShadowDialog.getLatestDialog().findViewById(R.id.items);
        Launcher.report("baseSkinChooser", "pick chooser rows " + rowTitles(items) + ", tap " + row);
        clickRow(items, row);
        answer(wardrobe, step);
        // The wardrobe's private skinBitmap field, read by reflection after the picker's result
        // has been handed back.
        return ReflectionHelpers.getField(wardrobe, "skinBitmap");
    }
}
