/*
 * Puts the outcome of the list request on the screen: the parsed items and a refresh, or an error
 * message.
 */
package unnamed;

import com.tv.ghost.GhostAct;

/**
 * Puts the loaded app list on the screen, or shows that it failed.
 */
public class GhostActCallback implements NetworkLib.SuccessListener, NetworkLib.ErrorListener {
    public final GhostAct activity;

    public GhostActCallback(GhostAct activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String body) {
        try {
            // The screen's list is replaced, not merged, and a RefreshTask then runs.
            activity.items.clear();
            activity.items.addAll(DataLoader.parse(body));
            activity.new RefreshTask().execute();
        } catch (Exception e) {
            // A parse failure is reported like a network error, and the list stays empty because
            // it was cleared first.
            onError(e);
        }
    }

    @Override
    public void onError(Exception error) {
        error.printStackTrace();
        GhostAct.showLoadError(activity);
    }
}
