/*
 * Answers at once with RESULT_OK and finishes. The result carries the incoming "skin_bitmap" extra
 * and a "flags" array holding the ordinal of SkinAction.FORCE_NEW.
 */
package fi.jalriria.skincollection;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import fi.jalriria.datastore.DataActivity;
import fi.jalriria.skinusechooser.SkinChooserDialog;

public class CopySkinActivity extends DataActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		Intent data = new Intent();
		// Flags travel as enum ordinals, so the receiver must decode them with the same SkinAction
		// order.
		data.putExtra("flags", new int[] {SkinChooserDialog.SkinAction.FORCE_NEW.ordinal()});
		data.putExtra("skin_bitmap",(Parcelable)getIntent().getParcelableExtra("skin_bitmap"));
		setResult(RESULT_OK,data);
		finish();
	}

}
