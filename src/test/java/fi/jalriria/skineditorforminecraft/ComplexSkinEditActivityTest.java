/*
 * Tests ComplexSkinEditActivity through the SkinEditorScreen taken from Gdx.app's application
 * listener, using the activity's EditorState for the tool and colour. The first test seeds a grey
 * 64x64 skin with one translucent overlay texel. It then picks that texel's colour, paints two
 * texels with the brush, undoes once, and finishes through the done menu item, checking the merged
 * skin returned in "skin_bitmap". greyEditor builds a visible editor over an all-grey skin for the
 * other two tests. One taps an animation row after the adapter's purchase state changed but before
 * the rows are rebound. The other checks that no "temp_" files remain after the activity is
 * destroyed.
 */
package fi.jalriria.skineditorforminecraft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.ComplexSkinEditActivity;
import com.badlogic.gdx.math.Vector2;

import fi.jalriria.app.App;
import fi.jalriria.play_iap.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Runs on the stand-in device (no OpenGL ES here): the screen loads the model and the skin and
 * edits its pixels; the texel a touch would hit is given as the picking pass would report it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComplexSkinEditActivityTest {

    /**
     * Opaque mid grey: any result pixel still equal to it was left untouched by the edits.
     */
    private static final int GREY = 0xFF808080;

    @Test
    public void theScreenLoadsTheModelPaintsUndoesAndReturnsTheMergedSkin() {
        Bitmap skin = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        skin.eraseColor(GREY);
        // A half-transparent overlay texel over head front (9, 9).
        skin.setPixel(41, 9, 0x80FF0000);
        ComplexSkinEditActivity activity = Robolectric.buildActivity(ComplexSkinEditActivity.class,
                ComplexSkinEditActivity.createIntent(RuntimeEnvironment.getApplication(), skin)).setup().visible().get();
        // Drains posted main-thread work so the screen has finished loading before isReady() is
        // asserted.
        ShadowLooper.idleMainLooper();
        SkinEditorScreen screen = (SkinEditorScreen) Gdx.app.getApplicationListener();
        assertTrue(screen.isReady());

        // The overlay is edited in base coordinates: head front (9, 9) is overlay texel (41, 9).
        // The picker keeps its alpha.
        activity.getEditorState().setTool(SkinEditorScreen.Tool.COLOR_PICKER);
        // With COLOR_PICKER, the texel (9, 9) resolves to overlay texel (41, 9), which holds
        // 0x80FF0000. The picked colour therefore keeps alpha 0x80 rather than the opaque grey
        // below it.
        screen.paintTexel(new Vector2(9, 9));
        ShadowLooper.idleMainLooper();
        assertEquals(0x80, Color.alpha(activity.getEditorState().getColor()));

        activity.getEditorState().setTool(SkinEditorScreen.Tool.BRUSH);
        activity.getEditorState().setColor(Color.RED);
        // Two brush strokes at head-front (9, 9) and (10, 9), which land on overlay texels (41, 9)
        // and (42, 9). The single undo below reverts only the second stroke.
        screen.paintTexel(new Vector2(9, 9));
        screen.paintTexel(new Vector2(10, 9));
        activity.findViewById(R.id.undo_button).performClick();
        ShadowLooper.idleMainLooper();

        // The done item ends the activity with RESULT_OK and puts the merged skin in the result
        // intent.
        shadowOf(activity).clickMenuItem(R.id.done);
        ShadowLooper.idleMainLooper();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap result = shadowOf(activity).getResultIntent().getParcelableExtra("skin_bitmap");
        // (41, 9) is opaque red from the first stroke; (42, 9) is grey again because the undo
        // removed the second stroke.
        assertEquals(Color.RED, result.getPixel(41, 9));
        assertEquals(GREY, result.getPixel(42, 9));
        // Base texel (9, 9) is unchanged: the brush wrote to the overlay position, not to the base
        // layer.
        assertEquals(GREY, result.getPixel(9, 9));
    }

    /**
     * Returns the controller rather than the activity, so a test can still drive lifecycle steps
     * such as destroy.
     */
    private static ActivityController<ComplexSkinEditActivity> greyEditor() {
        Bitmap skin = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        skin.eraseColor(GREY);
        ActivityController<ComplexSkinEditActivity> controller = Robolectric.buildActivity(ComplexSkinEditActivity.class,
                ComplexSkinEditActivity.createIntent(RuntimeEnvironment.getApplication(), skin)).setup().visible();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /**
     * Depth-first search for the first RecyclerView. The loop never descends into a RecyclerView's
     * own children, and a leaf view yields null unless it is itself a RecyclerView.
     */
    private static RecyclerView list(View view) {
        for (int i = 0; view instanceof ViewGroup && !(view instanceof RecyclerView) && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return view instanceof RecyclerView ? (RecyclerView) view : null;
    }

    @Test
    public void anAnimationTappedBeforeItsRowIsBoundAgainStillPlays() {
        // Opens the animations dialog directly through onAdvancedToolRequested; the RecyclerView
        // is then found in that dialog's window.
        greyEditor().get().onAdvancedToolRequested("animations");
        ShadowLooper.idleMainLooper();
        RecyclerView animations = list(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The rows are rebound on the next layout pass; the tap comes first.
        ((AnimationAdapter) animations.getAdapter()).setPurchased(false);
        animations.getChildAt(0).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theEditorsTextureFilesGoWhenItCloses() {
        ActivityController<ComplexSkinEditActivity> controller = greyEditor();
        // Calling finish() before destroy makes this a real close, with isFinishing() true, rather
        // than a configuration change.
        controller.get().finish();
        controller.pause().stop().destroy();
        // Counts files in the app files dir whose names start with "temp_"; none may remain once
        // the editor is destroyed.
        assertEquals(0, RuntimeEnvironment.getApplication().getFilesDir().list((dir, name) -> name.startsWith("temp_")).length);
    }
}
