package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tv.ghost.GhostAct;

/**
 * Follows the downloads in the grid: progress, failure, and the install that follows a finished
 * download.
 */
public class DownloadReceiver extends BroadcastReceiver {
    public final GhostAct activity;

    public DownloadReceiver(GhostAct activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String packageName = intent.getStringExtra("package");
        TaskState item = packageName == null ? null : activity.findItemByPackage(packageName);
        if (item != null) {
            String action = intent.getAction();
            if ("com.calvatix.ghost.download.change".equals(action)) {
                item.status = 2;
                activity.downloadQueue.put(packageName, intent.getIntExtra("progress", 0));
            } else if ("com.calvatix.ghost.download.over".equals(action)) {
                item.status = 4;
                activity.downloadQueue.items.remove(packageName);
                activity.taskStore.startTask(packageName);
            } else {
                item.status = 3;
                activity.downloadQueue.items.remove(packageName);
            }
        }
        activity.handler.sendEmptyMessage(1);
    }
}
