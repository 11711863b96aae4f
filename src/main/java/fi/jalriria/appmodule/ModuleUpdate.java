package fi.jalriria.appmodule;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import io.requery.meta.Type;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.zip.GZIPInputStream;

public abstract class ModuleUpdate {

    /**
     * Tables that the update contains.
     * @return Tables affected
     */
    public abstract Collection<Type<?>> getTables();

    /**
     * Upgrade new database
     * @param context Context
     * @param db Database to run upgrade
     */
    public abstract void upgrade(Context context, SQLiteDatabase db);

    /**
     * @return Version number
     */
    public abstract int getVersion();

    /**
     * Runs a gzip-compressed SQL script, one statement per line, in a single transaction.
     */
    public static boolean runSqlScript(InputStream input, SQLiteDatabase db) throws IOException {
        // Closing reader in the finally block also closes the gzip stream and input.
        GZIPInputStream gzIn = new GZIPInputStream(input);
        BufferedReader reader = new BufferedReader(new InputStreamReader(gzIn));
        String line = null;
        db.beginTransaction();

        int i = 0;
        try {
            // Each line is executed as one statement, so a statement split across lines fails.
            while ((line = reader.readLine()) != null) {
                db.execSQL(line);
                i++;
            }
            // This is reached only if every line ran; any exception skips it, and endTransaction
            // then rolls back the whole script.
            db.setTransactionSuccessful();
            return true;
        } catch (SQLException e) {
            // i counts the lines already executed, so it is the zero-based index of the failing
            // line. A failure on the third line reports 2.
            throw new RuntimeException("Module update failed at line "+line+"("+i+")", e);
        } finally {
            db.endTransaction();
            reader.close();
        }
    }

}
