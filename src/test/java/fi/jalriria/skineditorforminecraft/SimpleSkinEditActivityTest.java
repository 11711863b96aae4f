package fi.jalriria.skineditorforminecraft;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import fi.jalriria.app.App;
import fi.jalriria.play_iap.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SimpleSkinEditActivityTest {

    private static final int GREY = 0xFF808080;

    /**
     * A tap at a point of the view's layout, in texture pixels: the layout (w x h, a 4 pixel
     * margin around it) is fitted into the view and centred.
     */
    private static void tap(View view, float layoutW, float layoutH, float x, float y) {
        float scale = Math.min(view.getWidth() / (layoutW + 8), view.getHeight() / (layoutH + 8));
        float sx = (view.getWidth() - (layoutW + 8) * scale) / 2 + (x + 4) * scale;
        float sy = (view.getHeight() - (layoutH + 8) * scale) / 2 + (y + 4) * scale;
        touch(view, sx, sy);
    }

    private static void touch(View view, float sx, float sy) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, sx, sy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, sx, sy, 0));
    }

    private static SimpleSkinEditActivity greySkinEditor() {
        Bitmap skin = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        skin.eraseColor(GREY);
        return Robolectric.buildActivity(SimpleSkinEditActivity.class,
                SimpleSkinEditActivity.createIntentWithBitmap(RuntimeEnvironment.getApplication(), skin))
                .setup().visible().get();
    }

    @Test
    public void paintsFillsErasesPicksAndUndoesThenReturnsTheSkin() {
        SimpleSkinEditActivity activity = greySkinEditor();
        View painter = ((ViewGroup) activity.findViewById(R.id.editor_container)).getChildAt(0);
        EditorState state = activity.getEditorState();

        // The front side is 16x32; its head face covers 4..12 x 0..8. A tap zooms to the head.
        tap(painter, 16, 32, 8, 4);
        // Zoomed: the 8x8 head front, texture (8, 8).
        state.setColor(Color.RED);
        tap(painter, 8, 8, 1.5f, 1.5f);
        state.setColor(Color.BLUE);
        state.setTool(SkinEditorScreen.Tool.PAINT_BUCKET);
        tap(painter, 8, 8, 5.5f, 5.5f);
        state.setTool(SkinEditorScreen.Tool.ERASER);
        tap(painter, 8, 8, 2.5f, 2.5f);
        assertEquals(Color.TRANSPARENT, state.getSkin().getPixel(10, 10));
        state.setTool(SkinEditorScreen.Tool.COLOR_PICKER);
        tap(painter, 8, 8, 1.5f, 1.5f);
        assertEquals(Color.RED, state.getColor());
        activity.findViewById(R.id.undo_button).performClick();

        shadowOf(activity).clickMenuItem(R.id.done);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap result = shadowOf(activity).getResultIntent().getParcelableExtra("skin_bitmap");
        assertEquals(Color.RED, result.getPixel(9, 9));
        // The fill stays on the head's front face and the undo brings back the erased pixel.
        assertEquals(Color.BLUE, result.getPixel(15, 15));
        assertEquals(Color.BLUE, result.getPixel(10, 10));
        assertEquals(GREY, result.getPixel(16, 8));
        assertEquals(GREY, result.getPixel(7, 15));
    }

    @Test
    public void aTapOnTheMirroredBottomSidePaintsTheTexelShownThere() {
        SimpleSkinEditActivity activity = greySkinEditor();
        View painter = ((ViewGroup) activity.findViewById(R.id.editor_container)).getChildAt(0);
        touch(painter, painter.getWidth() / 2f, painter.getHeight() - 1); // the bottom edge: the bottom side
        tap(painter, 16, 8, 6, 0.5f);                                     // its 16x8 layout: the head zooms in
        activity.getEditorState().setColor(Color.RED);
        tap(painter, 8, 8, 0.5f, 0.5f);                                   // the left column shows texel x 23
        assertEquals(Color.RED, activity.getEditorState().getSkin().getPixel(23, 0));
        assertEquals(GREY, activity.getEditorState().getSkin().getPixel(16, 0));
    }
}
