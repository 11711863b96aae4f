package fi.jalriria.minecraft;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Opens the game (or its store page when it is missing) and closes itself.
 */
public class MinecraftLauncherActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(MinecraftIntents.getLaunchIntent(this));
        finish();
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, MinecraftLauncherActivity.class);
    }
}
