/*
 * Checks that the saving skin editor passes its starting skin to the editor it launches. Once the
 * editor returns an edited bitmap, it must be stored as a local skin, with a non-empty file under
 * the app's files directory and a row in the data store. The activity then finishes with
 * RESULT_OK.
 */
package fi.jalriria.skincollection;

import static fi.jalriria.skincollection.SkinTestSupport.nextStarted;
import static fi.jalriria.skincollection.SkinTestSupport.skin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import fi.jalriria.app.App;
import fi.jalriria.skindata.LocalSkinEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class SavingSkinEditActivityTest {

    @Test
    public void theEditedSkinIsSavedAsANewLocalSkin() {
        App app = ApplicationProvider.getApplicationContext();
        SkinTestSupport.startPicasso();
        Intent start = SavingSkinEditActivity.createIntentWithSkin(app, skin(64, 64, 0xFF000000));
        SavingSkinEditActivity activity = Robolectric.buildActivity(SavingSkinEditActivity.class, start).setup().get();
        Intent editor = nextStarted(activity);
        assertNotNull(editor.getParcelableExtra("skin_bitmap"));

        // The returned bitmap has a different colour from the one passed in.
        Intent edited = new Intent().putExtra("skin_bitmap", skin(64, 64, 0xFF11AA33));
        shadowOf(activity).receiveResult(editor, Activity.RESULT_OK, edited);
        shadowOf(Looper.getMainLooper()).idle();

        // first() takes one saved row; with a fresh test database, this is the skin just saved.
        LocalSkinEntity saved = app.getDataStore().select(LocalSkinEntity.class).get().first();
        assertTrue(new File(saved.getPath()).length() > 0);
        assertTrue(saved.getPath().startsWith(app.getFilesDir().getPath()));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
