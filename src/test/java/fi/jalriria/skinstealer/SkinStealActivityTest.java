/*
 * Tests SkinStealActivity, which searches for a player name and shows the fetched skin in a
 * preview, against a local SkinServer serving one red 64x64 PNG. searchAlex types the name and
 * taps search. It then releases the constraints of every SkinFetchService work item from another
 * thread and waits until the preview has a drawable. One test saves state after a fetch and
 * recreates the activity started but not yet resumed, lets time pass, then resumes it and expects
 * the preview restored. The other taps the use button on an activity opened for a result, forces
 * garbage collections, and expects RESULT_OK.
 */
package fi.jalriria.skinstealer;

import static fi.jalriria.skincollection.SkinTestSupport.skin;
import static fi.jalriria.skincollection.SkinTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import fi.jalriria.app.App;
import fi.jalriria.play_iap.R;
import fi.jalriria.skincollection.SkinTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Executors;

import standin.SkinServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SkinStealActivityTest {
    private static final String[] URL_SETTINGS = {"skinapi.api_url", "skinapi.session_url", "skinapi.assets_url"};
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private SkinServer server;

    @Before
    public void setUp() throws Exception {
        // Both are set up before any activity is built in the tests below.
        SkinTestSupport.useTestWorkManager(ApplicationProvider.getApplicationContext());
        SkinTestSupport.startPicasso();
        File alex = new File(folder.getRoot(), "players/Alex.png");
        alex.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(alex)) {
            // The skin file is encoded with Android's own Bitmap.compress; PNG is lossless, so the
            // served pixels stay exactly 0xFFFF0000.
            skin(64, 64, 0xFFFF0000).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        server = new SkinServer(folder.getRoot()).start(0);
        // Cleared again in tearDown, since system properties outlive the test.
        for (String setting : URL_SETTINGS) System.setProperty(setting, server.getUrl());
    }

    @After
    public void tearDown() {
        for (String setting : URL_SETTINGS) System.clearProperty(setting);
        server.stop();
    }

    /** Opens the screen (for a result when asked) and fetches Alex's skin into the preview. */
    private static ActivityController<SkinStealActivity> searchAlex(boolean forResult) throws Exception {
        ActivityController<SkinStealActivity> controller = Robolectric.buildActivity(SkinStealActivity.class);
        // Set before setup() so the activity already has a calling activity when it is created, as
        // a start for a result would give it.
        if (forResult) shadowOf(controller.get()).setCallingActivity(new ComponentName("caller", "caller.Caller"));
        SkinStealActivity steal = controller.setup().get();
        ((EditText) steal.findViewById(R.id.input_edit_text)).setText("alex");
        steal.findViewById(R.id.search_icon_image_view).performClick();
        // The network comes up; the fetch worker runs off the main thread.
        for (WorkInfo info : WorkManager.getInstance().getWorkInfosByTag(SkinFetchService.class.getName()).get()) {
            // get() blocks until that thread has released the constraints, handling one work item
            // at a time.
            Executors.newSingleThreadExecutor().submit(() -> {
                WorkManagerTestInitHelper.getTestDriver().setAllConstraintsMet(info.getId());
                return null;
            }).get();
        }
        // The preview drawable appearing is the sign that the fetched skin reached the view.
        waitUntil(() -> ((ImageView) steal.findViewById(R.id.skin_preview_image_view)).getDrawable() != null);
        return controller;
    }

    @Test
    public void aFetchRestoredWhileStartedReachesThePreview() throws Exception {
        Bundle state = new Bundle();
        // Pause, save, stop and destroy, as on a system teardown; the bundle keeps whatever the
        // activity saved after the finished fetch.
        searchAlex(false).pause().saveInstanceState(state).stop().destroy();

        // Recreated behind another screen: started, and resumed only later.
        ActivityController<SkinStealActivity> again = Robolectric.buildActivity(SkinStealActivity.class).create(state).start();
        // Fifty rounds each advance the main looper by 10 ms and also sleep 10 ms of real time.
        // Both posted messages and background threads thus get about half a second while the
        // activity is started but not resumed.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // Resumed only now; after draining the looper the preview must hold the restored skin.
        again.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(((ImageView) again.get().findViewById(R.id.skin_preview_image_view)).getDrawable());
    }

    @Test
    public void theUseButtonReturnsTheSkinEvenAfterAGarbageCollection() throws Exception {
        SkinStealActivity steal = searchAlex(true).get();
        steal.findViewById(R.id.use_skin_button).performClick();
        // Three rounds of sleep and System.gc() give the collector chances to reclaim anything
        // reachable only through weak references while the use action is pending.
        for (int i = 0; i < 3; i++) {
            Thread.sleep(100);
            System.gc();
        }
        // Waits for finish(), after which the result code set by the use action can be read.
        waitUntil(steal::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(steal).getResultCode());
    }
}
