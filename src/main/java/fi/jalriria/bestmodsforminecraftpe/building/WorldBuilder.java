package fi.jalriria.bestmodsforminecraftpe.building;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fi.jalriria.fileio.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.Locale;
import java.util.UUID;

/**
 * Builds a downloaded structure (the game's .mcstructure file: little-endian NBT whose root is a
 * compound) into a world. The structure goes into a behaviour pack inside the world folder, and
 * that pack is listed in the world's world_behavior_packs.json, so in that world the game places
 * it with "/structure load NAME" (NAME = the file name without extension).
 */
public class WorldBuilder {

    private static final int TAG_COMPOUND = 10;

    public static void build(File worldFolder, File structure) throws IOException {
        if (!new File(worldFolder, "levelname.txt").isFile()) {
            throw new IOException("Not a world folder: " + worldFolder);
        }
        try (InputStream in = new FileInputStream(structure)) {
            if (in.read() != TAG_COMPOUND) {
                throw new IOException("Not a structure file: " + structure);
            }
        }

        String fileName = structure.getName();
        int dot = fileName.lastIndexOf('.');
        String name = (dot > 0 ? fileName.substring(0, dot) : fileName)
                .toLowerCase(Locale.US).replaceAll("[^a-z0-9_]", "_");

        File pack = new File(worldFolder, "behavior_packs/" + name);
        File structures = new File(pack, "structures");
        if (!structures.isDirectory() && !structures.mkdirs()) {
            throw new IOException("Unable to create " + structures);
        }
        FileUtils.copyFile(structure, new File(structures, name + ".mcstructure"));

        // The same structure always gets the same uuids, so building it again changes nothing.
        String packUuid = UUID.nameUUIDFromBytes(("structure-pack:" + name).getBytes("UTF-8")).toString();
        String moduleUuid = UUID.nameUUIDFromBytes(("structure-module:" + name).getBytes("UTF-8")).toString();
        Gson gson = new GsonBuilder().setPrettyPrinting().create();

        JsonObject header = new JsonObject();
        header.addProperty("name", name);
        header.addProperty("description", "/structure load " + name);
        header.addProperty("uuid", packUuid);
        header.add("version", version());
        header.add("min_engine_version", gson.toJsonTree(new int[]{1, 13, 0}));
        JsonObject module = new JsonObject();
        module.addProperty("type", "data");
        module.addProperty("uuid", moduleUuid);
        module.add("version", version());
        JsonArray modules = new JsonArray();
        modules.add(module);
        JsonObject manifest = new JsonObject();
        manifest.addProperty("format_version", 2);
        manifest.add("header", header);
        manifest.add("modules", modules);
        write(gson, manifest, new File(pack, "manifest.json"));

        // Lists the pack in the world unless it is listed already.
        File worldPacks = new File(worldFolder, "world_behavior_packs.json");
        JsonArray entries = new JsonArray();
        if (worldPacks.isFile()) {
            entries = JsonParser.parseString(FileUtils.readFile(worldPacks)).getAsJsonArray();
        }
        for (JsonElement entry : entries) {
            if (packUuid.equals(entry.getAsJsonObject().get("pack_id").getAsString())) {
                return;
            }
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("pack_id", packUuid);
        entry.add("version", version());
        entries.add(entry);
        write(gson, entries, worldPacks);
    }

    private static JsonArray version() {
        JsonArray version = new JsonArray();
        version.add(1);
        version.add(0);
        version.add(0);
        return version;
    }

    private static void write(Gson gson, JsonElement json, File file) throws IOException {
        try (Writer writer = new FileWriter(file)) {
            gson.toJson(json, writer);
        }
    }
}
