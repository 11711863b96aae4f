/*
 * Runs the skin fetch and skin upload screens end to end against a SkinServer serving a temporary
 * folder on this machine. setUp fills the folder with a player skin, a template skin and an
 * accounts file, starts the server, and points all four skinapi system properties at its URL.
 * tearDown clears the properties and stops the server, so each test gets a fresh server and
 * folder. Background work never runs by itself: after each screen action the test calls network(),
 * which releases the pending WorkManager work of one worker class and then idles so the results
 * reach the views.
 */
package fi.jalriria.app;

import static fi.jalriria.skincollection.SkinTestSupport.skin;
import static fi.jalriria.skincollection.SkinTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.EditText;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import fi.jalriria.play_iap.R;
import fi.jalriria.skincollection.SkinListActivity;
import fi.jalriria.skinstealer.SkinFetchService;
import fi.jalriria.skinuploader.AuthenticationWorker;
import fi.jalriria.skinuploader.UploadSkinWorker;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.Executors;

import standin.SkinServer;

/** Fetching a player's skin by name and uploading a skin, against standin.SkinServer on this machine. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SkinServerRun {
    /**
     * The app reads its skin API endpoints from these system properties. All four get the same
     * server URL, so one server answers every kind of request.
     */
    private static final String[] SETTINGS = {"skinapi.api_url", "skinapi.session_url", "skinapi.assets_url", "skinapi.auth_url"};
    /**
     * Fill color of the player skin served for Alex. fetchASkinByName expects to read this color
     * back from the wardrobe after tapping use.
     */
    private static final int ALEX = 0xFFFF0000;
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Started in setUp and stopped in tearDown for each test.
     */
    private SkinServer server;

    @Before
    public void setUp() throws Exception {
        Launcher.pointAtStandIn();
        // Paths are relative to the temporary folder root, which is the directory the server is
        // built over below.
        png("players/Alex.png", ALEX);
        png("SkinTemplates/steve.png", 0xFF0000FF);
        // NoSkin is a player without a skin of their own; Builder's account takes the upload.
        Files.write(new File(folder.getRoot(), "accounts.properties").toPath(),
                "noskin@example.org=secret NoSkin\nbuilder@example.org=secret Builder\n".getBytes());
        // The URL is read back from the running server rather than built from the port passed in.
        server = new SkinServer(folder.getRoot()).start(0);
        for (String setting : SETTINGS) System.setProperty(setting, server.getUrl());
    }

    @After
    public void tearDown() {
        // Cleared so that later tests in the same JVM don't keep pointing at a server that has
        // stopped.
        for (String setting : SETTINGS) System.clearProperty(setting);
        server.stop();
    }

    /**
     * Writes a 64x64 PNG filled with argb under the folder root, creating parent folders first.
     * PNG is lossless, so the quality value of 100 has no effect.
     */
    private void png(String path, int argb) throws Exception {
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            skin(64, 64, argb).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The device has a network: the system meets the worker's waiting work's constraint (workers run off the main thread). */
    private static void network(Class<?> worker) throws Exception {
        // Only work tagged with the worker's class name is considered, and finished work is
        // skipped. With nothing pending, the call only idles.
        for (WorkInfo info : WorkManager.getInstance(SkinsRun.app()).getWorkInfosByTag(worker.getName()).get()) {
            // Constraints are met from a fresh single-thread executor and awaited with get(),
            // which also rethrows any failure from that call.
            if (!info.getState().isFinished()) Executors.newSingleThreadExecutor().submit(() -> {
                WorkManagerTestInitHelper.getTestDriver(SkinsRun.app()).setAllConstraintsMet(info.getId());
                return null;
            }).get();
        }
        // Idling here lets what the released workers post back reach the UI before the caller
        // inspects views.
        Launcher.idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Returns a line describing the screen after the fetch: "not found hint" when that hint is
     * visible, otherwise the activity's private skinUrl field read by reflection. For example,
     * searching Nobody gives "Nobody: not found hint".
     */
    private static String search(Activity steal, String name) throws Exception {
        type(steal, R.id.input_edit_text, name);
        steal.findViewById(R.id.search_icon_image_view).performClick();
        network(SkinFetchService.class);
        return name + ": " + (steal.findViewById(R.id.not_found_hint).getVisibility() == View.VISIBLE ? "not found hint"
                : "preview of " + ReflectionHelpers.getField(steal, "skinUrl"));
    }

    @Test
    public void fetchASkinByName() throws Exception {
        // One slot per search below, filled inside the pick step and read after it returns.
        String[] found = new String[3];
        // SkinsRun.pick opens the wardrobe's chooser, taps this row, runs the step on the screen
        // it starts, and returns the wardrobe's bitmap. Pixel (10,10) of that bitmap is checked
        // against ALEX.
        int pixel = SkinsRun.pick("Skin by player name", steal -> {
            found[0] = search(steal, "Nobody");
            // NoSkin has an account but no file under players, so the result is expected to end
            // with the template path, not the not-found hint.
            found[1] = search(steal, "NoSkin");
            // The name is lower case while the served file is players/Alex.png. Use takes this
            // last result, so the final pixel assertion depends on this search matching.
            found[2] = search(steal, "alex");
            steal.findViewById(R.id.use_skin_button).performClick();
            // Waits for the fetch screen to finish, so pick can hand its result to the wardrobe.
            waitUntil(steal::isFinishing);
        }).getPixel(10, 10);
        // The report is written before the assertions, so the outcome is logged even when one
        // fails.
        Launcher.report("fetchASkinByName", String.join("; ", found) + "; use -> wardrobe skin pixel " + Integer.toHexString(pixel));
        assertTrue(found[0].endsWith("not found hint"));
        assertTrue(found[1].endsWith("/SkinTemplates/steve.png"));
        assertEquals(ALEX, pixel);
    }

    @Test
    public void uploadASkin() throws Exception {
        // One local skin filled with SkinsRun.RED. The upload screen is reached from it through
        // the use chooser.
        SkinListActivity list = SkinsRun.skins(1);
        SkinsRun.useChooserRow(list, 1, "Upload to your account");
        // Where the server is expected to store Builder's upload. Its existence is reported after
        // the wrong password, and its pixel is decoded after the right one.
        File stored = new File(folder.getRoot(), "players/Builder.png");
        // An array, so the lambda can hand its result out.
        boolean[] refused = new boolean[1];
        Activity upload = SkinsRun.answer(list, activity -> {
            type(activity, R.id.username_edit_text, "builder@example.org");
            // A wrong password comes first. The error view must then be visible, and whether the
            // server stored anything is only reported.
            type(activity, R.id.password_edit_password, "wrong");
            activity.findViewById(R.id.login_button).performClick();
            network(AuthenticationWorker.class);
            refused[0] = activity.findViewById(R.id.error_text_view).getVisibility() == View.VISIBLE;
            Launcher.report("uploadASkin", "wrong password: error shown=" + refused[0] + ", stored=" + stored.exists());

            type(activity, R.id.password_edit_password, "secret");
            // The checkbox is ticked before the second login. The authentication work is then
            // released before the upload work, in that order.
            activity.findViewById(R.id.remember_my_credentials_checkbox).performClick();
            activity.findViewById(R.id.login_button).performClick();
            network(AuthenticationWorker.class);
            network(UploadSkinWorker.class);
        });
        // decodeFile returns null when the server stored nothing, so this line then fails with a
        // NullPointerException.
        int pixel = BitmapFactory.decodeFile(stored.getPath()).getPixel(10, 10);
        Launcher.report("uploadASkin", "right password: toast \"" + ShadowToast.getTextOfLatestToast() + "\", finished=" + upload.isFinishing()
                + ", server stored " + stored.getName() + " pixel " + Integer.toHexString(pixel));
        assertTrue(refused[0]);
        // The uploaded skin is the RED skin saved at the start, so the server's copy must carry
        // the same pixel.
        assertEquals(SkinsRun.RED, pixel);
    }
}
