/*
 * Copies a new skin image into the game's custom image file, then rewrites the game's options.txt
 * so that skin is current and the earlier entries move down a short recent-skins list. It also
 * builds unique file names for skins kept in app-private storage.
 */
package fi.jalriria.skin2;

import android.content.Context;
import android.os.Environment;

import fi.jalriria.fileio.PropertyFile;
import fi.jalriria.fileio.StreamUtils;
import fi.jalriria.minecraft.MinecraftIntents;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class SkinStorage {

    /**
     * Index 0 holds the current skin type and indexes 1 to 3 hold the recent history, oldest last;
     * applySkin relies on this order when it shifts entries.
     */
    public static final String[] skinKeys = {
            "game_skintypefull",

            "game_recentskin1",
            "game_recentskin2",
            "game_recentskin3"
    };

    public static void applySkin(InputStream is, boolean slim) throws IOException {
        // Copy the file to file storage
        StreamUtils.copy(is, new FileOutputStream(MinecraftIntents.getCustomImageFile()));

        // Copy the skin history and set the new one to game options
        File optionsFile = new File(Environment.getExternalStorageDirectory(), "/games/com.mojang/minecraftpe/options.txt");
        PropertyFile propertyFile = PropertyFile.load(new FileInputStream(optionsFile));
        // The loop walks from the end down to index 1 so each slot copies its predecessor before
        // that predecessor is overwritten: with four keys, 3 takes 2, 2 takes 1, 1 takes 0. The
        // oldest entry is dropped and slot 0 is then free for the new type.
        for (int i = skinKeys.length - 1; i > 0; i--) {
            propertyFile.put(skinKeys[i], propertyFile.get(skinKeys[i - 1]));
        }
        // The game names a custom skin "Standard_Custom", its slim-armed form "Standard_CustomSlim".
        String skinType = "Standard_Custom";
        if (slim) {
            skinType = skinType + "Slim";
        }
        propertyFile.put(skinKeys[0], skinType);
        propertyFile.put("game_lastcustomskinnew", skinType);
        // The whole options file is rewritten from the loaded properties, not appended to.
        PropertyFile.store(propertyFile, new FileOutputStream(optionsFile));
    }

    public static File createSkinFile(Context context) {
        // Define new name
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US);
        Date now = new Date();
        String timestamp = sdf.format(now);
        UUID uuid = UUID.randomUUID();

        // The timestamp orders names to the second and the random UUID keeps names distinct within
        // the same second. Only a File path is returned; nothing is created on disk here.
        return new File(context.getFilesDir(), String.format(Locale.getDefault(), "skin_%s_%s.png", timestamp, uuid.toString()));
    }
}
