/*
 * Checks that WorldSelectionActivity lists only the folders under minecraftWorlds that hold a
 * levelname.txt. Tapping a row must finish the activity with RESULT_OK and the world's absolute
 * path in the SELECTED_WORLD_FOLDER extra.
 */
package fi.jalriria.bestmodsforminecraftpe;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import fi.jalriria.play_iap.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;

import static fi.jalriria.bestmodsforminecraftpe.PackTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WorldSelectionActivityTest {

    @Test
    public void listsTheWorldsOfTheGamesFolderAndReturnsThePickedOne() throws IOException {
        PackTestSupport.setUp();
        File alpha = world("alpha", "Alpha");
        // A folder without levelname.txt is no world.
        gameFile("minecraftWorlds/broken").mkdirs();

        WorldSelectionActivity activity = Robolectric.buildActivity(WorldSelectionActivity.class).setup().get();
        // Idling lets the world list finish loading before the adapter is read.
        idle();
        RecyclerView worlds = activity.findViewById(R.id.level_selection_recycler_view);
        // Only alpha counts; the broken folder is skipped.
        assertEquals(1, worlds.getAdapter().getItemCount());

        // Clicking the first row's view stands in for the user picking that world.
        worlds.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(alpha.getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra("SELECTED_WORLD_FOLDER"));
    }
}
