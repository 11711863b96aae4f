/*
 * Checks the login and skin-upload workers end to end against a SkinServer that runs locally on a
 * temporary folder. setUp writes the server's single account, starts the server and points both
 * URL system properties at it; tearDown undoes both. Each test runs a worker synchronously through
 * run. It then inspects the session that AccessData loads from the default SharedPreferences and
 * the files the server wrote under players/.
 */
package fi.jalriria.skinuploader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import org.robolectric.RuntimeEnvironment;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.testing.TestWorkerBuilder;

import fi.jalriria.app.App;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import standin.SkinServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class UploadSkinWorkerTest {
    /**
     * Both endpoints are set to the same server address. setUp, tearDown and the restart test loop
     * over this array, so a new setting added here is set, reset and cleared in all three places.
     */
    private static final String[] URL_SETTINGS = {"skinapi.api_url", "skinapi.auth_url"};
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private SkinServer server;
    private Context context;
    private SharedPreferences preferences;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The account file goes into the folder the server is given, before the server starts. Its
        // one line holds the login name the tests use, the password "secret" and the player name
        // "Builder", whose id and skin file the first test checks.
        Files.write(new File(folder.getRoot(), "accounts.properties").toPath(),
                "player@example.org=secret Builder\n".getBytes(StandardCharsets.UTF_8));
        // The address is read back from getUrl after start rather than built here from the port
        // argument.
        server = new SkinServer(folder.getRoot()).start(0);
        for (String setting : URL_SETTINGS) System.setProperty(setting, server.getUrl());
    }

    @After
    public void tearDown() {
        // Clearing the properties after stopping the server leaves no setting pointing at a dead
        // address for the next test.
        for (String setting : URL_SETTINGS) System.clearProperty(setting);
        server.stop();
    }

    /**
     * doWork is called directly on the built worker, so it runs on the test thread and returns its
     * Result before run returns; the executor is only what the builder needs as the worker's
     * background executor.
     */
    private <W extends Worker> ListenableWorker.Result run(Class<W> worker, Data input) {
        return TestWorkerBuilder.from(context, worker, Executors.newSingleThreadExecutor())
                .setInputData(input).build().doWork();
    }

    /**
     * The image is 64 x 64 with every pixel transparent except a green one at (8, 8), and it is
     * encoded as PNG. The first test compares the stored file byte for byte with these bytes, so
     * the upload must keep the PNG unchanged.
     */
    private static byte[] skinPng() throws Exception {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(8, 8, 0xFF00FF00);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /**
     * Every login uses the one account's name; only the password varies between tests.
     */
    private ListenableWorker.Result login(String password) {
        return run(AuthenticationWorker.class, new Data.Builder()
                .putString("username", "player@example.org").putString("password", password).build());
    }

    /**
     * The worker receives the PNG as Base64 text under "skin_bitmap", not as a Bitmap.
     */
    private ListenableWorker.Result upload(byte[] png) {
        return run(UploadSkinWorker.class, new Data.Builder()
                .putString("skin_bitmap", Base64.encodeToString(png, Base64.DEFAULT)).build());
    }

    @Test
    public void uploadWithTheServersCredentialsStoresTheSkin() throws Exception {
        // The correct password succeeds, and the stored uuid must be the id the server gives the
        // player name "Builder".
        assertEquals(ListenableWorker.Result.success(), login("secret"));
        AccessData session = AccessData.load(preferences);
        assertEquals(SkinServer.idOf("Builder"), session.getUuid());

        // The stored token is checked again before the upload.
        byte[] png = skinPng();
        // Only the result's class is compared, so a success carrying any output data passes.
        assertEquals(ListenableWorker.Result.Success.class, upload(png).getClass());
        // The server stores the skin under players/ with the player name as the file name.
        assertArrayEquals(png, Files.readAllBytes(new File(folder.getRoot(), "players/Builder.png").toPath()));

        // A second login reuses the remembered, still valid token instead of logging in again.
        assertEquals(ListenableWorker.Result.success(), login("not asked"));
        // An unchanged access token shows the second login kept the stored session. The password
        // "not asked" would not match the account, so a fresh login would have failed.
        assertEquals(session.getAccessToken(), AccessData.load(preferences).getAccessToken());
    }

    @Test
    public void wrongCredentialsAreRefusedAndTheUploadAsksForALogin() throws Exception {
        // A wrong password fails the worker and leaves no access token stored.
        assertEquals(ListenableWorker.Result.failure(), login("wrong"));
        assertFalse(AccessData.load(preferences).hasAccessToken());

        ListenableWorker.Result upload = upload(skinPng());
        assertEquals(ListenableWorker.Result.Failure.class, upload.getClass());
        // The failure carries requires_login = true in its output data, which callers can read to
        // ask for a new login.
        assertTrue(upload.getOutputData().getBoolean("requires_login", false));
        // No skin file exists afterwards, so the refused upload never reached the server's
        // storage.
        assertFalse(new File(folder.getRoot(), "players/Builder.png").exists());
    }

    @Test
    public void aTokenTheServerNoLongerKnowsIsDroppedAndTheUploadAsksForALogin() throws Exception {
        // The result of this login is not checked; it only has to leave a token behind.
        login("secret");
        // A restarted account server has forgotten every token it issued.
        server.stop();
        server = new SkinServer(folder.getRoot()).start(0);
        // The new server can have a different address, so both properties are set again before the
        // upload.
        for (String setting : URL_SETTINGS) System.setProperty(setting, server.getUrl());

        ListenableWorker.Result upload = upload(skinPng());
        assertTrue(upload.getOutputData().getBoolean("requires_login", false));
        AccessData session = AccessData.load(preferences);
        // The rejected access token is removed from the stored session while the client token
        // stays, so only the access token has to be issued again.
        assertNull(session.getAccessToken());
        assertNotNull(session.getClientToken());
    }
}
