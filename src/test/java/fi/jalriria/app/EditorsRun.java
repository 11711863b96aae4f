package fi.jalriria.app;

import static fi.jalriria.skincollection.SkinTestSupport.skin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;

import fi.jalriria.play_iap.R;
import fi.jalriria.skincollection.SkinListActivity;
import fi.jalriria.skincollection.SkinListFragment;
import fi.jalriria.skineditorforminecraft.SkinEditActivity;
import fi.jalriria.skineditorforminecraft.SkinEditorScreen;
import fi.jalriria.skindata.LocalSkinEntity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

/** The editor jobs, each from the launcher (HomeActivity's last row, "Skins"). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorsRun {
    static final int GREY = 0xFF808080, RED = 0xFFFF0000, ORANGE = 0xFFFF8800;
    /** The screens opened: {who started it, the intent, the screen}, last first. */
    static final Deque<Object[]> hops = new ArrayDeque<>();

    @BeforeClass
    public static void standIn() throws Exception {
        Launcher.pointAtStandIn();
    }

    /** Launcher, then "Skins"; the user's own skins (`given`) are in the list. */
    static SkinListActivity skins(Bitmap... given) throws Exception {
        hops.clear();
        App app = (App) RuntimeEnvironment.getApplication();
        for (Bitmap b : given) SkinListFragment.saveSkinBitmap(app, app.getDataStore(), b);
        return SkinsRun.skins(0);
    }

    /** Opens the screen `from` started last. */
    static Activity open(Activity from) throws Exception {
        Intent request = Launcher.nextStarted(from);
        Activity started = Launcher.open(request);
        hops.push(new Object[]{from, request, started});
        return started;
    }

    /** Each screen, last first, hands its result back to the one that started it. */
    static void handBackAll() {
        for (Object[] hop; (hop = hops.poll()) != null; ) Launcher.handBack((Activity) hop[0], (Intent) hop[1], (Activity) hop[2]);
    }

    /** `from` (the saver, or the list's use chooser) opens ChooseEditorActivity: tick "remember choice" or not, press a button; the editor opens. */
    static SkinEditActivity chooseEditor(Activity from, boolean remember, int button) throws Exception {
        Activity chooser = open(from);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) ((AppCompatActivity) chooser).getSupportFragmentManager()
                .findFragmentByTag("choice_dialog")).getDialog();
        if (remember) dialog.getListView().performItemClick(null, 0, 0);
        dialog.getButton(button).performClick();
        Launcher.idle();
        return (SkinEditActivity) open(chooser);
    }

    static void touch(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        Launcher.idle();
    }

    /** A tap at point (x, y) of the flat painter's layout (w x h plus a 4 px margin, fitted and centred). */
    static void tap(Activity editor, float w, float h, float x, float y) {
        View view = ((ViewGroup) editor.findViewById(R.id.editor_container)).getChildAt(0);
        float scale = Math.min(view.getWidth() / (w + 8), view.getHeight() / (h + 8));
        touch(view, (view.getWidth() - (w + 8) * scale) / 2 + (x + 4) * scale, (view.getHeight() - (h + 8) * scale) / 2 + (y + 4) * scale);
    }

    static void tool(Activity editor, SkinEditorScreen.Tool tool) {
        ((Spinner) editor.findViewById(R.id.tool_spinner)).setSelection(tool.ordinal());
        Launcher.idle();
    }

    /** "Done" in the editor; the results travel back; returns what the editor returned. */
    static Bitmap done(Activity editor) {
        shadowOf(editor).clickMenuItem(R.id.done);
        Launcher.idle();
        handBackAll();
        return shadowOf(editor).getResultIntent().getParcelableExtra("skin_bitmap");
    }

    static List<LocalSkinEntity> saved() {
        return ((App) RuntimeEnvironment.getApplication()).getDataStore().select(LocalSkinEntity.class).get().toList();
    }

    static String pixels(Bitmap b, int... xy) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < xy.length; i += 2) out.append(" (" + xy[i] + "," + xy[i + 1] + ")=" + Integer.toHexString(b.getPixel(xy[i], xy[i + 1])));
        return out.toString();
    }

    static Bitmap file(LocalSkinEntity row) {
        return BitmapFactory.decodeFile(row.getPath());
    }

    @Test
    public void simpleEditor() throws Exception {
        SkinListActivity list = skins(skin(64, 64, GREY));
        SkinsRun.useChooserRow(list, 1, "Edit");
        SkinEditActivity editor = chooseEditor(list, true, DialogInterface.BUTTON_NEGATIVE); // remember, simple
        tap(editor, 16, 32, 8, 4);                       // front side: the head zooms in (texels 8..16)
        tap(editor, 8, 8, 1.5f, 1.5f);                   // brush, red: (9, 9)
        editor.findViewById(R.id.color_button).performClick(); // next palette colour: orange
        tool(editor, SkinEditorScreen.Tool.PAINT_BUCKET);
        tap(editor, 8, 8, 5.5f, 5.5f);                   // fills the grey of the head's front
        tool(editor, SkinEditorScreen.Tool.ERASER);
        tap(editor, 8, 8, 2.5f, 2.5f);                   // (10, 10) cleared
        tool(editor, SkinEditorScreen.Tool.COLOR_PICKER);
        tap(editor, 8, 8, 1.5f, 1.5f);                   // picks red
        int picked = editor.getEditorState().getColor();
        editor.findViewById(R.id.undo_button).performClick(); // the erase comes back

        Bitmap result = done(editor);
        List<LocalSkinEntity> rows = saved();
        Launcher.report("simpleEditor", "picked " + Integer.toHexString(picked) + "; returned" + pixels(result, 9, 9, 10, 10)
                + "; " + rows.size() + " local skin (the list rewrites ours):" + pixels(file(rows.get(0)), 9, 9, 10, 10, 15, 15, 16, 8));
        assertEquals(RED, picked);
        assertEquals(1, rows.size());
        assertEquals(pixels(file(rows.get(0)), 9, 9, 10, 10, 15, 15, 16, 8), " (9,9)=ffff0000 (10,10)=ffff8800 (15,15)=ffff8800 (16,8)=ff808080");

        // "Remember choice": the next edit goes straight to the simple editor.
        list.findViewById(R.id.create_skin_button).performClick();
        AppCompatActivity again = (AppCompatActivity) Launcher.follow(Launcher.follow(list));
        Intent next = Launcher.nextStarted(again);
        Launcher.report("simpleEditor", "create skin again -> ChooseEditorActivity -> " + next.getComponent().getShortClassName());
        assertEquals("fi.jalriria.skineditorforminecraft.SimpleSkinEditActivity", next.getComponent().getClassName());
        assertNull(again.getSupportFragmentManager().findFragmentByTag("choice_dialog"));
    }

    @Test
    public void complexEditor() throws Exception {
        SkinListActivity list = skins(skin(64, 64, GREY));
        SkinsRun.useChooserRow(list, 1, "Edit");
        SkinEditActivity editor = chooseEditor(list, false, DialogInterface.BUTTON_POSITIVE); // the 3D editor
        SkinEditorScreen screen = (SkinEditorScreen) Gdx.app.getApplicationListener();
        for (int i = 0; i < 50 && !screen.isReady(); i++) {
            Gdx.graphics.requestRendering();
            Launcher.idle();
        }
        // A tap: the picking pass renders texel coordinates into a framebuffer and reads the pixel
        // under the finger, which needs a GPU; the stand-in device reads back the cleared
        // background, so the screen takes the tap as a miss and turns the model a quarter.
        View gl = ((ViewGroup) editor.findViewById(R.id.editor_container)).getChildAt(0);
        touch(gl, gl.getWidth() - 5, gl.getHeight() / 2f);
        float yaw = ReflectionHelpers.getField(screen, "targetYaw");

        // The texels a picking pass would report go to the screen's own painting (overlay shown:
        // head front (9, 9) is overlay texel (41, 9)).
        editor.findViewById(R.id.color_button).performClick(); // orange
        for (int x : new int[]{9, 10}) {
            ReflectionHelpers.callInstanceMethod(screen, "paintTexel", ReflectionHelpers.ClassParameter.from(Vector2.class, new Vector2(x, 9)));
        }
        editor.findViewById(R.id.undo_button).performClick(); // (10, 9) back

        Bitmap result = done(editor);
        Launcher.report("complexEditor", "ready=" + screen.isReady() + ", tap at the right edge -> yaw " + yaw + "; returned skin_bitmap "
                + result.getWidth() + "x" + result.getHeight() + pixels(result, 41, 9, 42, 9, 9, 9) + "; saved" + pixels(file(saved().get(0)), 41, 9));
        assertEquals(90f, yaw, 0);
        assertEquals(pixels(result, 41, 9, 42, 9, 9, 9), " (41,9)=ffff8800 (42,9)=ff808080 (9,9)=ff808080");
    }

    @Test
    public void saveANewSkin() throws Exception {
        SkinListActivity list = skins();
        list.findViewById(R.id.create_skin_button).performClick();
        SkinEditActivity editor = chooseEditor(open(list), false, DialogInterface.BUTTON_NEGATIVE); // no skin given: the default one
        tap(editor, 16, 32, 8, 4);
        tap(editor, 8, 8, 1.5f, 1.5f);                   // brush, red: (9, 9)
        done(editor);

        List<LocalSkinEntity> rows = saved();
        CharSequence page = ((ViewPager) list.findViewById(R.id.categories_view_pager)).getAdapter().getPageTitle(0);
        Launcher.report("saveANewSkin", rows.size() + " LocalSkin row: " + rows.get(0).getPath() + pixels(file(rows.get(0)), 9, 9) + "; list page 0 " + page);
        assertEquals(1, rows.size());
        assertEquals(RED, file(rows.get(0)).getPixel(9, 9));
        assertEquals("Your skins", page.toString());
    }
}
