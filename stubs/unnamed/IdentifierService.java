package unnamed;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the device's identifier service, a host service that IdentifierClient reads at
 * IdentifierClient.ID_URI: it keeps the ids in memory under the path after "id/" ("type/name"),
 * answers a query with one "value" column, and tells observers when an id is set (insert or update) or deleted.
 */
public class IdentifierService extends ContentProvider {
    public final Map<String, String> values = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    public String key(Uri uri) {
        return uri.getPath().substring("/id/".length());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"value"});
        String value = values.get(key(uri));
        if (value != null) {
            cursor.addRow(new Object[]{value});
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        values.put(key(uri), contentValues.getAsString("value"));
        getContext().getContentResolver().notifyChange(uri, null);
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = values.remove(key(uri)) == null ? 0 : 1;
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        insert(uri, contentValues);
        return 1;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
