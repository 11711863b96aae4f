/*
 * Hosts a libGDX application inside an InventoryActivity. initializeForView builds the graphics,
 * input, audio, files, net and clipboard backends, publishes them through the static Gdx fields
 * and returns the view to embed. onPause and onResume drive those backends only once graphics
 * exists, so before initialization they just forward to InventoryActivity. Runnables queued by
 * postRunnable and the lifecycle listeners are handed out through the AndroidApplicationBase
 * getters, and changes made here lock on the collection itself. Logging goes through a replaceable
 * ApplicationLogger, filtered by the current log level.
 */
package com.badlogic.gdx.backends.android;

import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.view.View;
import android.view.Window;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.ApplicationLogger;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.LifecycleListener;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.android.surfaceview.FillResolutionStrategy;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Clipboard;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.badlogic.gdx.utils.SnapshotArray;

import fi.jalriria.inventoryactivity.InventoryActivity;

/**
 * A libGDX host activity like AndroidApplication, for a libGDX view inside an ordinary layout
 * (initializeForView only), built on InventoryActivity so the screen keeps the app's data store,
 * inventory, ad config and premium state. It sits in this package because AndroidGraphics'
 * pause, resume and destroy are package-private. Until initializeForView is called it is a plain
 * InventoryActivity.
 */
public class AndroidInventoryApplication extends InventoryActivity implements AndroidApplicationBase {

    static {
        // Loads libGDX's native libraries when the class is first initialized, before any backend
        // object can be created.
        GdxNativesLoader.load();
    }

    protected AndroidGraphics graphics;
    protected AndroidInput input;
    protected AndroidAudio audio;
    protected AndroidFiles files;
    protected AndroidNet net;
    protected AndroidClipboard clipboard;
    protected ApplicationListener listener;
    public Handler handler;
    /**
     * Lets onResume tell the first resume after start-up from later ones; only later ones also
     * resume graphics and audio.
     */
    protected boolean firstResume = true;
    /**
     * Queue filled by postRunnable; its lock is the list itself, so any code draining it must
     * synchronize on the same object.
     */
    protected final Array<Runnable> runnables = new Array<Runnable>();
    /**
     * Handed out by getExecutedRunnables; nothing in this class adds to it.
     */
    protected final Array<Runnable> executedRunnables = new Array<Runnable>();
    protected final SnapshotArray<LifecycleListener> lifecycleListeners = new SnapshotArray<LifecycleListener>(LifecycleListener.class);
    /**
     * Messages above this level are dropped; LOG_INFO keeps info and error output and drops debug.
     */
    protected int logLevel = LOG_INFO;
    protected ApplicationLogger applicationLogger = new AndroidApplicationLogger();

    /**
     * Sets up graphics, input, audio, files and net for the listener and returns the view it
     * draws into; the caller puts the view into its layout.
     */
    public View initializeForView(ApplicationListener listener, AndroidApplicationConfiguration config) {
        // Graphics is built first because createInput reads graphics.view.
        graphics = createGraphics(config);
        input = createInput(this, this, graphics.view, config);
        audio = createAudio(this, config);
        files = new AndroidFiles(getAssets(), this);
        net = new AndroidNet(this, config);
        clipboard = new AndroidClipboard(this);
        this.listener = listener;
        // Created on the calling thread, so exit() later runs finish() on that thread's looper.
        this.handler = new Handler();
        // Ties audio to the lifecycle: paused on pause, disposed on dispose. Resume is empty
        // because onResume resumes audio itself after the first resume.
        addLifecycleListener(new LifecycleListener() {
            @Override
            public void resume() {
            }

            @Override
            public void pause() {
                audio.pause();
            }

            @Override
            public void dispose() {
                audio.dispose();
            }
        });
        // Publishes the backends in the static Gdx fields before the view is returned to the
        // caller.
        setGdx();
        return graphics.getView();
    }

    /**
     * A device without OpenGL ES 2.0 (no EGL, as on the JVM) gets the stand-in device instead.
     */
    private AndroidGraphics createGraphics(AndroidApplicationConfiguration config) {
        // Used when the configuration sets no resolution strategy, and always for StandInGraphics.
        FillResolutionStrategy strategy = new FillResolutionStrategy();
        try {
            return new AndroidGraphics(this, config, config.resolutionStrategy == null ? strategy : config.resolutionStrategy);
        } catch (Throwable noGlDevice) {
            log("AndroidInventoryApplication", "No OpenGL ES device, using the stand-in: " + noGlDevice);
            return new StandInGraphics(this, config, strategy);
        }
    }

    private void setGdx() {
        Gdx.app = this;
        Gdx.input = this.getInput();
        Gdx.audio = this.getAudio();
        Gdx.files = this.getFiles();
        Gdx.graphics = this.getGraphics();
        Gdx.net = this.getNet();
    }

