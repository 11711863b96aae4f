/*
 * Checks that applying a skin writes the image as the game's custom skin file and updates the
 * game's options file. The current skin type becomes the custom type for the chosen arm model, and
 * earlier skin types move down the recent list.
 */
package fi.jalriria.skin2;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import fi.jalriria.fileio.PropertyFile;
import fi.jalriria.minecraft.MinecraftIntents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SkinStorageTest {

    private PropertyFile apply(File options, boolean slim) throws Exception {
        SkinStorage.applySkin(new ByteArrayInputStream(new byte[]{1, 2, 3}), slim);
        return PropertyFile.load(new FileInputStream(options));
    }

    @Test
    public void appliedSkinBecomesTheGamesCustomSkinOfItsArmType() throws Exception {
        File options = new File(MinecraftIntents.getGameFolder(), "minecraftpe/options.txt");
        // The options file starts out holding only a Steve skin type, so every later recent entry
        // is known in advance.
        options.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(options)) {
            out.write("game_skintypefull:Standard_Steve\n".getBytes());
        }

        PropertyFile props = apply(options, true);
        assertEquals("Standard_CustomSlim", props.get("game_skintypefull"));
        assertEquals("Standard_CustomSlim", props.get("game_lastcustomskinnew"));
        assertEquals("Standard_Steve", props.get("game_recentskin1"));
        assertEquals(3, MinecraftIntents.getCustomImageFile().length());

        // Applying again with the other arm model pushes the slim entry into the first recent slot
        // and Steve into the second.
        props = apply(options, false);
        assertEquals("Standard_Custom", props.get("game_skintypefull"));
        assertEquals("Standard_CustomSlim", props.get("game_recentskin1"));
        assertEquals("Standard_Steve", props.get("game_recentskin2"));
    }
}
