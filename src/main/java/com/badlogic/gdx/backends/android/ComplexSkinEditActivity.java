/*
 * Runs the 3D skin editor inside the shared skin-editing screen. createEditorView builds a
 * SkinEditorScreen, hands it the editor state's history as its undo stack and embeds its libGDX
 * view; from then on onEditorUpdated pushes tool, colour, overlay and grid into the screen. Calls
 * that touch the screen are queued with postRunnable, and results such as a new skin or the
 * finished composite go back with runOnUiThread. The two threads share a pending bitmap in a
 * volatile field, which the render thread takes once.
 */
package com.badlogic.gdx.backends.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Toast;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;

import java.io.FileNotFoundException;
import java.util.List;

import fi.jalriria.bitmap.BitmapUtils;
import fi.jalriria.play_iap.R;
import fi.jalriria.skin.SkinRenderer;
import fi.jalriria.skineditorforminecraft.BitmapSkin;
import fi.jalriria.skineditorforminecraft.Callback;
import fi.jalriria.skineditorforminecraft.EditorState;
import fi.jalriria.skineditorforminecraft.Skin;
import fi.jalriria.skineditorforminecraft.SkinEditActivity;
import fi.jalriria.skineditorforminecraft.SkinEditorScreen;
import fi.jalriria.skinmodel.SkinEditorView;
import fi.jalriria.skinmodel.SkinPart;

/**
 * The 3D editor: SkinEditorScreen in the libGDX view of the shared editor screen. The editor
 * state's tool, colour, overlay and grid are handed to the screen, the screen's undo stack is
 * the state's history, and "done" returns the screen's composite skin. Screen calls run on the
 * render thread (postRunnable); its callbacks come back to the UI thread.
 */
