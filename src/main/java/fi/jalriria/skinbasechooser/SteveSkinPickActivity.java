/*
 * Returns the bundled default skin drawable as a "skin_bitmap" extra with RESULT_OK and finishes
 * at once, without showing anything.
 */
package fi.jalriria.skinbasechooser;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import fi.jalriria.play_iap.R;

/**
 * Activity to pick default Steve skin
 */

public class SteveSkinPickActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Without this, the decoder would scale the drawable to the screen density. Turning it off
        // keeps the bitmap at the stored pixel size a skin needs.
        options.inScaled = false;

        Intent data = new Intent();
        data.putExtra("skin_bitmap", BitmapFactory.decodeResource(getResources(), R.drawable.steve, options));
        setResult(RESULT_OK, data);
        finish();
    }
}
