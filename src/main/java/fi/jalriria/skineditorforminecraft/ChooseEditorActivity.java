/*
 * Launches one of two skin editors, on the skin passed in or a bundled default, and hands the
 * editor's result back to whoever started this activity. On first creation it reads a remembered
 * editor choice from the default shared preferences and starts that editor at once; otherwise it
 * shows a dialog with a single "remember" checkbox. The dialog callbacks may store the choice and
 * then start the matching editor, while the neutral button cancels. Each editor is started for a
 * result under one request code, and that result is passed on unchanged before this activity
 * finishes.
 */
package fi.jalriria.skineditorforminecraft;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.badlogic.gdx.backends.android.ComplexSkinEditActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import fi.jalriria.ads.AdActivity;
import fi.jalriria.dialogs.ChoiceDialog;
import fi.jalriria.play_iap.R;

public class ChooseEditorActivity extends AdActivity implements ChoiceDialog.ButtonListener {

    public static Intent createIntent(Context context){
        return new Intent(context, ChooseEditorActivity.class);
    }

    /**
     * A null skin adds no extra, so getSkinBitmap falls back to the bundled default skin.
     */
    public static Intent createIntentWithBitmap(Context context, Bitmap skin){
        Intent intent = createIntent(context);
        if (skin != null) {
            intent.putExtra("skin_bitmap", skin);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated: the editor started before is still open, or the chooser restores itself.
        if (savedInstanceState != null) {
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A stored 0 means the complex editor and any other value means the simple one. The value
        // is written by saveChosenEditor only when the remember box was ticked. With a stored
        // choice the chooser is not shown.
        if (prefs.contains("chosen_editor")) {
            if (prefs.getInt("chosen_editor", 0) == 0) {
                startComplexEditor();
            } else {
                startSimpleEditor();
            }
            return;
        }

        showEditorChooser();
    }

    public Bitmap getSkinBitmap() {
        Intent intent = getIntent();
        if (intent.hasExtra("skin_bitmap")) {
            return intent.getParcelableExtra("skin_bitmap");
        } else {
            // inScaled false stops density scaling, so the decoded default keeps the resource's
            // own pixel dimensions.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            return BitmapFactory.decodeResource(getResources(), R.drawable.default_skin, options);
        }
    }

    private void saveChosenEditor(int id) {
        // 0 stands for the complex editor and 1 for the simple one, matching the check in
        // onCreate; apply writes in the background.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("chosen_editor", id).apply();
    }

    private void showEditorChooser() {
        FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("show_editor_chooser", new Bundle());
        // The positive callback starts the complex editor and the negative one the simple editor;
        // the one checkbox starts unchecked and its state arrives as checked[0].
        ChoiceDialog dialog = ChoiceDialog.newCheckboxInstance("Which editor would you like to use?",
                getString(R.string.choose_editor_primary),
                null,
                getString(R.string.choose_editor_secondary),
                new String[] { getString(R.string.remember_choice) },
                new boolean[] { false }
        );
        dialog.showIn(this);
    }

    private void startComplexEditor() {
        startEditActivity(ComplexSkinEditActivity.createIntent(this, getSkinBitmap()));
    }

    private void startSimpleEditor() {
        startEditActivity(SimpleSkinEditActivity.createIntentWithBitmap(this, getSkinBitmap()));
    }

    @Override
    public boolean shouldRefreshOnResume() {
        return false;
    }

    @Override
    public void onPositiveClick(boolean[] checked) {
        // checked[0] is the remember box; unticked, the choice applies to this launch only.
        if (checked[0]) {
            saveChosenEditor(0);
        }
        startComplexEditor();
    }

    @Override
    public void onNegativeClick(boolean[] checked) {
        if (checked[0]) {
            saveChosenEditor(1);
        }
        startSimpleEditor();
    }

    @Override
    public void onNeutralClick(boolean[] checked) {
        Log.d("ChooseEditorActivity", "neutral clicked");
        // The neutral button leaves without an editor, so the caller gets a cancelled result.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    public void startEditActivity(Intent intent) {
        Log.d("ChooseEditorActivity", "started edit activity 22333");
		// 22333 is the request code that onActivityResult matches to recognise the editor's
		// return.
		startActivityForResult(intent, 22333);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("ChooseEditorActivity", "onActivityResult " + requestCode + " " + resultCode);
		if (requestCode == 22333) {
			// The editor's result code and data are forwarded as this activity's own result;
			// finishing then returns them to the original caller.
			setResult(resultCode, data);
			finish();
		}
		else {
			super.onActivityResult(requestCode, resultCode, data);
		}
    }
}