    @Override
    protected void onPause() {
        // Before initializeForView has run, graphics is null and the pause goes straight to
        // InventoryActivity.
        if (graphics != null) {
            // Rendering is made continuous while pausing so the render thread sees the pause.
            boolean isContinuous = graphics.isContinuousRendering();
            boolean isContinuousEnforced = AndroidGraphics.enforceContinuousRendering;
            AndroidGraphics.enforceContinuousRendering = true;
            graphics.setContinuousRendering(true);
            graphics.pause();
            input.onPause();
            // Managed GL caches are cleared and graphics destroyed only when the activity is
            // finishing; an ordinary pause keeps them.
            if (isFinishing()) {
                graphics.clearManagedCaches();
                graphics.destroy();
            }
            // The enforced flag and the continuous mode are put back as they were, so pausing does
            // not change the app's chosen rendering mode.
            AndroidGraphics.enforceContinuousRendering = isContinuousEnforced;
            graphics.setContinuousRendering(isContinuous);
            // The GL surface view is paused last, after graphics.pause has run with continuous
            // rendering forced.
            graphics.onPauseGLSurfaceView();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (graphics != null) {
            // The Gdx fields are static, so they are reset to this activity's backends on every
            // resume.
            setGdx();
            input.onResume();
            graphics.onResumeGLSurfaceView();
            // The first resume follows start-up, so graphics and audio are resumed only from the
            // second resume on.
            if (!firstResume) {
                graphics.resume();
                audio.resume();
            } else {
                firstResume = false;
            }
        }
        super.onResume();
    }

    @Override
    public ApplicationListener getApplicationListener() {
        return listener;
    }

    @Override
    public Audio getAudio() {
        return audio;
    }

    @Override
    public AndroidInput getInput() {
        return input;
    }

    @Override
    public Files getFiles() {
        return files;
    }

    @Override
    public Graphics getGraphics() {
        return graphics;
    }

    @Override
    public Net getNet() {
        return net;
    }

    @Override
    public ApplicationType getType() {
        return ApplicationType.Android;
    }

    @Override
    public int getVersion() {
        // The API level of the running device.
        return Build.VERSION.SDK_INT;
    }

    @Override
    public long getJavaHeap() {
        // Used Java heap in bytes: for example a 64 MB total with 16 MB free gives 48 MB.
        return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
    }

    @Override
    public long getNativeHeap() {
        return Debug.getNativeHeapAllocatedSize();
    }

    @Override
    public Preferences getPreferences(String name) {
        // Builds a new wrapper on each call over the private SharedPreferences file of that name.
        return new AndroidPreferences(getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    @Override
    public Clipboard getClipboard() {
        return clipboard;
    }

    /**
     * The runnable runs on the render thread before the next frame.
     */
    @Override
    public void postRunnable(Runnable runnable) {
        // Locked because the queue is drained from the render thread; requestRendering wakes a
        // non-continuous renderer so the runnable runs on the next frame.
        synchronized (runnables) {
            runnables.add(runnable);
            Gdx.graphics.requestRendering();
        }
    }

    @Override
    public void exit() {
        // finish() is posted through the handler rather than called directly, so it runs on the
        // handler's thread even when exit is called from the render thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    @Override
    public void debug(String tag, String message) {
        // Levels rise from LOG_ERROR through LOG_INFO to LOG_DEBUG, so debug output needs the
        // highest level.
        if (logLevel >= LOG_DEBUG) applicationLogger.debug(tag, message);
    }

    @Override
    public void debug(String tag, String message, Throwable exception) {
        if (logLevel >= LOG_DEBUG) applicationLogger.debug(tag, message, exception);
    }

    @Override
    public void log(String tag, String message) {
        if (logLevel >= LOG_INFO) applicationLogger.log(tag, message);
    }

    @Override
    public void log(String tag, String message, Throwable exception) {
        if (logLevel >= LOG_INFO) applicationLogger.log(tag, message, exception);
    }

    @Override
    public void error(String tag, String message) {
        if (logLevel >= LOG_ERROR) applicationLogger.error(tag, message);
    }

    @Override
    public void error(String tag, String message, Throwable exception) {
        if (logLevel >= LOG_ERROR) applicationLogger.error(tag, message, exception);
    }

    @Override
    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    @Override
    public int getLogLevel() {
        return logLevel;
    }

    @Override
    public void setApplicationLogger(ApplicationLogger applicationLogger) {
        this.applicationLogger = applicationLogger;
    }

    @Override
    public ApplicationLogger getApplicationLogger() {
        return applicationLogger;
    }

    @Override
    public void addLifecycleListener(LifecycleListener listener) {
        // SnapshotArray lets the list be iterated while listeners are added or removed; the lock
        // guards concurrent changes.
        synchronized (lifecycleListeners) {
            lifecycleListeners.add(listener);
        }
    }

    @Override
    public void removeLifecycleListener(LifecycleListener listener) {
        synchronized (lifecycleListeners) {
            // Removal is by identity (true), so an equal but distinct listener object is not
            // removed.
            lifecycleListeners.removeValue(listener, true);
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public Array<Runnable> getRunnables() {
        return runnables;
    }

    @Override
    public Array<Runnable> getExecutedRunnables() {
        return executedRunnables;
    }

    @Override
    public SnapshotArray<LifecycleListener> getLifecycleListeners() {
        return lifecycleListeners;
    }

    @Override
    public Window getApplicationWindow() {
        return getWindow();
    }

    /**
     * The view sits inside the activity's own layout, so the window's system bars stay as they are.
     */
    @Override
    public void useImmersiveMode(boolean use) {
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public AndroidAudio createAudio(Context context, AndroidApplicationConfiguration config) {
        return new DefaultAndroidAudio(context, config);
    }

    @Override
    public AndroidInput createInput(Application activity, Context context, Object view, AndroidApplicationConfiguration config) {
        return new DefaultAndroidInput(this, this, graphics.view, config);
    }
}
