/*
 * Checks that EnablePackActivity, run for pack 1 on a world whose world_behavior_packs.json
 * already lists that pack's first behavior pack, ends with RESULT_OK. The pack's stored list of
 * behavior packs must keep its size. The activity asks for a world, and the test returns the
 * world's folder in the SELECTED_WORLD_FOLDER extra.
 */
package fi.jalriria.bestmodsforminecraftpe;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import fi.jalriria.appdata.PackEntity;

import io.requery.sql.EntityDataStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;

import static fi.jalriria.bestmodsforminecraftpe.PackTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EnablePackActivityTest {

    @Test
    public void enablingInAWorldThatAlreadyListsAPackKeepsItInThePack() throws IOException {
        EntityDataStore<Object> store = PackTestSupport.setUp();
        PackEntity pack = pack(store, 1);
        // The size is taken before the activity runs, so any sub-pack added to the pack during
        // enabling would show up as a larger size at the end.
        int behaviorPacks = pack.getBehaviorPacks().size();
        File world = world("w1", "My World");
        // The world file holds one JSON array entry with the pack's first behavior-pack uuid as
        // pack_id and a version array of 1, 0, 0.
        write(new File(world, "world_behavior_packs.json"), ("[{\"pack_id\":\"" + pack.getBehaviorPacks().get(0).getUuid() + "\",\"version\":[1,0,0]}]").getBytes());
        EnablePackActivity activity = Robolectric.buildActivity(EnablePackActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EnablePackActivity.class).putExtra("pack_id", 1)).setup().get();
        ShadowActivity.IntentForResult selection = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(selection.intent, Activity.RESULT_OK, new Intent().putExtra("SELECTED_WORLD_FOLDER", world.getAbsolutePath()));

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The pack is read again from the store, so the check sees what was saved and not the
        // entity loaded before the run.
        assertEquals(behaviorPacks, pack(store, 1).getBehaviorPacks().size());
    }
}
