/*
 * A DialogFragment whose texts and checkbox states travel in its arguments bundle, so the dialog
 * can be rebuilt when the fragment is recreated. Texts come either as resource ids (newInstance)
 * or as plain strings (newCheckboxInstance), and text() resolves both. onCreateDialog adds a
 * message, checkboxes and each button only when its text exists. Button presses and cancels reach
 * the host activity through ButtonListener.
 */
package fi.jalriria.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import fi.jalriria.play_iap.R;

/**
 * A dialog with up to three buttons and optional checkboxes. The host activity implements
 * ButtonListener and gets the checkbox states with the button pressed; dismissing the dialog
 * counts as the neutral button.
 */
public class ChoiceDialog extends DialogFragment {

    public interface ButtonListener {
        void onPositiveClick(boolean[] checked);

        void onNegativeClick(boolean[] checked);

        void onNeutralClick(boolean[] checked);
    }

    /**
     * A question with a confirm button and a cancel button.
     */
    public static ChoiceDialog newInstance(int title, int message, int confirm) {
        Bundle args = new Bundle();
        // Stored under the _res keys, which text() reads first.
        args.putInt("title_res", title);
        args.putInt("message_res", message);
        args.putInt("positive_res", confirm);
        args.putInt("negative_res", R.string.cancel);
        ChoiceDialog dialog = new ChoiceDialog();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * A null button text leaves that button out.
     */
    public static ChoiceDialog newCheckboxInstance(String title, String positive, String neutral, String negative,
                                                   String[] checkboxLabels, boolean[] checked) {
        // No message is stored, so text("message") is null and this dialog shows none.
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("positive", positive);
        args.putString("neutral", neutral);
        args.putString("negative", negative);
        args.putStringArray("labels", checkboxLabels);
        args.putBooleanArray("checked", checked);
        ChoiceDialog dialog = new ChoiceDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void showIn(Activity activity) {
        // The activity has to be a FragmentActivity, or the cast throws ClassCastException.
        show(((FragmentActivity) activity).getSupportFragmentManager(), "choice_dialog");
    }

    private String text(String key) {
        Bundle args = requireArguments();
        int res = args.getInt(key + "_res");
        // getInt gives 0 for a missing key, so a resource id wins when set and the plain string is
        // the fallback; with neither, the result is null. Example: newInstance sets title_res, so
        // the title comes from resources, while newCheckboxInstance leaves it 0, so the string
        // under "title" is used.
        return res != 0 ? getString(res) : args.getString(key);
    }

    private boolean[] checked() {
        boolean[] checked = requireArguments().getBooleanArray("checked");
        // An empty array when none was given, so listeners never receive null.
        return checked != null ? checked : new boolean[0];
    }

    private ButtonListener listener() {
        // Null when the host does not implement ButtonListener or the fragment is detached; clicks
        // are then dropped.
        return getActivity() instanceof ButtonListener ? (ButtonListener) getActivity() : null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final boolean[] checked = checked();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext()).setTitle(text("title"));
        if (text("message") != null) {
            builder.setMessage(text("message"));
        }
        String[] labels = requireArguments().getStringArray("labels");
        if (labels != null) {
            builder.setMultiChoiceItems(labels, checked, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    // which indexes checked, so checked needs one entry for each label; these
                    // toggles are what the button callbacks report.
                    checked[which] = isChecked;
                }
            });
        }
        DialogInterface.OnClickListener buttons = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ButtonListener listener = listener();
                if (listener == null) {
                    return;
                }
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    listener.onPositiveClick(checked);
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    listener.onNegativeClick(checked);
                } else {
                    // Any other which value, here only BUTTON_NEUTRAL, goes to onNeutralClick.
                    listener.onNeutralClick(checked);
                }
            }
        };
        // A null text leaves the button out, so at most three buttons appear.
        if (text("positive") != null) {
            builder.setPositiveButton(text("positive"), buttons);
        }
        if (text("neutral") != null) {
            builder.setNeutralButton(text("neutral"), buttons);
        }
        if (text("negative") != null) {
            builder.setNegativeButton(text("negative"), buttons);
        }
        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Back press or an outside touch; the states come from the arguments through checked().
        super.onCancel(dialog);
        ButtonListener listener = listener();
        if (listener != null) {
            listener.onNeutralClick(checked());
        }
    }
}
