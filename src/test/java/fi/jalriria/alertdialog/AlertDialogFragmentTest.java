/*
 * Shows AlertDialogFragment in a small host activity that records which listener callback fired.
 * It checks the dialog's texts, that a positive click closes the dialog and reports only positive,
 * and that cancelling a one-button dialog reports neutral.
 */
package fi.jalriria.alertdialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import fi.jalriria.play_iap.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlertDialogFragmentTest {

    /**
     * The fragment reports answers through AlertDialogListener on its host, so each callback
     * appends its name here in call order.
     */
    public static class Host extends AppCompatActivity implements AlertDialogFragment.AlertDialogListener {
        final List<String> answers = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so that AppCompat views and dialogs inflate
            // with it.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onPositiveClicked() {
            answers.add("positive");
        }

        @Override
        public void onNeutralClicked() {
            answers.add("neutral");
        }

        @Override
        public void onNegativeClicked() {
            answers.add("negative");
        }
    }

    @Test
    public void titleAndMessageStayInPlaceAndAButtonReportsOnlyItself() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // The title, message and positive text are checked against the dialog below.
        AlertDialogFragment fragment = AlertDialogFragment.newInstance("Sorry", "Free users get 3.", "Subscribe", "Cancel");
        fragment.showInActivity(host);
        // Idling runs the pending fragment transaction, so getDialog returns the shown dialog.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = fragment.getDialog();
        assertEquals("Sorry", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals("Free users get 3.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Subscribe", ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        // Exactly one entry: the click must not also report the dismissal as neutral.
        assertEquals(List.of("positive"), host.answers);
    }

    @Test
    public void dismissingWithoutAnAnswerReportsNeutral() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        AlertDialogFragment fragment = AlertDialogFragment.newInstance("Storage is needed.", "OK");
        fragment.showInActivity(host);
        shadowOf(Looper.getMainLooper()).idle();

        // cancel() is the path a back press or an outside tap takes, so no button is answered.
        fragment.getDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();

        // contains is used rather than equals, so the check holds however many neutral reports the
        // cancel produces.
        assertTrue(host.answers.contains("neutral"));
        assertFalse(host.answers.contains("positive"));
    }
}
