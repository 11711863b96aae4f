package fi.jalriria.minecraft;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * Where the game keeps its files on external storage, and the intent that opens it.
 */
public class MinecraftIntents {

    public static final String GAME_PACKAGE = "com.mojang.minecraftpe";

    /**
     * The game's launch intent, or its store page when the game is not installed.
     */
    public static Intent getLaunchIntent(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(GAME_PACKAGE);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + GAME_PACKAGE));
        }
        return intent;
    }

    /**
     * The game's folder on external storage, holding minecraftWorlds, resource_packs,
     * behavior_packs, skin_packs and minecraftpe.
     */
    public static File getGameFolder() {
        return new File(Environment.getExternalStorageDirectory(), "games/com.mojang");
    }

    /**
     * The image the game loads as the player's custom skin.
     */
    public static File getCustomImageFile() {
        return new File(getGameFolder(), "minecraftpe/custom.png");
    }
}
