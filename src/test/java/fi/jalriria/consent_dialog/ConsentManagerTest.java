/*
 * Exercises ConsentManager against a plain AppCompatActivity, with the default SharedPreferences
 * as the state shared between the EU check and the dialog. The EU check writes "last_eu_check" and
 * "is_eu", and agreeing writes "EULA_ACCEPTED_KEY". The dialog tests seed or produce those keys,
 * call start, then idle the main looper so posted work runs before the "consent-dialog" fragment
 * is looked up. The EU-check tests run IsEuWorker directly against a local ConfigServer whose
 * "geo/index" file holds the answer, with the server's address passed through the "geo.url" system
 * property.
 */
package fi.jalriria.consent_dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import org.robolectric.RuntimeEnvironment;
import androidx.work.Configuration;
import androidx.work.ListenableWorker;
import androidx.work.testing.TestWorkerBuilder;
import androidx.work.testing.WorkManagerTestInitHelper;

import fi.jalriria.app.App;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Executors;

import standin.ConfigServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ConsentManagerTest {
    /**
     * A fresh temporary folder for each test; the ConfigServer serves files from its root.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Looks up the DialogFragment tagged "consent-dialog" and returns its AlertDialog; the cast
     * throws if no such fragment exists, so call it only after the dialog is expected on screen.
     */
    private static AlertDialog shownDialog(AppCompatActivity activity) {
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("consent-dialog")).getDialog();
    }

    @Test
    public void agreeingSavesTheConsentAndCancellingClosesTheScreen() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The EU check ran within the day and found an EU user.
        prefs.edit().putLong("last_eu_check", System.currentTimeMillis()).putBoolean("is_eu", true).apply();

        // setup() drives the activity through create, start and resume, so start() gets a visible
        // host.
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        ConsentManager consent = new ConsentManager("https://example.com/tos", "https://example.com/privacy");
        // A null saved state stands for a first launch rather than a restore.
        consent.start(controller.get(), null);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = shownDialog(controller.get());
        // The negative button is expected to finish the activity and to leave "EULA_ACCEPTED_KEY"
        // unset, read here with a false default.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
        assertFalse(prefs.getBoolean("EULA_ACCEPTED_KEY", false));

        // A new activity with the same ConsentManager shows that declining recorded nothing,
        // because the dialog is offered again.
        controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        consent.start(controller.get(), null);
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button is expected to store the acceptance as true.
        shownDialog(controller.get()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getBoolean("EULA_ACCEPTED_KEY", false));

        // Accepted: a later start shows nothing.
        controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        consent.start(controller.get(), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, controller.get().getSupportFragmentManager().findFragmentByTag("consent-dialog"));
    }

    @Test
    public void euCheckAsksTheLookupServiceWhenTheNetworkCountryIsUnknown() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        new File(folder.getRoot(), "geo").mkdir();
        // The lookup answer "false" is served at geo/index, so a successful worker should store
        // is_eu as false.
        Files.write(new File(folder.getRoot(), "geo/index").toPath(), "false".getBytes());
        // Port 0 lets the system pick a free port, and getUrl() reports the address actually
        // bound.
        ConfigServer server = new ConfigServer(folder.getRoot()).start(0);
        System.setProperty("geo.url", server.getUrl() + "geo/");
        try {
            // Calling doWork() directly runs the worker on the test thread, so its result and
            // preference writes are complete when it returns.
            ListenableWorker.Result result = TestWorkerBuilder.from(context, IsEuWorker.class, Executors.newSingleThreadExecutor()).build().doWork();
            assertEquals(ListenableWorker.Result.success(), result);
        } finally {
            // Cleared in finally so later tests never reach a stopped server through a leftover
            // property.
            System.clearProperty("geo.url");
            server.stop();
        }
        // The default of true means the assertion passes only if the worker stored false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_eu", true));
    }

    @Test
    public void theFirstDialogWaitsForTheEuCheck() {
        Context context = RuntimeEnvironment.getApplication();
        // The check is queued but has not run yet.
        WorkManagerTestInitHelper.initializeTestWorkManager(context, new Configuration.Builder().setExecutor(command -> { }).build());
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        new ConsentManager("https://example.com/tos", "https://example.com/privacy").start(controller.get(), null);
        shadowOf(Looper.getMainLooper()).idle();
        // With no EU answer yet, no dialog fragment may exist.
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("consent-dialog"));
    }

    @Test
    public void aRecreatedScreenKeepsOneDialog() {
        Context context = RuntimeEnvironment.getApplication();
        // A recent EU result, so start() has no reason to wait for the check.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("last_eu_check", System.currentTimeMillis()).putBoolean("is_eu", true).apply();
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        ConsentManager consent = new ConsentManager("https://example.com/tos", "https://example.com/privacy");
        consent.start(controller.get(), null);
        shadowOf(Looper.getMainLooper()).idle();
        // recreate() destroys and rebuilds the activity, and the fragment manager restores the
        // already-shown dialog fragment itself.
        controller.recreate();
        // A non-null Bundle marks a restore; start() must not add a second dialog on top of the
        // restored one, so exactly one fragment remains.
        consent.start(controller.get(), new Bundle());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void aCroatianNetworkAsksTheLookupService() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The shadow TelephonyManager reports a known network country, yet the lookup service is
        // still expected to decide.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("hr");
        new File(folder.getRoot(), "geo").mkdir();
        Files.write(new File(folder.getRoot(), "geo/index").toPath(), "true".getBytes());
        ConfigServer server = new ConfigServer(folder.getRoot()).start(0);
        System.setProperty("geo.url", server.getUrl() + "geo/");
        try {
            TestWorkerBuilder.from(context, IsEuWorker.class, Executors.newSingleThreadExecutor()).build().doWork();
        } finally {
            System.clearProperty("geo.url");
            server.stop();
        }
        // The default of false means only a stored true from the served "true" answer passes.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_eu", false));
    }
}
