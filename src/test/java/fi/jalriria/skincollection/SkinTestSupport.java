package fi.jalriria.skincollection;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.squareup.picasso.PicassoProvider;

import fi.jalriria.play_iap.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Shared steps of the skin tests: waiting for background work, list rows, activity results. */
public class SkinTestSupport {

    /** Work runs synchronously when enqueued. */
    public static void useTestWorkManager(Context context) {
        WorkManagerTestInitHelper.initializeTestWorkManager(context,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
    }

    /** Robolectric does not start the manifest's providers; Picasso needs its own. */
    public static void startPicasso() {
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** Runs the main looper (and the clock) until the condition holds (Picasso and requery answer from other threads). */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not met in time");
    }

    public static Bitmap skin(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    public static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** Titles of the chooser rows in the dialog's list, top to bottom. */
    public static List<String> rowTitles(RecyclerView items) {
        layOut(items);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.getChildCount(); i++) {
            titles.add(((TextView) items.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    public static void clickRow(RecyclerView items, String title) {
        int index = rowTitles(items).indexOf(title);
        if (index < 0) {
            fail("no row " + title + " in " + rowTitles(items));
        }
        items.getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the activity the host started for a result with that intent, then hands its result back
     * to the host, as the system does.
     */
    public static <T extends AppCompatActivity> T answerWith(AppCompatActivity host, Class<T> started) {
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        if (request == null || !request.intent.getComponent().getClassName().equals(started.getName())) {
            fail("expected " + started.getSimpleName() + " to be started, got " + (request == null ? null : request.intent));
        }
        ActivityController<T> controller = Robolectric.buildActivity(started, request.intent).setup();
        T activity = controller.get();
        ShadowActivity shadow = shadowOf(activity);
        shadowOf(host).receiveResult(request.intent, shadow.getResultCode(), shadow.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    public static Intent nextStarted(AppCompatActivity host) {
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        return request == null ? shadowOf(host).getNextStartedActivity() : request.intent;
    }
}
