/*
 * Runs AdConfigUpdateWorker synchronously against a local ConfigServer that serves files written
 * into a temporary folder, then reads back what AdConfig.load finds stored. The server's URL
 * reaches the worker through the adconfig.root_url system property, which is set before each test
 * and cleared after it. A config-locations.json index picks which config file is fetched. The
 * tests cover the versioned entry, the default entry, an unreachable host and a missing file; the
 * last two end with the bundled config's values.
 */
package fi.jalriria.adconfig;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;
import androidx.work.ListenableWorker;
import androidx.work.testing.TestWorkerBuilder;

import com.google.gson.JsonParser;

import fi.jalriria.app.App;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Executors;

import standin.ConfigServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class AdConfigUpdateWorkerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ConfigServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = new ConfigServer(folder.getRoot()).start(0);
        // Set only after the server has started, so its URL is known.
        System.setProperty("adconfig.root_url", server.getUrl());
    }

    @After
    public void tearDown() {
        System.clearProperty("adconfig.root_url");
        server.stop();
    }

    private void write(String path, String text) throws Exception {
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        // The path is relative to the served root, so a name such as "v0.json" in the index
        // resolves to the file written here.
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private ListenableWorker.Result runWorker() {
        // Calling doWork directly runs the worker on the test thread and returns its result
        // without any scheduling.
        return TestWorkerBuilder.from(context, AdConfigUpdateWorker.class, Executors.newSingleThreadExecutor()).build().doWork();
    }

    @Test
    public void refreshStoresTheConfigTheHostNamesForThisVersion() throws Exception {
        // The test build's versionCode is 0: the versioned entry 0 wins over the package and default ones.
        write("config-locations.json", "{\"versioned\": {\"" + context.getPackageName() + "\": {\"0\": \"v0.json\", \"5\": \"v5.json\"}},"
                + " \"" + context.getPackageName() + "\": \"pkg.json\", \"default\": \"default.json\"}");
        write("v0.json", "{\"GENERAL\": {\"PRICES_ENABLED\": false}}");

        assertEquals(ListenableWorker.Result.success(), runWorker());
        // Compared as parsed JSON, so the spacing of the written text does not matter.
        assertEquals(JsonParser.parseString("{\"GENERAL\": {\"PRICES_ENABLED\": false}}"), AdConfig.load(context).getData());
    }

    @Test
    public void refreshFallsBackToTheDefaultEntryAndThenToTheBundledConfig() throws Exception {
        write("config-locations.json", "{\"default\": \"default.json\"}");
        write("default.json", "{\"GENERAL\": {\"COOLDOWN\": {\"BANNER\": 7}}}");
        runWorker();
        assertEquals(7, AdConfig.load(context).get(AdConfig.AdType.GENERAL, AdConfig.ConfigKey.COOLDOWN, AdConfig.ConfigKey.BANNER).getAsInt());

        // Host unreachable: the bundled asset replaces the stored config.
        server.stop();
        // With the server stopped the fetch fails, yet the worker still reports success, and the
        // stored banner cooldown drops from 7 back to the bundled 0.
        assertEquals(ListenableWorker.Result.success(), runWorker());
        assertEquals(0, AdConfig.load(context).get(AdConfig.AdType.GENERAL, AdConfig.ConfigKey.COOLDOWN, AdConfig.ConfigKey.BANNER).getAsInt());
        // Restarted so that tearDown has a running server to stop.
        server = new ConfigServer(folder.getRoot()).start(0);
    }

    @Test
    public void aMissingConfigFileFallsBackToTheBundledConfig() throws Exception {
        write("config-locations.json", "{\"default\": \"missing.json\"}");
        // The index names a file the server does not have; the result is still success, and the
        // bundled cooldown of 0 is read.
        assertEquals(ListenableWorker.Result.success(), runWorker());
        assertEquals(0, AdConfig.load(context).get(AdConfig.AdType.GENERAL, AdConfig.ConfigKey.COOLDOWN, AdConfig.ConfigKey.BANNER).getAsInt());
    }
}
