/*
 * Shows an alert dialog and reports the user's choice to a listener interface; its title, message
 * and up to three button labels come from fragment arguments, either as string resource ids or as
 * literal text. The static newInstance overloads pack those values into an argument bundle, and
 * onCreateDialog reads them back, building only the buttons that have a label. The listener is
 * looked up among the target fragment, the parent fragment and the activity, so the dialog must be
 * shown from a host that implements it. A button press sets a flag so that onDismiss, which
 * otherwise reports a neutral choice, stays silent.
 */
package fi.jalriria.alertdialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class AlertDialogFragment extends DialogFragment {
    /**
     * Callbacks for the three buttons; onNeutralClicked also stands for a dismissal made without
     * any button press.
     */
    public interface AlertDialogListener {
        void onPositiveClicked();
        void onNeutralClicked();
        void onNegativeClicked();
    }

    /**
     * Set when a button is pressed, so the dismissal that follows reports nothing more.
     */
    private boolean answered;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Resolved once here and captured by the button handlers below; it is null when no host
        // implements the interface, and then a press only dismisses the dialog.
        final AlertDialogListener listener = getListener(AlertDialogListener.class);
        Bundle arguments = requireArguments();

        // Only -1 marks a missing resource id. The text-based factories never store one, so getInt
        // falls back to -1 and the literal string key is read instead; any other id, including 0,
        // is passed to getString.
        int titleStringId = arguments.getInt("TITLE_RESOURCE_ID", -1);
        final String titleString = titleStringId != -1 ? getString(titleStringId) : arguments.getString("TITLE");

        int messageStringId = arguments.getInt("MESSAGE_RESOURCE_ID", -1);
        final String messageString = messageStringId != -1 ? getString(messageStringId) : arguments.getString("MESSAGE");

        // For newInstance(msgId, posId), the neutral and negative ids are -1 and their text keys
        // were never set, so both strings end up null and only the positive button is built.
        int positiveStringId = arguments.getInt("POSITIVE_BUTTON_RESOURCE_ID", -1);
        final String positiveString = positiveStringId != -1 ? getString(positiveStringId) : arguments.getString("POSITIVE_BUTTON_TEXT");
        int neutralStringId = arguments.getInt("NEUTRAL_BUTTON_RESOURCE_ID", -1);
        final String neutralString = neutralStringId != -1 ? getString(neutralStringId) : arguments.getString("NEUTRAL_BUTTON_TEXT");

        int negativeStringId = arguments.getInt("NEGATIVE_BUTTON_RESOURCE_ID", -1);
        final String negativeString = negativeStringId != -1 ? getString(negativeStringId) : arguments.getString("NEGATIVE_BUTTON_TEXT");

        // Title and message only need to be non-null, so an empty string still sets them; each
        // button is added only when its label is neither null nor empty.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(requireActivity());
            // set dialog message
            if (titleString != null) {
                alertDialogBuilder.setTitle(titleString);
            }
            if (messageString != null) {
                alertDialogBuilder.setMessage(messageString);
            }
            if (!TextUtils.isEmpty(positiveString)) {
                alertDialogBuilder.setPositiveButton(positiveString, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Recorded before the listener runs, so the dismissal that follows does
                        // not make onDismiss add a neutral report.
                        answered = true;
                        if (listener != null)
                            listener.onPositiveClicked();
                        // After notifying the listener, each button also dismisses the dialog (no second report).
                        dialog.dismiss();
                    }
                });
            }
            if (!TextUtils.isEmpty(neutralString)) {
                alertDialogBuilder.setNeutralButton(neutralString, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        answered = true;
                        if (listener != null)
                            listener.onNeutralClicked();
                        dialog.dismiss();
                    }
                });
            }
            if (!TextUtils.isEmpty(negativeString)) {
                alertDialogBuilder.setNegativeButton(negativeString, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        answered = true;
                        if (listener != null)
                            listener.onNegativeClicked();
                        dialog.dismiss();
                    }
                });
            }
            alertDialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (listener != null)
                        listener.onNeutralClicked();
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (listener != null)
                        listener.onNeutralClicked();
                }
            });

        // create alert dialog
        return alertDialogBuilder.create();
    }

    /**
     * A dismissal without a button press (back, outside touch) reports onNeutralClicked, before
     * the superclass handles it.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Looked up again here rather than reused from onCreateDialog; answered is held only in
        // this instance field and is not written to any saved state.
        final AlertDialogListener listener = getListener(AlertDialogListener.class);
        if (listener != null && !answered) {
            listener.onNeutralClicked();
        }
        super.onDismiss(dialog);
    }

    /**
     * Stores resource-id arguments, with -1 leaving a part out; no TITLE text is stored, so a -1
     * title id gives a dialog without a title.
     */
    protected static void fillFragment(int titleStringId, int messageStringId, int positiveStringId, int neutralStringId, int negativeStringId, AlertDialogFragment fragment) {
        Bundle args = new Bundle();
        putResourceArgs(args, titleStringId, messageStringId, positiveStringId, neutralStringId, negativeStringId);
        fragment.setArguments(args);
    }

    protected static void putResourceArgs(Bundle args, int titleStringId, int messageStringId, int positiveStringId, int neutralStringId, int negativeStringId) {
        args.putInt("TITLE_RESOURCE_ID", titleStringId);
        args.putInt("MESSAGE_RESOURCE_ID", messageStringId);
        args.putInt("POSITIVE_BUTTON_RESOURCE_ID", positiveStringId);
        args.putInt("NEUTRAL_BUTTON_RESOURCE_ID", neutralStringId);
        args.putInt("NEGATIVE_BUTTON_RESOURCE_ID", negativeStringId);
    }

    /**
     * Message and positive button only; passing -1 leaves out the neutral and negative buttons.
     */
    public static AlertDialogFragment newInstance(int messageStringId, int positiveStringId) {
        return newInstance(messageStringId, positiveStringId, -1, -1);
    }

    public static AlertDialogFragment newInstance(int messageStringId, int positiveStringId, int negativeStringId) {
        return newInstance(messageStringId, positiveStringId, -1, negativeStringId);
    }

    /**
     * The title id is always -1, so dialogs made from resource ids never have a title.
     */
    public static AlertDialogFragment newInstance(int messageStringId, int positiveStringId, int neutralStringId, int negativeStringId) {
        AlertDialogFragment fragment = new AlertDialogFragment();
        fillFragment(-1, messageStringId, positiveStringId, neutralStringId, negativeStringId, fragment);
        return fragment;
    }

    /**
     * Title, message, positive and negative button; no neutral button.
     */
    public static AlertDialogFragment newInstance(String title, String message, String positiveString, String negativeString) {
        return newInstance(title, message, positiveString, null, negativeString);
    }

    /**
     * fillFragment takes the message before the title, the reverse of this method's parameter
     * order, and the call passes them in that order.
     */
    public static AlertDialogFragment newInstance(String title, String message, String positiveString, String neutralString, String negativeString) {
        AlertDialogFragment fragment = new AlertDialogFragment();
        fillFragment(message, title, positiveString, neutralString, negativeString, fragment);
        return fragment;
    }

    /**
     * Stores literal texts, with null leaving a part out; the resource-id keys stay unset, so
     * onCreateDialog reads these texts.
     */
    protected static void fillFragment(String message, String title, String positiveString, String neutralString, String negativeString, AlertDialogFragment fragment) {
        Bundle args = new Bundle();
        putTextArgs(args, message, title, positiveString, neutralString, negativeString);
        fragment.setArguments(args);
    }

    protected static void putTextArgs(Bundle args, String message, String title, String positiveString, String neutralString, String negativeString) {
        args.putString("MESSAGE", message);
        args.putString("TITLE", title);
        args.putString("POSITIVE_BUTTON_TEXT", positiveString);
        args.putString("NEUTRAL_BUTTON_TEXT", neutralString);
        args.putString("NEGATIVE_BUTTON_TEXT", negativeString);
    }

    /**
     * No title; neutral and negative texts are null, so only the positive button appears.
     */
    public static AlertDialogFragment newInstance(String message, String positiveString) {
        return newInstance(null, message, positiveString, null, null);
    }

    public static AlertDialogFragment newInstance(String message, String positiveString, String negativeString) {
        return newInstance(null, message, positiveString, null, negativeString);
    }

    /**
     * Throws a RuntimeException unless the activity implements AlertDialogListener, then shows the
     * dialog through the activity's support fragment manager under the shared tag.
     */
    public void showInActivity(AppCompatActivity activity) {
        verifyActivity(activity);
        showInManager(activity.getSupportFragmentManager());
    }

    public void show(AppCompatActivity activity) {
        showInActivity(activity);
    }

    /**
     * No listener check is made here; callbacks reach whichever target, parent fragment or
     * activity implements the interface when the dialog is created.
     */
    public void showInManager(FragmentManager manager) {
        show(manager, "alert-dialog-fragment");
    }

    /**
     * The fragment should implement AlertDialogListener to receive the callbacks; otherwise the
     * lookup falls through to the parent fragment and then the activity.
     */
    public void showFromFragment(Fragment fragment) {
        showForTarget(fragment, "alert-dialog-fragment", 0);
    }

    /**
     * The fragment becomes the target, and so the listener, of this dialog.
     */
    @SuppressWarnings("deprecation")
    private void showForTarget(Fragment fragment, String tag, int requestCode) {
        setTargetFragment(fragment, requestCode);
        show(fragment.getParentFragmentManager(), tag);
    }

    /**
     * The listener is the target fragment, else the parent fragment, else the activity; null when
     * none of them implements it.
     */
    @SuppressWarnings("deprecation")
    private <T> T getListener(Class<T> listenerClass) {
        // Order matters: a target set by showFromFragment wins over the parent fragment, which
        // wins over the activity. isInstance is false for null, so absent candidates are skipped.
        Object[] candidates = {getTargetFragment(), getParentFragment(), getActivity()};
        for (Object candidate : candidates) {
            if (listenerClass.isInstance(candidate)) {
                return listenerClass.cast(candidate);
            }
        }
        return null;
    }

    /**
     * Runs the same check as showInActivity, then calls show on the activity's support fragment
     * manager directly with the same tag.
     */
    public void showInActivityDeferred(AppCompatActivity activity) {
        verifyActivity(activity);
        show(activity.getSupportFragmentManager(), "alert-dialog-fragment");
    }

    private void verifyActivity(Object activity) {
        if (!(activity instanceof AlertDialogListener))
            throw new RuntimeException("Activity " + activity.getClass().getSimpleName() + " not instance of " + AlertDialogListener.class.getSimpleName());
    }
}