public class ComplexSkinEditActivity extends SkinEditActivity
        implements SkinEditorScreen.TextureSource, SkinEditorScreen.EditorListener {

    /**
     * The skin travels as a parcelable extra under skin_bitmap; a null skin adds no extra.
     */
    public static Intent createIntent(Context context, Bitmap skin) {
        Intent intent = new Intent(context, ComplexSkinEditActivity.class);
        if (skin != null) {
            intent.putExtra("skin_bitmap", skin);
        }
        return intent;
    }

    private final EditorState editorState = new EditorState();
    private SkinEditorScreen screen;
    private SkinEditorView.Listener viewListener;
    /**
     * The skin waiting to be loaded by the screen; the render thread takes it.
     */
    private volatile Bitmap pendingSkin;
    /**
     * Last bitmap passed to createSkin, returned by getSkinBitmap when the screen has no composite
     * to give.
     */
    private Bitmap loadedSkin;

    /**
     * Adapts the shared editor's view calls to the screen; each screen call is posted to the
     * render thread.
     */
    private final SkinEditorView editorView = new SkinEditorView() {
        /**
         * The model is turned by touch; there is no flat side to show.
         */
        @Override
        public void setSide(SkinRenderer.Side side) {
        }

        @Override
        public void setPart(SkinPart part) {
            // Only clearing the part (null) does anything, by resetting the screen's view;
            // selecting a specific part is ignored here.
            if (part == null) {
                postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        screen.resetView();
                    }
                });
            }
        }

        @Override
        public void setVisibleParts(final List<SkinPart> visibleParts) {
            postRunnable(new Runnable() {
                @Override
                public void run() {
                    screen.setVisibleParts(visibleParts);
                }
            });
        }

        @Override
        public void setSkinEditorListener(SkinEditorView.Listener listener) {
            // Stored so onPartSelected can forward the screen's selection to it; null until set.
            viewListener = listener;
        }
    };

    @Override
    public EditorState getEditorState() {
        return editorState;
    }

    @Override
    public SkinEditorView getEditorView() {
        return editorView;
    }

    @Override
    public View createEditorView() {
        // The screen is wired to its listener and undo stack before initializeForView starts the
        // libGDX app on it.
        screen = new SkinEditorScreen(this);
        screen.setListener(this);
        screen.setUndoStack(editorState.getHistory());
        // The screen shows and edits the overlay from the start.
        editorState.setOverlayActive(true);
        editorState.setListener(editorStateListener);
        return initializeForView(screen, new AndroidApplicationConfiguration());
    }

    /**
     * The screen drops its textures on the render thread, and the next frame loads this bitmap.
     */
    @Override
    public void createSkin(final Bitmap skinBitmap, final Callback<Skin> callback) {
        // Set before the release is queued, so the bitmap is already waiting when the screen next
        // asks getSkinTexture.
        pendingSkin = skinBitmap;
        loadedSkin = skinBitmap;
        postRunnable(new Runnable() {
            @Override
            public void run() {
                screen.releaseTextures();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Once the old textures are released, the callback gets a BitmapSkin of
                        // the same bitmap on the UI thread.
                        callback.onResult(new BitmapSkin(skinBitmap));
                    }
                });
            }
        });
    }

    @Override
    public void onEditorUpdated() {
        screen.setTool(editorState.getTool());
        // The screen takes RGBA8888, the state holds ARGB.
        int argb = editorState.getColor();
        // Moves alpha from the top byte to the bottom: 0xFF112233 becomes 0x112233FF.
        screen.setBrushColor((argb << 8) | (argb >>> 24));
        screen.setOverlayVisible(editorState.isOverlayActive());
        screen.setWireframe(editorState.isGridVisible());
    }

    @Override
    protected Bitmap getSkinBitmap() {
        Pixmap composite = screen.getCompositeSnapshot();
        // With no composite it falls back to the last bitmap given to createSkin, which is null if
        // none was given.
        if (composite == null) {
            return loadedSkin;
        }
        Bitmap bitmap = BitmapUtils.pixmapToBitmap(composite);
        // The snapshot is disposed once copied into the Bitmap; only the Bitmap is returned.
        composite.dispose();
        return bitmap;
    }

    @Override
    protected void undo() {
        // The undo runs on the calling thread, then the state listener is notified as
        // onHistoryChanged does.
        screen.undo();
        editorStateListener.onStateChanged();
    }

    @Override
    protected void playAnimation(final String name) {
        postRunnable(new Runnable() {
            @Override
            public void run() {
                screen.selectAnimationBySuffix(name);
            }
        });
    }

    /**
     * The composite is taken on the render thread, after any pending edits.
     */
    @Override
    protected void onDone() {
        postRunnable(new Runnable() {
            @Override
            public void run() {
                // Read on the render thread so it comes after edits already queued there;
                // finishWithSkin then runs on the UI thread.
                final Bitmap skin = getSkinBitmap();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finishWithSkin(skin);
                    }
                });
            }
        });
    }

    @Override
    public Texture getSkinTexture() {
        // Read once and cleared, so each bitmap given to createSkin yields one texture; null means
        // nothing new to load.
        Bitmap skin = pendingSkin;
        pendingSkin = null;
        return skin == null ? null : texture(skin);
    }

    @Override
    public Texture getBackgroundTexture() {
        // Decodes the background resource afresh on each call.
        return texture(BitmapFactory.decodeResource(getResources(), R.drawable.background));
    }

    private Texture texture(Bitmap bitmap) {
        try {
            return BitmapUtils.bitmapToTexture(this, bitmap);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void toast(final int message) {
        // Screen callbacks are handled off the UI thread, and a Toast must be shown on the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ComplexSkinEditActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onNothingToErase() {
        toast(R.string.nothing_to_erase);
    }

    @Override
    public void onHistoryChanged() {
        // Runs the state listener on the UI thread, as undo does after its own change.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                editorStateListener.onStateChanged();
            }
        });
    }

    @Override
    public void onFillOnEmptyPixel() {
        toast(R.string.fill_on_empty_pixel);
    }

    /**
     * The screen's start-up, first-frame, texture and view-reset events need no action here.
     */
    @Override
    public void onCreated() {
    }

    @Override
    public void onFirstFrameRendered() {
    }

    @Override
    public void onTextureChanged() {
    }

    @Override
    public void onViewReset() {
    }

    @Override
    public void onPartSelected() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Null until the shared editor sets a listener through setSkinEditorListener.
                if (viewListener != null) {
                    viewListener.onPartSelected();
                }
            }
        });
    }

    @Override
    public void onColorPicked(final int color) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The picked colour is stored in the editor state on the UI thread.
                editorState.setColor(color);
            }
        });
    }
}
