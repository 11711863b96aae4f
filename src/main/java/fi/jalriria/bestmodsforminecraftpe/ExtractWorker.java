/*
 * Installs a downloaded pack zip into the game folder as a background job. doWork loads the
 * install by id and finds the zip by the pack's file name. Unless the pack is a schematic, extract
 * stages the contents beside the zip, picks a game sub-folder for each top-level item and moves it
 * there, and each moved path is stored as an InstallFile row. The install's state ordinal is then
 * set to DONE or FAILED, saved and broadcast locally whatever the outcome. Any IOException along
 * the way, including a broken manifest, makes the job fail.
 */
package fi.jalriria.bestmodsforminecraftpe;

import android.content.Context;
import android.os.Environment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fi.jalriria.appdata.InstallEntity;
import fi.jalriria.appdata.InstallFile;
import fi.jalriria.appdata.Pack;
import fi.jalriria.datastore.DataStoreProvider;
import fi.jalriria.minecraft.MinecraftIntents;

import io.requery.sql.EntityDataStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unzips a downloaded pack from the downloads folder into the game's folder for its type, records
 * each top-level file or folder it creates as an InstallFile (UninstallWorker deletes those), sets
 * the install to DONE or FAILED and sends the status broadcast.
 */
public class ExtractWorker extends Worker {

    public ExtractWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Result doWork() {
        // A missing install_id gives -1, which finds no install and fails before any file is
        // touched.
        int installId = getInputData().getInt("install_id", -1);
        EntityDataStore<Object> dataStore = ((DataStoreProvider) getApplicationContext()).getDataStore();
        InstallEntity install = dataStore.select(InstallEntity.class)
                .where(InstallEntity.ID.eq(installId)).get().firstOrNull();
        if (install == null) {
            return Result.failure();
        }
        Pack pack = install.getPack();
        // Same folder and file name as DownloadActivity downloads into.
        File zip = new File(new File(Environment.getExternalStorageDirectory(), "/games/fi.example/downloads/"), pack.getFileName());

        boolean success;
        try {
            // The stored pack type is an index into PackType.values(); for example 2 selects the
            // third constant, whose category picks the handling.
            PackCategory category = PackType.values()[pack.getPackType()].getCategory();
            // A schematic stays in the downloads folder, where BuildingWorker reads it.
            if (category != PackCategory.SCHEMATIC) {
                // Rows are inserted only after extract has moved every item, one row per moved
                // item.
                for (File file : extract(zip, category)) {
                    InstallFile installFile = new InstallFile();
                    installFile.setInstall(install);
                    installFile.setFile(file.getAbsolutePath());
                    dataStore.insert(installFile);
                }
                // The zip is deleted only after every path is recorded; the result of delete is
                // not checked.
                zip.delete();
            }
            // A schematic reaches here without touching any files and still counts as success.
            success = true;
        } catch (IOException e) {
            e.printStackTrace();
            success = false;
        }

        // State is stored as the enum ordinal and saved before the broadcast, so receivers that
        // query the install read the final state.
        install.setState((success ? InstallState.DONE : InstallState.FAILED).ordinal());
        dataStore.update(install);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(ExtractStatusIntent.forInstall(install));
        return success ? Result.success() : Result.failure();
    }

    /**
     * Unzips into a folder beside the zip, then moves each top-level item into the game. A zip
     * with files at its root is one item, named after the zip.
     */
    static List<File> extract(File zip, PackCategory category) throws IOException {
        String name = zip.getName();
        // Staging folder named after the zip without .zip: castle.zip unzips into a castle folder
        // beside it.
        File staging = new File(zip.getParentFile(), (name.endsWith(".zip") ? name.substring(0, name.length() - 4) : name));
        // Clears anything left from an earlier run so it is not mixed into this pack.
        deleteRecursively(staging);
        unzip(zip, staging);

        List<File> items = new ArrayList<>();
        boolean hasRootFiles = false;
        File[] children = staging.listFiles();
        for (File child : children) {
            // One file at the staging root is enough to treat the whole staging folder as a single
            // item.
            hasRootFiles |= child.isFile();
            items.add(child);
        }
        // A zip with manifest.json at its root moves the castle folder as one pack, while a zip
        // holding only folders A and B moves A and B separately.
        if (hasRootFiles) {
            items.clear();
            items.add(staging);
        }

        List<File> created = new ArrayList<>();
        for (File item : items) {
            File folder = new File(MinecraftIntents.getGameFolder(), targetFolder(category, item));
            folder.mkdirs();
            File target = new File(folder, item.getName());
            // An existing item of the same name in the game folder is removed first, so the
            // install replaces it.
            deleteRecursively(target);
            // renameTo moves rather than copies; false means the move did not happen, and
            // extraction stops with IOException.
            if (!item.renameTo(target)) {
                throw new IOException("Unable to move " + item + " to " + target);
            }
            created.add(target);
        }
        // Removes the staging folder left empty when its children were moved; after staging itself
        // was moved, nothing is there.
        deleteRecursively(staging);
        return created;
    }

    private static String targetFolder(PackCategory category, File item) throws IOException {
        // Maps and skins have fixed folders; any other category is sorted by its manifest.
        switch (category) {
            case MAP:
                return "minecraftWorlds";
            case SKIN:
                return "skin_packs";
            default:
                return isBehaviorPack(item) ? "behavior_packs" : "resource_packs";
        }
    }

    /**
     * A pack whose manifest.json has a "data" or "script" module is a behaviour pack; any other is
     * a resource pack.
     */
    private static boolean isBehaviorPack(File item) throws IOException {
        File manifest = new File(item, "manifest.json");
        // No manifest.json, including when the item is a plain file, counts as a resource pack.
        if (!manifest.isFile()) {
            return false;
        }
        // Parse errors, a non-object root or a module without a string type throw
        // RuntimeExceptions, which become IOException so the install is marked FAILED.
        try (Reader reader = new FileReader(manifest)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            // Without a modules array the pack is a resource pack.
            if (json.has("modules")) {
                for (JsonElement module : json.getAsJsonArray("modules")) {
                    String type = module.getAsJsonObject().get("type").getAsString();
                    if (type.equals("data") || type.equals("script")) {
                        return true;
                    }
                }
            }
        } catch (RuntimeException e) {
            throw new IOException("Broken manifest " + manifest, e);
        }
        return false;
    }

    private static void unzip(File zip, File folder) throws IOException {
        byte[] buffer = new byte[8192];
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                // Entry names are resolved under the staging folder, keeping the zip's own paths.
                File file = new File(folder, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parents are created because a zip need not list a directory entry before its
                // files.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    // read returns -1 at the end of the current entry, which ends the copy of that
                    // file.
                    for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
        // A zip with no entries never creates the folder, so it is reported as an empty pack.
        if (!folder.isDirectory()) {
            throw new IOException("Empty pack " + zip);
        }
    }

    private static void deleteRecursively(File file) {
        // listFiles is null for a plain file or a missing path, so recursion stops there; failed
        // deletes are ignored.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    /**
     * Schedules one extraction for the install on the default WorkManager and returns the request.
     */
    public static WorkRequest enqueue(int installId) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(ExtractWorker.class)
                .setInputData(new Data.Builder().putInt("install_id", installId).build())
                .build();
        WorkManager.getInstance().enqueue(request);
        return request;
    }
}
