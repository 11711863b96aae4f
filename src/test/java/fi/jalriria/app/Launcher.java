package fi.jalriria.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;

import standin.ConfigServer;

/**
 * Drives the app the way a user does, for the job runs (classes named *Run, kept out of the normal
 * test run like AppRunner): the stand-in server on this machine, the launcher activity resolved
 * from the manifest, then each screen the previous one starts, with results handed back as the
 * system does.
 */
public final class Launcher {

    /** The stand-in server of the last pointAtStandIn. */
    public static ConfigServer server;

    /** Points the app's config, content and backend URLs at the stand-in server serving stubs/content. */
    public static String pointAtStandIn() throws Exception {
        String url = (server = new ConfigServer(new File("stubs/content")).start(0)).getUrl();
        System.setProperty("adconfig.root_url", url);
        System.setProperty("backend.url", url);
        System.setProperty("geo.url", url + "geo/");
        return url;
    }

    /**
     * Starts the activity that the manifest names for the launcher (work runs at once when its constraints hold).
     * A device's package manager knows the app's own icon; Robolectric's must be told.
     */
    public static Activity start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), app.getApplicationInfo().loadIcon(app.getPackageManager()));
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication(),
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        Robolectric.setupContentProvider(PicassoProvider.class);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        return open(main.setClassName(main.getPackage(), launchers.get(0).activityInfo.name));
    }

    /** Creates, starts and resumes the activity an intent names. */
    public static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        idle();
        return controller.get();
    }

    /** Opens the screen the activity started last (for a result or not). */
    public static Activity follow(Activity from) throws Exception {
        return open(nextStarted(from));
    }

    /** The intent the activity started last, or null. */
    public static Intent nextStarted(Activity from) {
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        return request == null ? shadowOf(from).getNextStartedActivity() : request.intent;
    }

    /** Opens the screen the activity started for a result and hands its result back when it has set one. */
    public static Activity answer(Activity from) throws Exception {
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        Activity started = open(request.intent);
        handBack(from, request.intent, started);
        return started;
    }

    /** Hands the result the started activity set back to the activity that asked for it. */
    public static void handBack(Activity from, Intent request, Activity started) {
        shadowOf(from).receiveResult(request, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        idle();
    }

    /**
     * Completes a queued download as the system's DownloadManager does: fetches the request's URI (the stand-in)
     * into the request's destination, marks it successful, then sends DOWNLOAD_COMPLETE to the receivers the
     * manifest declares for it. Returns the downloaded file.
     */
    public static File completeDownload(long id) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DownloadManager.Request request = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id);
        File file = new File(shadowOf(request).getDestination().getPath());
        try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).setPackage(app.getPackageName())
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(done, 0)) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(app, done);
        }
        idle();
        return file;
    }

    /** Runs the main looper, letting a little time pass for work answered from other threads. */
    public static void idle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** One line of a run's report. */
    public static void report(String job, String what) {
        System.out.println("RUN " + job + ": " + what);
    }

    private Launcher() {
    }
}
