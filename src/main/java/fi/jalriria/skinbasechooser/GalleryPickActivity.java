/*
 * Opens a chooser offering image-picking apps plus the gallery, decodes the picked image, passes
 * it through LegacySkinConverter.upgrade and returns the result as a "skin_bitmap" extra. onCreate
 * starts the chooser, and onActivityResult handles its answer under the same request code. The
 * activity shows no layout of its own and always finishes once that answer arrives.
 */
package fi.jalriria.skinbasechooser;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import fi.jalriria.play_iap.R;
import fi.jalriria.skin.LegacySkinConverter;

import java.io.IOException;

/**
 * Activity to pick image from Gallery or other applications
 */

public class GalleryPickActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent pickIntent = new Intent(
				Intent.ACTION_GET_CONTENT);
		pickIntent.setType("image/*");

		Intent galleryIntent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		galleryIntent.setType("image/*");

		Intent chooserIntent = Intent.createChooser(pickIntent, getString(R.string.select_skin));
		// The gallery pick is added as an extra entry in the chooser, next to the apps that answer
		// the content request.
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
				new Intent[] { galleryIntent });

		startActivityForResult(chooserIntent, 7391);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 7391) {
			// Cancelled is set first. Every path that does not reach a valid skin, such as a user
			// cancel, a null from upgrade, running out of memory or an I/O failure, therefore ends
			// with RESULT_CANCELED.
			setResult(RESULT_CANCELED);
			if (resultCode == RESULT_OK) {

				Intent returnIntent = null;
				Uri imageUri = data.getData();

				try {

					Bitmap picture = MediaStore.Images.Media.getBitmap(
							getContentResolver(), imageUri);
					Bitmap skinBitmap = LegacySkinConverter
							.upgrade(picture);

					// Valid skin
					if (skinBitmap != null) {
						returnIntent = new Intent();
						returnIntent.putExtra("skin_bitmap",
								skinBitmap);
						setResult(RESULT_OK, returnIntent);
					} else {
						Toast.makeText(this,
								R.string.image_you_picked_is_not_valid_skin,
								Toast.LENGTH_LONG).show();
					}

				} catch (OutOfMemoryError e) {
					Toast.makeText(this,
							R.string.not_enough_memory,
							Toast.LENGTH_LONG).show();
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// Reached for every result under this request code, whether it succeeded or not.
			finish();

		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}

	}
}
