/*
 * Tests SkinFetchService, a worker that takes a "username" and outputs the player's skin as a
 * base64 PNG under "bitmap" together with the "skin_url" it came from. setUp writes single-colour
 * 64x64 PNGs for one player and for the default template into a temporary folder. It also adds an
 * accounts file naming a player with no skin, starts a SkinServer on that folder, and points the
 * three skinapi system properties at it; tearDown clears them and stops the server. fetch builds
 * the worker with TestWorkerBuilder and runs doWork on another thread. A known name returns that
 * skin, a name without a skin returns the default template, and an unknown name fails.
 */
package fi.jalriria.skinstealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import org.robolectric.RuntimeEnvironment;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.testing.TestWorkerBuilder;

import fi.jalriria.app.App;

import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import standin.SkinServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
// Real PNG encoding: the worker hands the skin on as a base64 PNG inside WorkManager's 10 KB Data.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SkinFetchServiceTest {
    /**
     * All three keys get the same server URL, so API, session and asset requests all reach this
     * one local server.
     */
    private static final String[] URL_SETTINGS = {"skinapi.api_url", "skinapi.session_url", "skinapi.assets_url"};
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private SkinServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Robolectric does not start the manifest's providers; Picasso needs its own.
        Robolectric.setupContentProvider(PicassoProvider.class);
        writeSkin("players/Alex.png", 0xFFFF0000);
        writeSkin("SkinTemplates/steve.png", 0xFF0000FF);
        // A player the server knows by name but who has no skin of their own.
        Files.write(new File(folder.getRoot(), "accounts.properties").toPath(),
                "noskin@example.org=secret NoSkin\n".getBytes(StandardCharsets.UTF_8));
        server = new SkinServer(folder.getRoot()).start(0);
        // System properties are JVM-wide, so tearDown clears each key again and later tests do not
        // inherit this server's URL.
        for (String setting : URL_SETTINGS) System.setProperty(setting, server.getUrl());
    }

    @After
    public void tearDown() {
        for (String setting : URL_SETTINGS) System.clearProperty(setting);
        server.stop();
    }

    private void writeSkin(String path, int argb) throws Exception {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        // Every pixel is set, so whichever pixel a test reads, such as (0, 0) in firstPixel,
        // carries the given argb.
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) image.setRGB(x, y, argb);
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        ImageIO.write(image, "png", file);
    }

    /**
     * Blocks until doWork has run to completion and returns its Result, so the tests stay
     * sequential.
     */
    private ListenableWorker.Result fetch(String username) throws Exception {
        SkinFetchService worker = TestWorkerBuilder.from(context, SkinFetchService.class, Executors.newSingleThreadExecutor())
                .setInputData(new Data.Builder().putString("username", username).build())
                .build();
        // Workers run off the main thread; Picasso's blocking get() insists on it.
        return Executors.newSingleThreadExecutor().submit(worker::doWork).get();
    }

    /**
     * Undoes the worker's encoding: base64 text to PNG bytes to a Bitmap. Pixel (0, 0) is enough
     * because every written skin is a single colour.
     */
    private static int firstPixel(Data output) {
        byte[] png = Base64.decode(output.getString("bitmap"), Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
        return bitmap.getPixel(0, 0);
    }

    @Test
    public void fetchingAKnownNameReturnsThatPlayersSkin() throws Exception {
        // The lower-case name still resolves to players/Alex.png. The returned URL uses the
        // server's "/textures/" path.
        ListenableWorker.Result result = fetch("alex");

        assertEquals(ListenableWorker.Result.Success.class, result.getClass());
        assertEquals(server.getUrl() + "/textures/Alex.png", result.getOutputData().getString("skin_url"));
        assertEquals(0xFFFF0000, firstPixel(result.getOutputData()));
    }

    @Test
    public void aPlayerWithoutSkinGetsTheDefaultSkinAndAnUnknownNameFails() throws Exception {
        ListenableWorker.Result noSkin = fetch("NoSkin");
        assertEquals(ListenableWorker.Result.Success.class, noSkin.getClass());
        // A player known to the server but with no skin file gets the SkinTemplates default, red
        // replaced by the template's blue.
        assertEquals(server.getUrl() + "/SkinTemplates/steve.png", noSkin.getOutputData().getString("skin_url"));
        assertEquals(0xFF0000FF, firstPixel(noSkin.getOutputData()));

        ListenableWorker.Result unknown = fetch("Nobody");
        assertEquals(ListenableWorker.Result.Failure.class, unknown.getClass());
        // The failure output still carries the requested username but has no bitmap.
        assertEquals("Nobody", unknown.getOutputData().getString("username"));
        assertNull(unknown.getOutputData().getString("bitmap"));
    }
}
