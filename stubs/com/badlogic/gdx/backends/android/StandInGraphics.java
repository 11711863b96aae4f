package com.badlogic.gdx.backends.android;

import android.view.View;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.GLVersion;
import com.badlogic.gdx.backends.android.surfaceview.GLSurfaceView20;
import com.badlogic.gdx.backends.android.surfaceview.ResolutionStrategy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the phone's OpenGL ES device, used by AndroidInventoryApplication where there is
 * none (no EGL, e.g. under Robolectric on the JVM). It is AndroidGraphics without a GL thread:
 * the surface "appears" when the view is laid out, and frames (create, resize, render and the
 * posted runnables) run on the main looper when rendering is requested. Its GL keeps no pixels
 * and draws nothing; it hands out object names, reports shaders compiled and linked, framebuffers
 * complete and the usual limits, and reads back the last clear colour. So the screens' own code
 * runs (model loading, Pixmap work, batches, framebuffers), while what needs a rasterizer (what
 * the picking pass reads under a pointer) only ever sees the cleared background.
 */
public class StandInGraphics extends AndroidGraphics {

    private boolean continuous = true;
    private boolean framePosted;
    private final GL20 gl = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(),
            new Class<?>[]{GL20.class, GL10.class}, new StandInGL());

    public StandInGraphics(AndroidApplicationBase application, AndroidApplicationConfiguration config, ResolutionStrategy resolutionStrategy) {
        super(application, config, resolutionStrategy);
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (right - left > 0 && bottom - top > 0 && (right - left != width || bottom - top != height)) {
                    surfaceChanged(right - left, bottom - top);
                }
            }
        });
    }

    /** No EGL to ask; the stand-in answers for OpenGL ES 2.0. */
    @Override
    protected boolean checkGL20() {
        return true;
    }

    /** The view without a renderer, so no GL thread is started. */
    @Override
    protected GLSurfaceView20 createGLSurfaceView(AndroidApplicationBase application, ResolutionStrategy resolutionStrategy) {
        return new GLSurfaceView20(application.getContext(), resolutionStrategy);
    }

    private void surfaceChanged(int w, int h) {
        if (!created) {
            setGL20(gl);
            Gdx.gl = gl;
            Gdx.gl20 = gl;
            glVersion = new GLVersion(Application.ApplicationType.Android, "OpenGL ES 2.0", "stand-in", "stand-in");
        }
        onSurfaceChanged((GL10) gl, w, h);
        onDrawFrame((GL10) gl);
    }

    @Override
    protected void updateSafeAreaInsets() {
    }

    @Override
    public void requestRendering() {
        if (!created || framePosted) {
            return;
        }
        framePosted = true;
        app.getHandler().post(new Runnable() {
            @Override
            public void run() {
                framePosted = false;
                onDrawFrame((GL10) gl);
            }
        });
    }

    @Override
    public void setContinuousRendering(boolean isContinuous) {
        this.continuous = isContinuous;
    }

    @Override
    public boolean isContinuousRendering() {
        return continuous;
    }

    @Override
    public void onPauseGLSurfaceView() {
    }

    @Override
    public void onResumeGLSurfaceView() {
    }

    /** There is no render thread to wait for: the pause frame runs here. */
    @Override
    void pause() {
        synchronized (synch) {
            if (!running) return;
            running = false;
            pause = true;
        }
        onDrawFrame((GL10) gl);
    }

    /** Without a surface no frame ever ran, so nothing is disposed (as on a device). */
    @Override
    void destroy() {
        if (!created) return;
        synchronized (synch) {
            running = false;
            destroy = true;
        }
        onDrawFrame((GL10) gl);
    }

    /** The driver's answers; every call not named here does nothing and returns 0 or false. */
    private static class StandInGL implements InvocationHandler {
        private int names = 0;
        private final float[] clearColor = {0, 0, 0, 0};

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            String name = method.getName();
            switch (name) {
                case "glGenTexture":
                case "glGenBuffer":
                case "glGenFramebuffer":
                case "glGenRenderbuffer":
                case "glCreateShader":
                case "glCreateProgram":
                case "glGetUniformLocation":
                    return ++names;
                case "glGetAttribLocation":
                    return -1;
                case "glCheckFramebufferStatus":
                    return GL20.GL_FRAMEBUFFER_COMPLETE;
                case "glGetString":
                    return (Integer) args[0] == GL20.GL_VERSION ? "OpenGL ES 2.0 stand-in" : "";
                case "glGetShaderInfoLog":
                case "glGetProgramInfoLog":
                    return "";
                case "glGetShaderiv":
                    ((IntBuffer) args[2]).put(0, (Integer) args[1] == GL20.GL_COMPILE_STATUS ? 1 : 0);
                    return null;
                case "glGetProgramiv":
                    ((IntBuffer) args[2]).put(0, (Integer) args[1] == GL20.GL_LINK_STATUS ? 1 : 0);
                    return null;
                case "glGetIntegerv":
                    ((IntBuffer) args[1]).put(0, integer((Integer) args[0]));
                    return null;
                case "glClearColor":
                    for (int i = 0; i < 4; i++) clearColor[i] = (Float) args[i];
                    return null;
                case "glReadPixels":
                    readPixels((Integer) args[2] * (Integer) args[3], (Buffer) args[6]);
                    return null;
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "equals":
                    return proxy == args[0];
                case "toString":
                    return "StandInGL";
            }
            Class<?> type = method.getReturnType();
            if (type == boolean.class) return false;
            if (type == int.class) return 0;
            if (type == float.class) return 0f;
            if (type == long.class) return 0L;
            return null;
        }

        private int integer(int pname) {
            switch (pname) {
                case GL20.GL_MAX_TEXTURE_IMAGE_UNITS:
                case GL20.GL_MAX_COMBINED_TEXTURE_IMAGE_UNITS:
                    return 8;
                case GL20.GL_MAX_TEXTURE_SIZE:
                    return 4096;
                case GL20.GL_MAX_VERTEX_ATTRIBS:
                    return 16;
                default:
                    return 0;
            }
        }

        /** Every pixel read holds the colour of the last clear, as RGBA bytes. */
        private void readPixels(int count, Buffer pixels) {
            if (pixels instanceof ByteBuffer) {
                ByteBuffer bytes = (ByteBuffer) pixels;
                for (int i = 0; i < count * 4 && i < bytes.capacity(); i++) {
                    bytes.put(i, (byte) Math.round(clearColor[i % 4] * 255));
                }
            }
        }
    }
}
