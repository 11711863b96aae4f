/*
 * Tests how ChooseEditorActivity remembers an editor choice. On the first launch the
 * "choice_dialog" fragment asks; picking an editor with remember ticked starts that editor, and a
 * later launch starts it directly with no dialog. The second test stores "chosen_editor" in the
 * default shared preferences beforehand. It checks which editor that value starts, then that
 * recreating the activity, as a rotation would, starts nothing more. ShadowLooper.idleMainLooper()
 * after each step runs posted main-thread work, such as fragment commits, before the next lookup.
 */
package fi.jalriria.skineditorforminecraft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import org.robolectric.RuntimeEnvironment;

import com.badlogic.gdx.backends.android.ComplexSkinEditActivity;

import fi.jalriria.app.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ChooseEditorActivityTest {

    @Test
    public void aRememberedChoiceStartsThatEditorWithoutAsking() {
        ChooseEditorActivity first = Robolectric.buildActivity(ChooseEditorActivity.class,
                ChooseEditorActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        // The dialog fragment is committed through the main looper, so the looper is drained
        // before looking up "choice_dialog".
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) first.getSupportFragmentManager()
                .findFragmentByTag("choice_dialog")).getDialog();
        // Tick "remember", then choose the 3D editor.
        dialog.getListView().performItemClick(null, 0, 0);
        // The positive button applies the ticked remember option together with the editor choice.
        // The started intent is only visible after the looper drains again.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(ComplexSkinEditActivity.class.getName(),
                shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        // A second launch with the same intent must start ComplexSkinEditActivity straight away
        // and never add the choice dialog fragment.
        ChooseEditorActivity second = Robolectric.buildActivity(ChooseEditorActivity.class,
                ChooseEditorActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(ComplexSkinEditActivity.class.getName(),
                shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        assertNull(second.getSupportFragmentManager().findFragmentByTag("choice_dialog"));
    }

    @Test
    public void aRotationWhileTheEditorIsOpenStartsNoSecondEditor() {
        // commit() writes synchronously, so the value is stored before setup() lets the activity
        // read it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("chosen_editor", 1).commit();
        ActivityController<ChooseEditorActivity> controller = Robolectric.buildActivity(ChooseEditorActivity.class,
                ChooseEditorActivity.createIntent(RuntimeEnvironment.getApplication())).setup();
        // As this assertion shows, stored value 1 starts SimpleSkinEditActivity with no dialog.
        assertEquals(SimpleSkinEditActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        // getNextStartedActivity removes the intent it returns, so the first start was already
        // consumed above. A null after recreate() means the rebuilt instance started no editor of
        // its own.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
