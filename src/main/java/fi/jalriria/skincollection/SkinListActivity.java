/*
 * Hosts SkinListFragment and returns a chosen skin as a "skin_bitmap" extra. returnSkins downloads
 * the first image that loads from the given URLs, then sets RESULT_OK and finishes.
 */
package fi.jalriria.skincollection;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import fi.jalriria.ads.AdActivity;
import fi.jalriria.imageloader.ImageLoader;
import fi.jalriria.play_iap.R;

import java.util.List;

public class SkinListActivity extends AdActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_fragment_container);

		// Only on first creation. After recreation the fragment manager restores the fragment, and
		// adding it again would stack a second copy.
		if (savedInstanceState == null) {

			Fragment listFragment = SkinListFragment.newInstance();
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, listFragment).commit();
		}
	}

	public void returnSkins(List<Uri> urls) {
		//Use picasso to download bitmap.
		ImageLoader.loadWithFallbacks(Picasso.get(), urls, new Target() {
			@Override
			public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
				Intent skinData = new Intent();
				skinData.putExtra("skin_bitmap", bitmap);
				setResult(RESULT_OK, skinData);
				finish();
			}

			@Override
			public void onBitmapFailed(Exception e, Drawable errorDrawable) {

			}

			@Override
			public void onPrepareLoad(Drawable placeHolderDrawable) {

			}
		}, getWindow().getDecorView()); // the view's tag keeps the weakly held target alive

	}

	public static Intent createIntent(Context context) {
		return new Intent(context, SkinListActivity.class);
	}

}
