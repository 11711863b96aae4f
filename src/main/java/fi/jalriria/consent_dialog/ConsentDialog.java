/*
 * Shows a terms dialog that cannot be cancelled and whose message links the terms-of-service and
 * privacy-policy labels to URLs passed in through newInstance's arguments. Agreeing stores
 * EULA_ACCEPTED_KEY in the default shared preferences, which is the flag ConsentManager checks
 * before showing the dialog again. Declining finishes the host activity. The links only become
 * clickable in onStart, once the dialog's message view exists.
 */
package fi.jalriria.consent_dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import fi.jalriria.play_iap.R;

public class ConsentDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Activity activity = getActivity();
        String applicationName = activity.getString(activity.getApplicationContext().getApplicationInfo().labelRes);
        String tos = activity.getString(R.string.terms_of_service);
        String privacyPolicy = activity.getString(R.string.privacy_policy);
        String message = activity.getString(R.string.tos_dialog_message, applicationName, tos, privacyPolicy);

        SpannableString spannable = new SpannableString(message);

        // The span covers the first occurrence of the label in the formatted message. The message
        // format must contain both labels, because indexOf would otherwise return -1 and give a
        // negative span start.
        int start = message.indexOf(tos);
        // The arguments are set only by newInstance, so the dialog has to be created through it
        // for these lookups to find the URLs.
        spannable.setSpan(new URLSpan(getArguments().getString("tos_url", null)),
                start, start + tos.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        start = message.indexOf(privacyPolicy);
        spannable.setSpan(new URLSpan(getArguments().getString("privacy_policy_url", null)),
                start, start + privacyPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The back button and taps outside cannot dismiss the dialog, so the user has to pick one
        // of the two buttons.
        setCancelable(false);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.terms_of_service)
                .setMessage(spannable)
                .setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Close dialog
                        dialog.dismiss();

                        PreferenceManager.getDefaultSharedPreferences(activity)
                                .edit()
                                .putBoolean("EULA_ACCEPTED_KEY", true)
                                .apply();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // Declining closes the host activity and leaves the acceptance flag unset,
                        // so ConsentManager will offer the dialog again on a later start.
                        activity.finish();
                    }
                })
                .create();
    }

    /**
     * This runs after super.onStart has shown the dialog, when the AlertDialog's message TextView
     * exists; in onCreateDialog that view is not there yet.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Make the links in the message clickable
        ((TextView)getDialog().findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static ConsentDialog newInstance(String tosUrl, String privacyPolicyUrl) {
        ConsentDialog consentDialog = new ConsentDialog();

        Bundle bundle = new Bundle();
        bundle.putString("tos_url", tosUrl);
        bundle.putString("privacy_policy_url", privacyPolicyUrl);

        consentDialog.setArguments(bundle);

        return consentDialog;
    }
}
