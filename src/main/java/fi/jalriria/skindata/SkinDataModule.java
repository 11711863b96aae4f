/*
 * Fills the database from a bundled SQL asset when ModuleUpdate runs this module's upgrade, and
 * reports every type in AppDatabase.model as its tables and 1 as its version.
 */
package fi.jalriria.skindata;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import fi.jalriria.AppDatabase;
import fi.jalriria.appmodule.ModuleUpdate;

import io.requery.meta.Type;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;

/**
 * App module that fills the skin database from the bundled SQL asset
 */
public class SkinDataModule extends ModuleUpdate
{
	@Override
	public Collection<Type<?>> getTables()
	{
		return AppDatabase.model.getTypes();
	}

	@Override
	public void upgrade(Context context, SQLiteDatabase database)
	{
		InputStream defaultSql = null;
		try
		{
			defaultSql = context.getAssets().open("skins.sql.bin");
			// runSqlScript comes from ModuleUpdate and executes the asset's statements against the
			// given database.
			runSqlScript(defaultSql, database);
		}
		catch (IOException e)
		{
			// The IOException is only printed, so a missing or unreadable asset leaves the tables
			// unfilled and upgrade returns normally.
			e.printStackTrace();
		}
	}

	@Override
	public int getVersion()
	{
		return 1;
	}

}
