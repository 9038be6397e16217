package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tv.ghost.GhostAct;

/**
 * Refreshes the grid when an app is installed or removed.
 */
public class PackageReceiver extends BroadcastReceiver {
    public final GhostAct activity;

    public PackageReceiver(GhostAct activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every broadcast it gets refreshes the grid; the intent's action and package are not
        // read.
        activity.new RefreshTask().execute();
    }
}
