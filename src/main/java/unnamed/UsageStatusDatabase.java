/*
 * Writes and reads app usage records in the "use_status" table of a SQLite database reached
 * through UsageDatabaseHelper. insertUsageStatus maps one AppRecord's fields to columns, storing
 * the system flag as the text "true" or "false". queryUsageStatus reads every row back into
 * AppRecords, using the same column names. An optional listener is checked after each successful
 * insert.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class UsageStatusDatabase {
    public UsageDatabaseHelper dbHelper;
    public Listener listener;

    public UsageStatusDatabase(Context context) {
        // Passes the database file name and schema version 1 to the helper; table creation and
        // upgrades happen inside the helper.
        dbHelper = new UsageDatabaseHelper(context, "calvatix_tool_data.db", null, 1);
    }

    public List<AppRecord> queryUsageStatus() {
        SQLiteDatabase database = null;
        Cursor cursor = null;
        // Stays null if opening the database or running the query failed, so callers must tell
        // null (error) apart from an empty list (no rows).
        List<AppRecord> appList = null;
        try {
            try {
                database = dbHelper.getReadableDatabase();
                // No selection, grouping or ordering is given, so every row comes back in whatever
                // order SQLite returns.
                cursor = database.query("use_status", new String[]{"*"}, null,null,null,null,null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (cursor!=null) {
                appList = new ArrayList<>();
                while (cursor.moveToNext()){
                    AppRecord bean = new AppRecord();
                    // getColumnIndex returns -1 for an absent column, so these names must exactly
                    // match the keys written by insertUsageStatus.
                    bean.id = cursor.getLong(cursor.getColumnIndex("_id"));
                    bean.action = cursor.getInt(cursor.getColumnIndex("_action"));
                    bean.actionTime = cursor.getLong(cursor.getColumnIndex("_actiontime"));
                    bean.during = cursor.getLong(cursor.getColumnIndex("_during"));
                    // Only the exact text "true" reads as true; null or any other text reads as
                    // false, matching String.valueOf in the insert.
                    bean.system = "true".equals(cursor.getString(cursor.getColumnIndex("_system")));
                    bean.label = cursor.getString(cursor.getColumnIndex("_lable"));
                    bean.packageName = cursor.getString(cursor.getColumnIndex("_packagename"));
                    bean.versionCode = cursor.getInt(cursor.getColumnIndex("_versioncode"));
                    bean.versionName = cursor.getString(cursor.getColumnIndex("_versionname"));
                    appList.add(bean);
                }
                cursor.close();
            }
        } catch (Exception e) {
            // records read before the failure are still returned
        }

        return appList;
    }

    public boolean insertUsageStatus(AppRecord record) {
        boolean insertStatus = false;

        // A null record returns false without opening the database.
        if(record != null) {
            try {
                SQLiteDatabase database = dbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("_action", record.action);
                values.put("_actiontime", record.actionTime);
                values.put("_during", record.during);
                values.put("_lable", record.label);
                values.put("_packagename", record.packageName);
                values.put("_system", String.valueOf(record.system));
                values.put("_versioncode", record.versionCode);
                values.put("_versionname", record.versionName);
                // With CONFLICT_IGNORE, a row that breaks a table constraint is skipped and insert
                // returns -1, which is reported as false instead of throwing.
                if(database.insertWithOnConflict("use_status", "", values, SQLiteDatabase.CONFLICT_IGNORE) != -1) {
                    insertStatus = true;
                }
                if(insertStatus && listener != null) {
                    // the listener's callback is empty; only its type is checked
                    ((UsageStatusMonitor.TableListener) listener).getClass();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception while opening the database or inserting is printed, and the insert
                // is reported as failed.
                insertStatus = false;
            }
        }
        return insertStatus;
    }
    public interface Listener {
    }
}
