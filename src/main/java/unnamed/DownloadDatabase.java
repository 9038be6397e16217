/*
 * Keeps download records in a single SQLite table whose primary key is the URI, so each download
 * has at most one row. query rebuilds a DownloadInfo from that row, and update writes back only
 * its progress and status.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The downloads table: one row per download URI.
 */
public class DownloadDatabase {
    public final SQLiteOpenHelper helper;

    public DownloadDatabase(Context context) {
        // Version 1 of the database file; onCreate runs only when the file is first created.
        helper = new SQLiteOpenHelper(context, "downloads.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("create table downloads ( uri text primary key , appid text , iconuri text , name text , package text ,"
                        + " savePath text , totalbytes integer , nowbytes integer , begindate text , status integer ,"
                        + " versionname text , versioncode integer )");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public String quote(String value) {
        // Turns the value into a quoted SQL literal with its quotes escaped, or into the bare NULL
        // keyword for null.
        return value == null ? "NULL" : DatabaseUtils.sqlEscapeString(value);
    }

    /** The record of that URI, or null when there is none. */
    public DownloadInfo query(String uri) {
        // A null URI returns null without opening the database.
        if (uri == null) {
            return null;
        }
        // The URI is bound as an argument, and try-with-resources closes the cursor on every path.
        try (Cursor c = helper.getReadableDatabase().query("downloads", null, "uri = ?", new String[]{uri}, null, null, null)) {
            // No row for the URI gives null.
            if (!c.moveToFirst()) {
                return null;
            }
            DownloadInfo info = new DownloadInfo();
            info.uri = uri;
            info.appId = c.getString(c.getColumnIndexOrThrow("appid"));
            info.iconUri = c.getString(c.getColumnIndexOrThrow("iconuri"));
            info.name = c.getString(c.getColumnIndexOrThrow("name"));
            info.packageName = c.getString(c.getColumnIndexOrThrow("package"));
            info.savePath = c.getString(c.getColumnIndexOrThrow("savePath"));
            info.totalBytes = c.getLong(c.getColumnIndexOrThrow("totalbytes"));
            info.nowBytes = c.getLong(c.getColumnIndexOrThrow("nowbytes"));
            info.status = c.getInt(c.getColumnIndexOrThrow("status"));
            info.versionName = c.getString(c.getColumnIndexOrThrow("versionname"));
            info.versionCode = c.getInt(c.getColumnIndexOrThrow("versioncode"));
            // Whether a download can resume isn't stored in the table, so every record read back
            // is marked resumable.
            info.resumable = true;
            return info;
        }
    }

    /**
     * Only the byte counts and the status change; the other columns keep what the row was created
     * with. A URI with no row changes nothing.
     */
    public void update(DownloadInfo info) {
        ContentValues values = new ContentValues();
        values.put("totalbytes", info.totalBytes);
        values.put("nowbytes", info.nowBytes);
        values.put("status", info.status);
        helper.getWritableDatabase().update("downloads", values, "uri = ?", new String[]{info.uri});
    }
}
