/*
 * Sends the app's store link straight to the Facebook app, tagged with utm source "app" and utm
 * content "facebook-share". It shows a loading layout in the meantime and finishes with the result
 * code that the share returns.
 */
package fi.jalriria.facebookshare;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import fi.jalriria.intents.IntentFactoryHolder;
import fi.jalriria.play_iap.R;

/**
 * Shares the app's store link in the Facebook app and finishes with the share's result code;
 * RESULT_CANCELED when the Facebook app cannot take it.
 */
public class ShareActivity extends AppCompatActivity {
    static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    /**
     * Tells the share's result apart from results meant for other requests.
     */
    private static final int REQUEST_SHARE = 7491;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        // Only on first creation; after recreation the share is already running, and its result
        // still arrives in onActivityResult.
        if (savedInstanceState == null) {
            // Facebook takes a link only, not a text.
            Intent share = new Intent(Intent.ACTION_SEND)
                    .setType("text/plain")
                    .setPackage(FACEBOOK_PACKAGE)
                    .putExtra(Intent.EXTRA_TEXT, IntentFactoryHolder.getIntentFactory().buildShareUrl(
                            getPackageName(), "app", null, null, "facebook-share", null));
            try {
                startActivityForResult(share, REQUEST_SHARE);
            } catch (ActivityNotFoundException e) {
                // No activity in the Facebook package takes the share, for example when that app
                // is missing.
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SHARE) {
            // The share's result code is passed on unchanged to whoever started this activity.
            setResult(resultCode);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static Intent createIntent(Activity activity) {
        return new Intent(activity, ShareActivity.class);
    }
}
