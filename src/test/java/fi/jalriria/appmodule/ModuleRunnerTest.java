/*
 * Tests ModuleRunner, which opens the app's store, runs update modules and records each one as a
 * ModuleEntity. The first test checks the seeded counts and that reopening runs nothing again. The
 * others run a ScriptModule on an empty database: a module reruns only when its version grows, and
 * a failing script leaves neither its rows nor a record. runSqlScript is also tested on its own; a
 * failure rolls back the whole script and names the failing statement. Scripts are passed
 * gzip-compressed, built by gzip().
 */
package fi.jalriria.appmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.test.core.app.ApplicationProvider;

import fi.jalriria.AppDatabase;
import fi.jalriria.appdata.CategoryEntity;
import fi.jalriria.appdata.PackEntity;
import fi.jalriria.skindata.SkinCollectionEntity;
import fi.jalriria.skindata.SkinEntity;

import io.requery.android.sqlite.DatabaseSource;
import io.requery.meta.Type;
import io.requery.sql.EntityDataStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ModuleRunnerTest {
    private Context context;
    private EntityDataStore<Object> store;

    @Before
    public void setUp() {
        context = ApplicationProvider.getApplicationContext();
        store = ModuleRunner.open(context);
    }

    @After
    public void tearDown() {
        store.close();
    }

    /**
     * Counts rows of type through the current store, which openEmpty may have replaced.
     */
    private int count(Class<?> type) {
        return store.count(type).get().value();
    }

    @Test
    public void openSeedsSkinsCollectionsAndPacksOnce() {
        assertEquals(3, count(SkinCollectionEntity.class));
        // 60 skins across 3 collections.
        assertEquals(60, count(SkinEntity.class));
        assertEquals(12, count(PackEntity.class));
        // Pack types 0 to 5 hold 2 packs each, 12 in all.
        for (int type = 0; type < 6; type++) {
            assertEquals(2, store.count(PackEntity.class).where(PackEntity.PACK_TYPE.eq(type)).get().value().intValue());
        }
        assertEquals(3, count(ModuleEntity.class));

        // A second start finds every module recorded and runs none of them again.
        store.delete(SkinEntity.class).get().value();
        store.close();
        store = ModuleRunner.open(context);
        assertEquals(0, count(SkinEntity.class));
        assertEquals(12, count(PackEntity.class));
        assertEquals(3, count(ModuleEntity.class));
    }

    /** Runs a gzip script of its own; the version is settable to stand for a newer module. */
    static class ScriptModule extends ModuleUpdate {
        int version = 1;
        String script;

        @Override
        public Collection<Type<?>> getTables() {
            // Declares every type of the app model as this module's tables.
            return AppDatabase.model.getTypes();
        }

        @Override
        public void upgrade(Context context, SQLiteDatabase db) {
            try {
                runSqlScript(gzip(script), db);
            } catch (IOException e) {
                // The IOException is wrapped as unchecked. The failing-module test reads the SQL
                // error from the exception's cause.
                throw new RuntimeException(e);
            }
        }

        @Override
        public int getVersion() {
            return version;
        }
    }

    /** A store over an empty database of its own, for running single modules. */
    private SQLiteDatabase openEmpty() {
        // The seeded store is closed first. The new store and the returned database share one
        // DatabaseSource over "empty.db" at version 1.
        store.close();
        DatabaseSource source = new DatabaseSource(context, AppDatabase.model, "empty.db", 1);
        store = new EntityDataStore<>(source.getConfiguration());
        return source.getWritableDatabase();
    }

    @Test
    public void moduleRunsAgainOnlyWhenItsVersionGrows() {
        SQLiteDatabase db = openEmpty();
        ScriptModule module = new ScriptModule();
        module.script = "INSERT INTO Category (name) VALUES ('Extra');";

        // run returns true when the module runs: the first time, not again at the same version,
        // then again at version 2. The two runs insert 2 categories, yet only 1 module record
        // remains.
        assertTrue(ModuleRunner.run(context, db, store, module));
        assertFalse(ModuleRunner.run(context, db, store, module));
        module.version = 2;
        assertTrue(ModuleRunner.run(context, db, store, module));
        assertEquals(2, count(CategoryEntity.class));
        assertEquals(1, count(ModuleEntity.class));
    }

    @Test
    public void failingModuleIsRolledBackAndNotRecorded() {
        SQLiteDatabase db = openEmpty();
        ScriptModule module = new ScriptModule();
        // The first line would succeed alone; the second names a table that does not exist.
        module.script = "INSERT INTO Category (name) VALUES ('Extra');\nINSERT INTO NoSuchTable (name) VALUES ('x');";
        try {
            ModuleRunner.run(context, db, store, module);
            fail("the script's second line cannot run");
        } catch (RuntimeException e) {
            // The cause carries the SQL error, and its message must name the missing table.
            assertTrue(String.valueOf(e.getCause()), e.getCause().getMessage().contains("NoSuchTable"));
        }
        // The first insert is rolled back too, and no ModuleEntity record is written.
        assertEquals(0, count(CategoryEntity.class));
        assertEquals(0, count(ModuleEntity.class));
    }

    @Test
    public void runSqlScriptRollsBackTheWholeScriptAndNamesTheLine() throws IOException {
        // An in-memory database, kept apart from the app store.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE t (v INTEGER NOT NULL)");
        assertTrue(ModuleUpdate.runSqlScript(gzip("INSERT INTO t VALUES (1);\nINSERT INTO t VALUES (2);"), db));
        try {
            ModuleUpdate.runSqlScript(gzip("INSERT INTO t VALUES (3);\nINSERT INTO t VALUES (NULL);\nINSERT INTO t VALUES (4);"), db);
            fail("NULL breaks the NOT NULL column");
        } catch (RuntimeException e) {
            // The message must contain the failing statement followed by "(1)".
            assertTrue(e.getMessage(), e.getMessage().contains("INSERT INTO t VALUES (NULL);(1)"));
        }
        // The first script's 2 rows remain. Row 3 of the failing script is rolled back, and row 4
        // never runs.
        assertEquals(2, android.database.DatabaseUtils.queryNumEntries(db, "t"));
        db.close();
    }

    /**
     * Compresses script as UTF-8 in memory. The stream is closed before the bytes are taken, so
     * the gzip trailer is written.
     */
    static ByteArrayInputStream gzip(String script) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            out.write(script.getBytes(StandardCharsets.UTF_8));
        }
        return new ByteArrayInputStream(bytes.toByteArray());
    }
}
