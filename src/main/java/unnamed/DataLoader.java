/*
 * Requests the app list with a GET and turns the JSON reply into TaskState items. One callback
 * object receives both the success and the error.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the market's app list and hands it to the screen's callback.
 */
public class DataLoader {
    public static final String LIST_URL = "http://app.market.example/api/apps";

    public static void load(GhostActCallback callback) {
        // Method 0 is GET; the callback serves as both listeners.
        NetworkLib.send(new HeaderRequest(new RequestConfig(), 0, LIST_URL, callback, callback, null));
    }

    public static List<TaskState> parse(String body) throws Exception {
        // The body must be an object holding an apps array. A missing required field throws, so
        // the whole parse fails and no partial list is returned.
        JSONArray apps = new JSONObject(body).getJSONArray("apps");
        List<TaskState> items = new ArrayList<>();
        for (int i = 0; i < apps.length(); i++) {
            JSONObject app = apps.getJSONObject(i);
            TaskState item = new TaskState();
            item.title = app.getString("title");
            item.packageName = app.getString("packageName");
            item.versionName = app.getString("versionName");
            item.versionCode = app.getInt("versionCode");
            // The icon is the one optional field.
            item.iconUrl = app.optString("iconUrl");
            item.url = app.getString("url");
            // The APK is downloaded from the listing's own URL.
            item.apkDownUrl = item.url;
            item.fileName = app.getString("fileName");
            // Listed apps are compared with what is installed.
            item.pending = true;
            items.add(item);
        }
        return items;
    }
}
