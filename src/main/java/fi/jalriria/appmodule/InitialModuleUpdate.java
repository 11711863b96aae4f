/*
 * Baseline module update at version 0: it reports every type in the application model as its
 * tables and runs no upgrade steps on the database.
 */
package fi.jalriria.appmodule;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import fi.jalriria.AppDatabase;

import io.requery.meta.Type;

import java.util.Collection;

public class InitialModuleUpdate extends ModuleUpdate {

    @Override
    public Collection<Type<?>> getTables() {
        return AppDatabase.model.getTypes();
    }

    @Override
    public void upgrade(Context context, SQLiteDatabase db) {
    }

    @Override
    public int getVersion() {
        return 0;
    }
}
