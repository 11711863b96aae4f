package fi.jalriria.appmodule;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import fi.jalriria.AppDatabase;
import fi.jalriria.appdata.PackDataModule;
import fi.jalriria.skindata.SkinDataModule;

import io.requery.android.sqlite.DatabaseSource;
import io.requery.sql.EntityDataStore;

import java.util.concurrent.Callable;

/**
 * Opens the app's database over AppDatabase.model and brings it up to date: each ModuleUpdate
 * whose row in the Module table is missing, or older than the module's version, is run once and
 * then recorded there (name and version), both in one transaction.
 */
public class ModuleRunner {
    public static final String DATABASE_NAME = "app.db";
    public static final int DATABASE_VERSION = 1;

    /** In the order they are run. */
    static ModuleUpdate[] modules() {
        return new ModuleUpdate[]{new InitialModuleUpdate(), new SkinDataModule(), new PackDataModule()};
    }

    public static EntityDataStore<Object> open(Context context) {
        DatabaseSource source = new DatabaseSource(context, AppDatabase.model, DATABASE_NAME, DATABASE_VERSION);
        EntityDataStore<Object> dataStore = new EntityDataStore<>(source.getConfiguration());
        // Creates or upgrades the tables on first use.
        SQLiteDatabase db = source.getWritableDatabase();
        for (ModuleUpdate module : modules()) {
            run(context, db, dataStore, module);
        }
        return dataStore;
    }

    /**
     * @return true when the module ran, false when its recorded version is already current
     */
    static boolean run(final Context context, final SQLiteDatabase db, final EntityDataStore<Object> dataStore,
                       final ModuleUpdate module) {
        final String name = module.getClass().getSimpleName();
        return dataStore.runInTransaction(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ModuleEntity record = dataStore.select(ModuleEntity.class)
                        .where(ModuleEntity.NAME.eq(name)).get().firstOrNull();
                if (record != null && record.getVersion() >= module.getVersion()) {
                    return false;
                }
                module.upgrade(context, db);
                if (record == null) {
                    record = new ModuleEntity();
                    record.setName(name);
                }
                record.setVersion(module.getVersion());
                dataStore.upsert(record);
                return true;
            }
        });
    }
}
