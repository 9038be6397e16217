package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads device identifiers from the identifier service's content provider. ids keeps the last value
 * read for each type and name, under the key "type/name".
 */
public class IdentifierClient {
    public static final Uri ID_URI = Uri.parse("content://com.calvatix.identifier/id");

    public final Context context;
    public final Map<String, String> ids = new HashMap<>();

    public IdentifierClient(Context context) {
        this.context = context;
    }

    /**
     * Reads the id of this type and name again; when the service has none, the key is removed.
     */
    public void refreshId(int type, String name) {
        // Example: type 2 and name "a" give the key "2/a", which is also the path appended to
        // ID_URI.
        String key = type + "/" + name;
        Cursor cursor = context.getContentResolver().query(Uri.withAppendedPath(ID_URI, key), null, null, null, null);
        // The old value goes before the read, so a null cursor or an empty result leaves no stale
        // id under the key.
        ids.remove(key);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                ids.put(key, cursor.getString(0));
            }
            cursor.close();
        }
    }
}
