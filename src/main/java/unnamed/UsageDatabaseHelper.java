package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the use_status table that UsageStatusDatabase reads and writes; _system holds "true" or
 * "false".
 */
public class UsageDatabaseHelper extends SQLiteOpenHelper {
    public UsageDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // A higher version than the stored one runs onUpgrade when the database is next opened.
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // With AUTOINCREMENT, SQLite never reuses the id of a deleted row.
        db.execSQL("CREATE TABLE use_status (_id INTEGER PRIMARY KEY AUTOINCREMENT, _action INTEGER,"
                + " _actiontime INTEGER, _during INTEGER, _system TEXT, _lable TEXT, _packagename TEXT,"
                + " _versioncode INTEGER, _versionname TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // usage records are not migrated: the table starts again empty
        db.execSQL("DROP TABLE IF EXISTS use_status");
        // Same schema as a fresh install.
        onCreate(db);
    }
}
