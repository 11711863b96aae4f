/*
 * Applies a downloaded pack to the game. Packs whose category uses a world first ask for one
 * through WorldSelectionActivity; others return RESULT_OK at once. For RESOURCE packs the pack's
 * sub packs are merged into the world's two JSON pack lists, skipping any already listed; for
 * SCHEMATIC packs a BuildingWorker is queued to build into the world. Every path that returns a
 * result hands back the pack id, with RESULT_OK or RESULT_CANCELED, while any other world-using
 * category ends in a RuntimeException.
 */
package fi.jalriria.bestmodsforminecraftpe;

import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import fi.jalriria.ads.AdActivity;
import fi.jalriria.appdata.Pack;
import fi.jalriria.appdata.PackEntity;
import fi.jalriria.appdata.SubPack;
import fi.jalriria.play_iap.R;

import io.requery.sql.EntityDataStore;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EnablePackActivity extends AdActivity {

    private Pack pack;
    private int packId;
    private PackType packType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        packId = getIntent().getIntExtra("pack_id", -1);

        setContentView(R.layout.activity_loading);

        EntityDataStore<Object> dataStore = getDataStore();
        pack = dataStore.select(PackEntity.class)
                .where(PackEntity.ID.eq(packId)).get().firstOrNull();

        // The pack's type is used as the PackType ordinal, so the two must stay in step.
        packType = PackType.values()[pack.getPackType()];

        if(packType.getCategory().getUsesWorld()) {
            // The request code 7390 must match the one checked in onActivityResult.
            startActivityForResult(WorldSelectionActivity.createIntent(this),7390);
        }
        else {
            Intent result = new Intent();
            result.putExtra("pack_id", packId);
            setResult(RESULT_OK, result);
            finish();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 7390) {
            Intent result = new Intent();
            result.putExtra("pack_id", packId);

            if(resultCode == RESULT_OK) {
                // The world picker must return the world's path under this key.
                String worldFolder = data.getStringExtra("SELECTED_WORLD_FOLDER");
                if(packType.getCategory() == PackCategory.RESOURCE) {
                    logPackEvent(packId, packType.getCategory().name());
                    File world = new File(worldFolder);
                    // Pretty printing only changes the layout of the written list files.
                    Gson gson = new GsonBuilder().setPrettyPrinting().create();
                    try {
                        // Child packs go to the behavior list, sub packs to the resource list. An
                        // IOException from the first skips the second, and the caller gets
                        // RESULT_CANCELED. Copies, because the merge drops the entries the world
                        // already lists.
                        mergePackEntries(gson, new ArrayList<SubPack>(pack.getBehaviorPacks()), new File(world, "world_behavior_packs.json"));
                        mergePackEntries(gson, new ArrayList<SubPack>(pack.getResourcePacks()), new File(world, "world_resource_packs.json"));
                    } catch (IOException e) {
                        e.printStackTrace();
                        setResult(RESULT_CANCELED, result);
                        finish();
                        return;
                    }

                    setResult(RESULT_OK, result);
                    finish();
                }
                else if(packType.getCategory() == PackCategory.SCHEMATIC) {
                    // Only queues the build, so RESULT_OK here means the work was scheduled, not
                    // that building finished.
                    BuildingWorker.enqueue(pack.getId(), worldFolder);
                    setResult(RESULT_OK, result);
                    finish();
                }
                else {
                    // Reached for a world-using category other than RESOURCE and SCHEMATIC.
                    throw new RuntimeException("Unable to handle packType " + packType.toString());
                }
            }
            else {
                // A cancelled world selection still returns the pack id.
                setResult(RESULT_CANCELED, result);
                finish();
            }

        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    // Adds the given packs to the world's pack list file, skipping ones already listed
    static void mergePackEntries(Gson gson, List<SubPack> packs, File packListFile) throws IOException {
        // Stays null when the file is missing, empty or not valid JSON; in each case a new array
        // is written, which replaces whatever the file held.
        JsonArray jArray = null;
        if(packListFile.exists()) {
            FileReader reader = new FileReader(packListFile);

            try {
                jArray = gson.fromJson(reader, JsonArray.class);
            }
            catch(JsonSyntaxException e) {
                e.printStackTrace();
                // json was broken..
            }

            reader.close();

            if(jArray != null) {
                // Each listed entry is compared with each remaining pack, and a match removes that
                // pack from the given list in place. For example, with A already listed and packs
                // A and B given, only B is appended. Every entry must be an object with a pack_id,
                // or the getAs calls throw.
                for (int i = 0; i < jArray.size(); i++) {
                    JsonObject jObj = jArray.get(i).getAsJsonObject();
                    Iterator<SubPack> iter = packs.iterator();
                    while (iter.hasNext()) {
                        SubPack subPack = iter.next();
                        if (jObj.get("pack_id").getAsString().equals(subPack.getUuid())) {
                            iter.remove();
                        }
                    }
                }
            }
        }

        if(jArray == null) {
            jArray = new JsonArray();
        }

        for (SubPack subPack : packs) {
            jArray.add(createPackJson(subPack));
        }

        // The file is rewritten whole, even when no pack was added.
        FileWriter writer = new FileWriter(packListFile);
        gson.toJson(jArray, writer);
        writer.close();
    }

    private static JsonObject createPackJson(SubPack pack) {
        JsonObject jObj = new JsonObject();
        jObj.addProperty("pack_id", pack.getUuid());

        JsonArray jArr = new JsonArray();
        // The version is split on dots, so 1.2.0 becomes [1,2,0]; a part that isn't an integer
        // makes parseInt throw NumberFormatException.
        String[] split = pack.getVersion().split("\\.");
        for(String part : split) {
            jArr.add(Integer.parseInt(part));
        }

        jObj.add("version", jArr);
        return jObj;
    }

    public void logPackEvent(int packId, String packCategory) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putInt("pack_id", packId);
        // pack_type carries the category's enum name, such as RESOURCE.
        bundle.putString("pack_type", packCategory);

        firebaseAnalytics.logEvent("pack_event", bundle);
    }
}
