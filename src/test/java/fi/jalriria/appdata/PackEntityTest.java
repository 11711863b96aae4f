/*
 * Checks that a store opened through ModuleRunner holds a seeded pack with id 1, and that its file
 * name, title, two link images in order and two resource packs all load through the entity. The
 * store opens on the test application and is closed at the end.
 */
package fi.jalriria.appdata;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import fi.jalriria.appmodule.ModuleRunner;

import io.requery.sql.EntityDataStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PackEntityTest {

    @Test
    public void seededPackLoadsItsLinksAndSubPacks() {
        EntityDataStore<Object> store = ModuleRunner.open(ApplicationProvider.getApplicationContext());
        // Looks the pack up by id through the generated PackEntity attribute.
        Pack pack = store.select(Pack.class).where(PackEntity.ID.eq(1)).get().first();

        // The name is the file the download asks for; the title is what the list shows.
        assertEquals("more_tools_mod.zip", pack.getFileName());
        assertEquals("More Tools Mod", pack.getTitle());
        List<String> images = new ArrayList<>();
        for (Link link : pack.getLinks()) {
            images.add(link.getName());
        }
        // Comparing the list's string form checks both the names and their order.
        assertEquals("[more_tools_mod_1.png, more_tools_mod_2.png]", images.toString());
        assertEquals(2, pack.getResourcePacks().size());
        // The first resource pack's version is checked, not the second's.
        assertEquals("1.0.0", pack.getResourcePacks().get(0).getVersion());
        store.close();
    }
}
