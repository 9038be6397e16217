/*
 * A NetworkLib listener pair for the update answer. The answer's versionCode is compared with this
 * app's installed one, and only a strictly greater value opens the update dialog. Bad JSON or a
 * missing versionCode, versionName or url ends in onError, which logs only when debug logging is
 * on.
 */
package unnamed;

import android.util.Log;

import org.json.JSONObject;

/**
 * Offers the update when the answer names a newer version than the installed one.
 */
public class UpdateCallback implements NetworkLib.SuccessListener, NetworkLib.ErrorListener {
    public final UpdateChecker checker;

    public UpdateCallback(UpdateChecker checker) {
        this.checker = checker;
    }

    @Override
    public void onResponse(String body) {
        try {
            JSONObject answer = new JSONObject(body);
            int installed = checker.context.getPackageManager().getPackageInfo(checker.context.getPackageName(), 0).versionCode;
            if (answer.getInt("versionCode") > installed) {
                // When absent, notes defaults to an empty string and force to false.
                checker.showUpdate(answer.getInt("versionCode"), answer.getString("versionName"),
                        answer.optString("notes"), answer.optBoolean("force"), answer.getString("url"));
            }
        } catch (Exception e) {
            onError(e);
        }
    }

    @Override
    public void onError(Exception error) {
        if (DebugConfig.logEnabled) {
            Log.w("UpdateChecker", "no update: " + error);
        }
    }
}
