/*
 * Drives ExtractWorker on install rows that start in EXTRACTING state. One case is a map zip with
 * its world files at the root; the other is a download that is not a zip. PackTestSupport.setUp
 * makes WorkManager run work on a SynchronousExecutor, so the work is done by the time enqueue
 * returns and the results can be checked straight after.
 */
package fi.jalriria.bestmodsforminecraftpe;

import fi.jalriria.appdata.InstallEntity;
import fi.jalriria.appdata.InstallFile;

import io.requery.sql.EntityDataStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import static fi.jalriria.bestmodsforminecraftpe.PackTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ExtractWorkerTest {
    /**
     * Ids of packs that already exist in the store returned by PackTestSupport.setUp.
     */
    private static final int SKY_ISLAND = 7, PIRATES = 9;

    private EntityDataStore<Object> store;

    @Before
    public void setUp() {
        store = PackTestSupport.setUp();
    }

    @Test
    public void aMapWithFilesAtItsRootBecomesOneWorldNamedAfterTheZip() throws IOException {
        String name = pack(store, SKY_ISLAND).getFileName();
        // The entries sit at the zip's root with no enclosing folder. In this case the zip's own
        // file name must supply the world's folder name.
        zip(download(name), "levelname.txt", "Sky Island", "db/CURRENT", "MANIFEST-000001");
        InstallEntity install = install(store, SKY_ISLAND, InstallState.EXTRACTING);

        ExtractWorker.enqueue(install.getId());

        // The expected folder is the zip's name with .zip removed; for example, skyisland.zip
        // gives minecraftWorlds/skyisland.
        File world = gameFile("minecraftWorlds/" + name.replace(".zip", ""));
        assertTrue(new File(world, "db/CURRENT").isFile());
        // A single InstallFile row records the world folder itself, which is the path an uninstall
        // would remove.
        assertEquals(world.getAbsolutePath(), store.select(InstallFile.class).get().first().getFile());
        assertEquals(InstallState.DONE.ordinal(), installOf(store, SKY_ISLAND).getState());
    }

    @Test
    public void aBrokenDownloadFailsTheInstall() throws IOException {
        write(download(pack(store, PIRATES).getFileName()), "not a zip".getBytes(StandardCharsets.UTF_8));
        InstallEntity install = install(store, PIRATES, InstallState.EXTRACTING);

        ExtractWorker.enqueue(install.getId());

        assertEquals(InstallState.FAILED.ordinal(), installOf(store, PIRATES).getState());
        // A failed extraction leaves no InstallFile rows behind.
        assertEquals(0, store.count(InstallFile.class).get().value().intValue());
    }
}
