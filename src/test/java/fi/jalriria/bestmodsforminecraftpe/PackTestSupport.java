/*
 * Helpers shared by the pack tests. setUp must run first in each test: it switches WorkManager to
 * run work synchronously, registers Picasso's provider, and returns the application's store. The
 * other helpers read and insert pack and install rows, and they place files in the game's folders
 * and the app's downloads folder on external storage.
 */
package fi.jalriria.bestmodsforminecraftpe;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.squareup.picasso.PicassoProvider;

import fi.jalriria.appdata.InstallEntity;
import fi.jalriria.appdata.PackEntity;
import fi.jalriria.datastore.DataStoreProvider;

import io.requery.sql.EntityDataStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.robolectric.Shadows.shadowOf;

/** Shared set-up of the pack tests: the app's store, work run at once, files in the game's folders. */
public final class PackTestSupport {

    /**
     * The returned store belongs to the application, which must implement DataStoreProvider, or
     * the cast fails.
     */
    static EntityDataStore<Object> setUp() {
        Context context = RuntimeEnvironment.getApplication();
        WorkManagerTestInitHelper.initializeTestWorkManager(context,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        // Robolectric does not start the manifest's providers; the pack screens load images with Picasso.
        Robolectric.setupContentProvider(PicassoProvider.class);
        return ((DataStoreProvider) context).getDataStore();
    }

    static PackEntity pack(EntityDataStore<Object> store, int id) {
        // Looks a pack up by its primary id; tests rely on the store already holding that id.
        return store.select(PackEntity.class).where(PackEntity.ID.eq(id)).get().first();
    }

    /**
     * Inserts a new install row for the pack, with the state stored as its ordinal, and returns
     * the inserted entity so that callers can use its id.
     */
    static InstallEntity install(EntityDataStore<Object> store, int packId, InstallState state) {
        InstallEntity install = new InstallEntity();
        install.setPack(pack(store, packId));
        install.setState(state.ordinal());
        return store.insert(install);
    }

    static InstallEntity installOf(EntityDataStore<Object> store, int packId) {
        // Gives null when the pack has no install row, and the first row otherwise.
        return store.select(InstallEntity.class).where(InstallEntity.PACK_ID.eq(packId)).get().firstOrNull();
    }

    public static File gameFile(String path) {
        // All game paths sit under games/com.mojang on external storage.
        return new File(Environment.getExternalStorageDirectory(), "games/com.mojang/" + path);
    }

    /**
     * A folder counts as a world because of its levelname.txt, which this writes with the given
     * level name.
     */
    public static File world(String folder, String levelName) throws IOException {
        File world = gameFile("minecraftWorlds/" + folder);
        write(new File(world, "levelname.txt"), levelName.getBytes(StandardCharsets.UTF_8));
        return world;
    }

    static File download(String name) {
        // The path where the app's downloads are expected to land, keyed by the pack's file name.
        return new File(Environment.getExternalStorageDirectory(), "games/fi.example/downloads/" + name);
    }

    /** Writes a zip of (entry name, text) pairs. */
    public static void zip(File file, String... entries) throws IOException {
        file.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            // The arguments are read in pairs of name and text. For example, ("a.txt", "x", "b/c",
            // "y") makes two entries. An odd count throws ArrayIndexOutOfBoundsException on the
            // last name.
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
    }

    public static void write(File file, byte[] bytes) throws IOException {
        // Parent folders are made first. The result of mkdirs is not checked, so a parent that
        // cannot be made shows up as an IOException when the file is opened.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    static void idle() {
        // Runs every task that is due on the main looper, such as broadcasts and posted callbacks,
        // before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private PackTestSupport() {
    }
}
