/*
 * Checks that the random skin picker returns only a skin the user may use. Set-up clears the skin,
 * collection and inventory tables and adds three collections, each with one skin. It writes a PNG
 * of each collection's own colour into a folder served by a local config server and gives the user
 * the third collection. Every pick must have that collection's colour.
 */
package fi.jalriria.skinbasechooser;

import static fi.jalriria.skincollection.SkinTestSupport.skin;
import static fi.jalriria.skincollection.SkinTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import androidx.test.core.app.ApplicationProvider;

import fi.jalriria.app.App;
import fi.jalriria.appmodule.ModuleRunner;
import fi.jalriria.billing.ItemType;
import fi.jalriria.skincollection.SkinTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import standin.ConfigServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RandomSkinPickActivityTest {
    /**
     * Colour of the owned collection's skin, compared with pixel (1,1) of the picked bitmap.
     */
    private static final int OWNED = 0xFF00AA00;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ConfigServer server;

    @Before
    public void setUp() throws Exception {
        SkinTestSupport.startPicasso();
        // The server serves the temporary folder the PNGs are written to. Port 0 lets it bind any
        // free port, and its URL goes into a system property that tearDown clears.
        server = new ConfigServer(folder.getRoot()).start(0);
        System.setProperty("adconfig.root_url", server.getUrl());
        App app = ApplicationProvider.getApplicationContext();
        SQLiteDatabase db = app.openOrCreateDatabase(ModuleRunner.DATABASE_NAME, 0, null);
        // Emptying the tables first makes the three collections below the only candidates.
        db.execSQL("DELETE FROM Skin");
        db.execSQL("DELETE FROM SkinCollection");
        db.execSQL("DELETE FROM InventoryItem");
        // A paid skin in a free collection, a free skin in a paid collection, and a free skin in a
        // paid collection the user owns: only the last one may be picked.
        collection(db, 1, "free", 0, 0xFFFF0000, 25);
        collection(db, 2, "paid", 150, 0xFF0000FF, 0);
        collection(db, 3, "owned", 150, OWNED, 0);
        // Owning item 3 of type SKIN_PACK is what makes the third collection available.
        db.execSQL("INSERT INTO InventoryItem (itemId, itemType, count) VALUES (?, ?, 1)",
                new Object[] {3, ItemType.SKIN_PACK.ordinal()});
        db.close();
    }

    private void collection(SQLiteDatabase db, int id, String path, int price, int color, int skinPrice) throws Exception {
        // The collection id doubles as its ranking and as the id of its single skin row, whose
        // skin_id is 0 and whose six part flags are all set.
        db.execSQL("INSERT INTO SkinCollection (id, name, path, price, skinCount, showOnlyOwned, ranking) VALUES (?, ?, ?, ?, 20, 0, ?)",
                new Object[] {id, path, path, price, id});
        db.execSQL("INSERT INTO Skin (id, skinCollection, skin_id, price, hasHead, hasBody, hasLeftArm, hasRightArm, hasLeftLeg, hasRightLeg)"
                + " VALUES (?, ?, 0, ?, 1, 1, 1, 1, 1, 1)", new Object[] {id, id, skinPrice});
        try (FileOutputStream out = new FileOutputStream(new File(folder.getRoot(), path + "_0.png"))) {
            skin(64, 64, color).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @After
    public void tearDown() {
        System.clearProperty("adconfig.root_url");
        server.stop();
    }

    @Test
    public void onlyAnAvailableSkinIsPicked() throws Exception {
        // Four separate activities pick independently, so a picker that chose among all three
        // collections would likely return another colour at least once.
        for (int i = 0; i < 4; i++) {
            final RandomSkinPickActivity activity = Robolectric.buildActivity(RandomSkinPickActivity.class).setup().get();
            waitUntil(activity::isFinishing);

            ShadowActivity result = shadowOf(activity);
            assertEquals(Activity.RESULT_OK, result.getResultCode());
            Bitmap picked = result.getResultIntent().getParcelableExtra("skin_bitmap");
            assertEquals(OWNED, picked.getPixel(1, 1));
        }
    }
}
