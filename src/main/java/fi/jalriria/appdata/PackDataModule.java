package fi.jalriria.appdata;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import fi.jalriria.AppDatabase;
import fi.jalriria.appmodule.ModuleUpdate;

import io.requery.meta.Type;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;

/**
 * App module that fills the pack tables (packs, links, sub-packs, versions, categories) from the
 * bundled SQL asset, the way SkinDataModule fills the skins.
 */
public class PackDataModule extends ModuleUpdate {

    @Override
    public Collection<Type<?>> getTables() {
        return AppDatabase.model.getTypes();
    }

    @Override
    public void upgrade(Context context, SQLiteDatabase database) {
        try {
            InputStream packSql = context.getAssets().open("packs.sql.bin");
            runSqlScript(packSql, database);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getVersion() {
        return 1;
    }
}
