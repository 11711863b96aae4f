package fi.jalriria.alertdialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Dialog built from either string resource ids or literal texts kept in its arguments Bundle.
 */
public class AlertDialogFragment extends DialogFragment {
    public interface AlertDialogListener {
        void onPositiveClicked();
        void onNeutralClicked();
        void onNegativeClicked();
    }

    @Override
    public Dialog c(Bundle savedInstanceState) {

        // May be null; every callback below checks it.
        final AlertDialogListener listener = a(AlertDialogListener.class);
        Bundle arguments = n();

        // A resource id of -1, or a missing key, falls back to the literal text key; a set id wins
        // over text.
        int titleStringId = arguments.getInt("TITLE_RESOURCE_ID", -1);
        final String titleString = titleStringId != -1 ? a(titleStringId) : arguments.getString("TITLE");

        int messageStringId = arguments.getInt("MESSAGE_RESOURCE_ID", -1);
        final String messageString = messageStringId != -1 ? a(messageStringId) : arguments.getString("MESSAGE");

        int positiveStringId = arguments.getInt("POSITIVE_BUTTON_RESOURCE_ID", -1);
        final String positiveString = positiveStringId != -1 ? a(positiveStringId) : arguments.getString("POSITIVE_BUTTON_TEXT");
        int neutralStringId = arguments.getInt("NEUTRAL_BUTTON_RESOURCE_ID", -1);
        final String neutralString = neutralStringId != -1 ? a(neutralStringId) : arguments.getString("NEUTRAL_BUTTON_TEXT");

        int negativeStringId = arguments.getInt("NEGATIVE_BUTTON_RESOURCE_ID", -1);
        final String negativeString = negativeStringId != -1 ? a(negativeStringId) : arguments.getString("NEGATIVE_BUTTON_TEXT");

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(s());
            // set dialog message
            if (titleString != null) {
                alertDialogBuilder.a(titleString);
            }
            if (messageString != null) {
                alertDialogBuilder.b(messageString);
            }
            // Each button is added only when its text is non-empty, so passing -1 or null for a
            // button hides it.
            if (!TextUtils.isEmpty(positiveString)) {
                alertDialogBuilder.a(positiveString, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (listener != null)
                            listener.onPositiveClicked();
                        // After notifying the listener, each button also dismisses the dialog.
                        dialog.dismiss();
                    }
                });
            }
            if (!TextUtils.isEmpty(neutralString)) {
                alertDialogBuilder.c(neutralString, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (listener != null)
                            listener.onNeutralClicked();
                        dialog.dismiss();
                    }
                });
            }
            if (!TextUtils.isEmpty(negativeString)) {
                alertDialogBuilder.b(negativeString, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (listener != null)
                            listener.onNegativeClicked();
                        dialog.dismiss();
                    }
                });
            }
            // Dismissal and cancellation are both reported to the listener as onNeutralClicked.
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
        return alertDialogBuilder.b();
    }

    /**
     * The fragment's own dismissal also reports onNeutralClicked, before the superclass handles
     * it.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        final AlertDialogListener listener = a(AlertDialogListener.class);
        if (listener != null) {
            listener.onNeutralClicked();
        }
        super.onDismiss(dialog);
    }

    protected static void fillFragment(int titleStringId, int messageStringId, int positiveStringId, int neutralStringId, int negativeStringId, AlertDialogFragment f) {
        Bundle args = new Bundle();
        putResourceArgs(args, titleStringId, messageStringId, positiveStringId, neutralStringId, negativeStringId);
        f.g(args);
    }

    /**
     * All five ids are stored even when -1, so every -1 entry uses the text fallback.
     */
    protected static void putResourceArgs(Bundle args, int titleStringId, int messageStringId, int positiveStringId, int neutralStringId, int negativeStringId) {
        args.putInt("TITLE_RESOURCE_ID", titleStringId);
        args.putInt("MESSAGE_RESOURCE_ID", messageStringId);
        args.putInt("POSITIVE_BUTTON_RESOURCE_ID", positiveStringId);
        args.putInt("NEUTRAL_BUTTON_RESOURCE_ID", neutralStringId);
        args.putInt("NEGATIVE_BUTTON_RESOURCE_ID", negativeStringId);
    }

    /**
     * Message and positive button only: no title, neutral or negative button.
     */
    public static AlertDialogFragment newInstance(int messageStringId, int positiveStringId) {
        return newInstance(messageStringId, positiveStringId, -1, -1);
    }

    /**
     * No neutral button is shown.
     */
    public static AlertDialogFragment newInstance(int messageStringId, int positiveStringId, int negativeStringId) {
        return newInstance(messageStringId, positiveStringId, -1, negativeStringId);
    }

    /**
     * Resource-id instances never have a title, since the title id is always -1.
     */
    public static AlertDialogFragment newInstance(int messageStringId, int positiveStringId, int neutralStringId, int negativeStringId) {
        AlertDialogFragment f = new AlertDialogFragment();
        fillFragment(-1, messageStringId, positiveStringId, neutralStringId, negativeStringId, f);
        return f;
    }

    /**
     * Title is null, so no title is shown.
     */
    public static AlertDialogFragment newInstance(String message, String positiveString, String neutralString, String negativeString) {
        return newInstance(null, message, positiveString, neutralString, negativeString);
    }

    public static AlertDialogFragment newInstance(String title, String message, String positiveString, String neutralString, String negativeString) {
        AlertDialogFragment f = new AlertDialogFragment();
        fillFragment(message, title, positiveString, neutralString, negativeString, f);
        return f;
    }

    protected static void fillFragment(String message, String title, String positiveString, String neutralString, String negativeString, AlertDialogFragment f) {
        Bundle args = new Bundle();
        putTextArgs(args, message, title, positiveString, neutralString, negativeString);
        f.g(args);
    }

    protected static void putTextArgs(Bundle args, String message, String title, String positiveString, String neutralString, String negativeString) {
        args.putString("MESSAGE", title);
        args.putString("TITLE", message);
        args.putString("POSITIVE_BUTTON_TEXT", positiveString);
        args.putString("NEUTRAL_BUTTON_TEXT", neutralString);
        args.putString("NEGATIVE_BUTTON_TEXT", negativeString);
    }

    /**
     * Neutral and negative texts are null, so only the positive button appears.
     */
    public static AlertDialogFragment newInstance(String message, String positiveString) {
        return newInstance(message, positiveString, null, null);
    }

    public static AlertDialogFragment newInstance(String message, String positiveString, String negativeString) {
        return newInstance(message, positiveString, null, negativeString);
    }

    /**
     * Throws RuntimeException when the activity does not implement AlertDialogListener, before
     * anything is shown.
     */
    public void showInActivity(AppCompatActivity activity) {
        verifyActivity(activity);
        showInManager(activity.m());
    }

    public void showInManager(FragmentManager manager) {
        // Every show path uses this same tag string.
        b(manager, "alert-dialog-fragment");
    }

    public void showFromFragment(Fragment fragment) {
        a(fragment, "alert-dialog-fragment", 0);
    }

    public void showInActivityDeferred(AppCompatActivity activity) {
        verifyActivity(activity);
        b(activity.m(), "alert-dialog-fragment");
    }

    /**
     * Accepts any object so the check itself decides; only the listener interface is required.
     */
    private void verifyActivity(Object activity) {
        if (!(activity instanceof AlertDialogListener))
            throw new RuntimeException("Activity " + s().getClass().getSimpleName() + " not instance of " + AlertDialogListener.class.getSimpleName());
    }
}
