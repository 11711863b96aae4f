/*
 * Asks the user for runtime permissions passed in the launching Intent and finishes with RESULT_OK
 * once all are granted, or RESULT_CANCELED otherwise. onCreate pairs each permission with its
 * explanation, then requestPermissions does one of three things: shows explanations for missing
 * permissions, asks the system for them, or finishes at once when nothing is missing. Request code
 * 7391 marks a first system request and 7392 a retry. onRequestPermissionsResult retries once, or
 * offers to open the app settings when a denied permission can no longer be prompted for. The
 * rationaleShown flag tells onPositiveClicked which of the two dialogs the user confirmed.
 */
package fi.jalriria.permissions;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fi.jalriria.alertdialog.AlertDialogFragment;
import fi.jalriria.play_iap.R;

public class PermissionActivity extends AppCompatActivity implements AlertDialogFragment.AlertDialogListener {

    /**
     * Extra keys shared by createIntent, which writes them, and onCreate, which reads them.
     */
    private static String EXTRA_PERMISSIONS = "PERMISSIONS";
    private static String EXTRA_EXPLANATIONS = "PERMISSION_EXPLANATIONS_ID";
    private String[] permissions;
    private String[] explanations;
    private Map<String, String> explanationMap;
    /**
     * True after the explanation dialog and false after the settings dialog; onPositiveClicked
     * reads it.
     */
    private boolean rationaleShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        Intent intent = getIntent();
        permissions = intent.getStringArrayExtra(EXTRA_PERMISSIONS);
        explanations = intent.getStringArrayExtra(EXTRA_EXPLANATIONS);
        explanationMap = new HashMap<>();
        // The loop runs over explanations.length and pairs permissions[i] with explanations[i],
        // keyed by permission name.
        for (int i = 0; i < explanations.length; i++) {
            explanationMap.put(permissions[i], explanations[i]);
        }
        // retry is false, so the explanation dialog can appear before the first system request.
        requestPermissions(false);
    }


    private void requestPermissions(boolean retry) {
        // The missing list is recomputed on each call, so permissions already granted are dropped.
        List<String> missingPermissions = getMissingPermissions();
        StringBuilder builder = buildRationale(missingPermissions);

        //if there is permissions that needs rationale, show it
        if(!retry && builder.length() > 0){
            logPermissionEvent(permissions, "show_rationale", true);

            // The user's answer comes back through onPositiveClicked or onNegativeClicked. An OK
            // calls requestPermissions(true), which skips this dialog; for example, with two
            // permissions missing and one needing rationale, the dialog shows one line and then
            // both are requested with 7392.
            AlertDialogFragment.newInstance(builder.toString(),
                    getString(R.string.ok)).showInActivityDeferred(PermissionActivity.this);
            rationaleShown = true;
        }
        else if (missingPermissions.size() > 0) {
            logPermissionEvent(permissions, "request_missing_permissions", true);
            // A retry uses 7392 so the result handler knows not to retry again.
            ActivityCompat.requestPermissions(this,
                    missingPermissions.toArray(new String[missingPermissions.size()]),
                    retry ? 7392 : 7391);
        } else {
            logPermissionEvent(permissions, "has_all_permissions", true);
            //return now, and finish
            setResult(RESULT_OK);
            finish();
        }
    }

    private List<String> getMissingPermissions() {
        List<String> missingPermissions = new ArrayList<>();
        //loop for permissions that missing
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            boolean missing = ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED;
            // success carries the missing flag here, so it is true when the permission is not
            // granted.
            logPermissionEvent(permissions, "had_permissions", missing);
            if (missing) {
                missingPermissions.add(permission);
            }
        }
        return missingPermissions;
    }

    private StringBuilder buildRationale(List<String> missingPermissions) {
        StringBuilder builder = new StringBuilder();
        //loop for permissions that need explanation
        for (String permission : missingPermissions) {
            // This returns true when the app should explain the permission, typically after an
            // earlier denial that did not block further prompts, so a first request adds no text.
            if (ActivityCompat.shouldShowRequestPermissionRationale(PermissionActivity.this, permission)) {
                // Each explanation takes one line; an empty builder means no rationale is needed.
                builder.append(explanationMap.get(permission));
                builder.append('\n');
            }
        }
        return builder;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any other request code is ignored.
        switch (requestCode) {
            case 7391:
            case 7392: {
                boolean hasRetried = requestCode == 7392;
                //all requested permissions are granted
                boolean hasAllPermission = true;

                //one of permissions are "permanently" denied
                boolean oneOfPermissionsIsPermanentlyDeclined = false;

                //we have requested permissions
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        //current permission is denied
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {

                            hasAllPermission = false;
                            // After a denial, a false rationale result means the system will not
                            // prompt for this permission again.
                            boolean permanentlyDenied = !ActivityCompat.shouldShowRequestPermissionRationale(PermissionActivity.this, permissions[i]);
                            if (permanentlyDenied) {
                                oneOfPermissionsIsPermanentlyDeclined = true;
                            }
                            //the first denied permission decides what happens next
                            break;
                        }
                    }
                } else {
                    // An empty result array, as when the request is interrupted, counts as not
                    // granted.
                    hasAllPermission = false;
                }

                //finish if we have all the permissions we need, or if we have already retried
                if(!hasAllPermission && !hasRetried){
                    //give user a chance to open application settings to fix it
                    if(oneOfPermissionsIsPermanentlyDeclined) {
                        //finally, show the rationale and resolving-question
                        StringBuilder rationale = buildRationale(getMissingPermissions());

                        //the permission is permanently declined, we don't ask again.
                        //the user must go to application settings to change that permission
                        rationaleShown = false;
                        // The text is the explanations, a blank line, then the settings question.
                        // Because rationaleShown is false, OK leads through onPositiveClicked to
                        // openAppSettings.
                        AlertDialogFragment.newInstance(rationale.append("\n").append(getString(R.string.would_you_like_to_open_your_permission_settings)).toString(),
                                getString(R.string.ok),
                                getString(R.string.cancel)).showInActivityDeferred(PermissionActivity.this);
                    } else {
                        // this.permissions is the full requested list, not the parameter of the
                        // same name, which holds only this request's permissions.
                        logPermissionEvent(this.permissions, "missing_permissions_requesting_again", true);
                        //one permission is missing but not "permanently" declined, request again
                        requestPermissions(true);
                    }

                } else {
                    if (hasAllPermission) {
                        logPermissionEvent(this.permissions, "granted_all_permissions", true);
                        //we have success!
                        setResult(RESULT_OK);

                    } else {
                        logPermissionEvent(this.permissions, "missing_permissions_alrady_requested_twice", true);
                        //we have still problems
                        setResult(RESULT_CANCELED);
                    }
                    //finish the activity now
                    finish();
                }
            }
        }
    }

    private void openAppSettings() {

        // Opens this package's details page in the system settings. The caller finishes right
        // afterwards with RESULT_CANCELED, so any change made in settings is not checked here.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // NO_HISTORY and EXCLUDE_FROM_RECENTS keep settings out of the back stack and recents.
        intent.addCategory(Intent.CATEGORY_DEFAULT)
                .setData(Uri.parse("package:" + getApplicationContext().getPackageName()))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                .addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(intent);
    }

    /**
     * The explanations are texts, shown in the dialog as they are.
     * They must index-match permissions.
     */
    public static Intent createIntent(Context context, String[] permissions, String[] explanations) {

        // The result this activity returns comes only from its setResult calls, RESULT_OK or
        // RESULT_CANCELED.
        Intent intent = new Intent(context, PermissionActivity.class);
        Bundle extras = new Bundle();
        extras.putStringArray(EXTRA_PERMISSIONS, permissions);
        extras.putStringArray(EXTRA_EXPLANATIONS, explanations);
        intent.putExtras(extras);
        return intent;
    }

    public void logPermissionEvent(String[] permissionKeys, String eventType, boolean success){
        // The whole permission array goes into every event, whichever permission the step
        // concerned.
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);
        Bundle params = new Bundle();
        params.putStringArray("permission_keys", permissionKeys);
        params.putString("event_type", eventType);
        params.putBoolean("success", success);
        analytics.logEvent("permission_event", params);
    }

    @Override
    public void onPositiveClicked() {

        // rationaleShown means the explanation dialog was confirmed. requestPermissions(true) then
        // skips the rationale and uses 7392, so one more denial finishes the activity.
        if(rationaleShown){
            logPermissionEvent(permissions, "user_approved_explanation", true);
            requestPermissions(true);
        } else {
            openAppSettings();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onNeutralClicked() {
        // Neutral is handled the same as negative.
        onNegativeClicked();
    }

    @Override
    public void onNegativeClicked() {
        // The same event is logged whether the user cancelled the explanation dialog or the
        // settings dialog.
        logPermissionEvent(permissions, "user_disagreed_with_explanation", true);
        setResult(RESULT_CANCELED);
        finish();
    }
}
