/*
 * Tests UploadActivity's login and upload flow against a local SkinServer whose accounts file
 * holds one user, with two skinapi URL properties pointed at it. open builds the activity with a
 * green 64x64 skin in "skin_bitmap". logIn fills the form, optionally ticks remember, taps login
 * and calls network. network marks the constraints met for each unfinished item tagged with
 * AuthenticationWorker's name, then drains the main looper. work lists items by a worker's
 * class-name tag, which lets the tests count UploadSkinWorker entries. There are two after two
 * logins, and one after a recreate during the upload, after which the running upload makes the
 * activity finish.
 */
package fi.jalriria.skinuploader;

import static fi.jalriria.skincollection.SkinTestSupport.skin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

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
import java.nio.file.Files;
import java.util.List;

import standin.SkinServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
// Real PNG encoding: the upload hands the skin on as a base64 PNG inside WorkManager's 10 KB Data.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadActivityTest {
    /**
     * Only the API and auth URLs are redirected for this flow.
     */
    private static final String[] URL_SETTINGS = {"skinapi.api_url", "skinapi.auth_url"};
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private SkinServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = ApplicationProvider.getApplicationContext();
        SkinTestSupport.useTestWorkManager(context);
        Files.write(new File(folder.getRoot(), "accounts.properties").toPath(), "player@example.org=secret Builder\n".getBytes());
        server = new SkinServer(folder.getRoot()).start(0);
        for (String setting : URL_SETTINGS) System.setProperty(setting, server.getUrl());
    }

    @After
    public void tearDown() {
        for (String setting : URL_SETTINGS) System.clearProperty(setting);
        server.stop();
    }

    private ActivityController<UploadActivity> open() {
        return Robolectric.buildActivity(UploadActivity.class,
                new Intent(context, UploadActivity.class).putExtra("skin_bitmap", skin(64, 64, 0xFF00AA00))).setup();
    }

    /**
     * Lists the work tagged with the worker's class name, including finished items, so counts
     * build up over the course of one test.
     */
    private static List<WorkInfo> work(Class<?> worker) throws Exception {
        return WorkManager.getInstance().getWorkInfosByTag(worker.getName()).get();
    }

    /** The network comes up for the worker's waiting work. */
    private static void network(Class<?> worker) throws Exception {
        for (WorkInfo info : work(worker)) {
            // Finished items are skipped; only waiting work has its constraints released.
            if (!info.getState().isFinished()) WorkManagerTestInitHelper.getTestDriver().setAllConstraintsMet(info.getId());
        }
        // Drains the main looper so callbacks from the work that just ran happen before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void logIn(UploadActivity activity, String password, boolean remember) throws Exception {
        ((EditText) activity.findViewById(R.id.username_edit_text)).setText("player@example.org");
        ((EditText) activity.findViewById(R.id.password_edit_password)).setText(password);
        // One click ticks the unticked checkbox.
        if (remember) activity.findViewById(R.id.remember_my_credentials_checkbox).performClick();
        activity.findViewById(R.id.login_button).performClick();
        network(AuthenticationWorker.class);
    }

    @Test
    public void aRememberedLoginKeepsNoPasswordAndStillLogsIn() throws Exception {
        logIn(open().get(), "secret", true);
        // Remembering the login stores no "password" key in the default shared preferences.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).contains("password"));

        // The next upload: the remembered username with no password logs in through the kept session.
        UploadActivity again = open().get();
        // The second open leaves the password field empty, and login is tapped with it empty.
        assertEquals("", ((EditText) again.findViewById(R.id.password_edit_password)).getText().toString());
        again.findViewById(R.id.login_button).performClick();
        network(AuthenticationWorker.class);
        // A GONE error view means the passwordless login raised no error.
        assertEquals(View.GONE, again.findViewById(R.id.error_text_view).getVisibility());
        // One upload item per successful login, so the passwordless login also reached the upload
        // step.
        assertEquals(2, work(UploadSkinWorker.class).size());
    }

    @Test
    public void rotatingDuringTheUploadUploadsOnceAndFollowsIt() throws Exception {
        ActivityController<UploadActivity> controller = open();
        logIn(controller.get(), "secret", false);
        // recreate() rebuilds the activity as a rotation would, while the upload work is still
        // waiting for its network constraint.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // Still one item: the rebuilt activity enqueued no second upload.
        assertEquals(1, work(UploadSkinWorker.class).size());

        // Running the existing upload makes the rebuilt activity finish, so it follows the work
        // started before recreate().
        network(UploadSkinWorker.class);
        assertTrue(controller.get().isFinishing());
    }
}
