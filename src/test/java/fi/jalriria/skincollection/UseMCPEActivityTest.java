/*
 * Tests that UseMCPEActivity, given a skin bitmap in the "skin_bitmap" extra, writes that skin as
 * the game's custom image file and updates the game's options.txt, or cancels when that file is
 * not there. setUp switches to the test WorkManager and resolves options.txt under
 * MinecraftIntents.getGameFolder(). use() launches the activity and blocks until it either
 * finishes or shows the "alert-dialog-fragment" dialog, so the assertions only run once one of
 * those two states is reached. The first test seeds options.txt before calling use(); the second
 * never creates it.
 */
package fi.jalriria.skincollection;

import static fi.jalriria.skincollection.SkinTestSupport.skin;
import static fi.jalriria.skincollection.SkinTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.test.core.app.ApplicationProvider;

import fi.jalriria.app.App;
import fi.jalriria.fileio.PropertyFile;
import fi.jalriria.minecraft.MinecraftIntents;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UseMCPEActivityTest {
    private Context context;
    private File options;

    @Before
    public void setUp() {
        context = ApplicationProvider.getApplicationContext();
        SkinTestSupport.useTestWorkManager(context);
        // Both tests use this path: the first writes it before launching, the second relies on it
        // not having been created.
        options = new File(MinecraftIntents.getGameFolder(), "minecraftpe/options.txt");
    }

    private UseMCPEActivity use(Bitmap bitmap) throws Exception {
        Intent intent = new Intent(context, UseMCPEActivity.class).putExtra("skin_bitmap", bitmap);
        final UseMCPEActivity activity = Robolectric.buildActivity(UseMCPEActivity.class, intent).setup().get();
        // Either condition ends the wait. A finished activity has set its result, as in the
        // missing-options case; the tagged dialog means the skin was applied and the activity is
        // asking its question.
        waitUntil(() -> activity.isFinishing()
                || activity.getSupportFragmentManager().findFragmentByTag("alert-dialog-fragment") != null);
        return activity;
    }

    @Test
    public void usingASkinWritesTheGameSkinAndMakesItTheRecentOne() throws Exception {
        // mkdirs because the game folder need not exist yet in the test file system. The seeded
        // file has a custom skin type, one recent skin and a username line.
        options.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(options)) {
            out.write("game_skintypefull:Standard_Custom\ngame_recentskin1:Standard_Steve\nmp_username:Steve\n".getBytes());
        }

        UseMCPEActivity activity = use(skin(64, 64, 0xFF336699));

        byte[] png = Files.readAllBytes(MinecraftIntents.getCustomImageFile().toPath());
        Bitmap written = BitmapFactory.decodeByteArray(png, 0, png.length);
        // Pixel (10, 10) of the decoded PNG must carry the exact colour passed to use(),
        // 0xFF336699.
        assertEquals(0xFF336699, written.getPixel(10, 10));
        PropertyFile props = PropertyFile.load(new FileInputStream(options));
        // The recent-skin list shifts by one: the old game_recentskin1 value moves to slot 2 and
        // the custom skin takes slot 1. The unchanged mp_username shows that other keys survive
        // the rewrite.
        assertEquals("Standard_Custom", props.get("game_recentskin1"));
        assertEquals("Standard_Steve", props.get("game_recentskin2"));
        assertEquals("Steve", props.get("mp_username"));
        // The "play?" question is up; the activity waits for the answer.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withoutTheGameOptionsTheSkinIsNotApplied() throws Exception {
        UseMCPEActivity activity = use(skin(64, 64, 0xFF336699));

        // No options.txt was written, so the activity finishes with RESULT_CANCELED instead of
        // applying the skin.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
