/*
 * Deletes nothing itself. It answers at once with RESULT_OK, the incoming "skin_bitmap" extra and
 * a one-element "flags" array holding the ordinal of SkinAction.DELETE, leaving the deletion to
 * the code that reads the result.
 */
package fi.jalriria.skincollection;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import fi.jalriria.datastore.DataActivity;
import fi.jalriria.skinusechooser.SkinChooserDialog;

/**
 * Activity to delete skin
 */
public class DeleteSkinActivity extends DataActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent data = new Intent();
        data.putExtra("flags", new int[] {SkinChooserDialog.SkinAction.DELETE.ordinal()});
        data.putExtra("skin_bitmap", (Parcelable)getIntent().getParcelableExtra("skin_bitmap"));
        setResult(RESULT_OK,data);
        finish();
    }
}
