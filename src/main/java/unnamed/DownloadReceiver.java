package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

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
        if (packageName == null) {
            // DataManager.refresh names no package: the grid is redrawn from every item's state.
            activity.new RefreshTask().execute();
            return;
        }
        // Broadcasts for packages that are not in the list are dropped.
        TaskState item = activity.findItemByPackage(packageName);
        if (item != null && "com.calvatix.ghost.download.change".equals(intent.getAction())) {
            item.status = 2;
            activity.downloadQueue.put(packageName, intent.getIntExtra("progress", 0));
            activity.handler.sendEmptyMessage(1);
        } else if (item != null) {
            // Any other action, over or failed, ends the progress display for the item.
            activity.downloadQueue.items.remove(packageName);
            if ("com.calvatix.ghost.download.over".equals(intent.getAction())) {
                // Only a finished download starts the install.
                activity.taskStore.startTask(packageName);
            }
            // This runs after any install task still at work on the item (they share AsyncTask's
            // serial executor), so the item ends in the state of its download record.
            final TaskState target = item;
            AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    target.status = activity.appGlobal.dataManager.checkStatus(false, target.url, target.packageName, target.url, target.fileName, target.versionName, 0L);
                    activity.handler.sendEmptyMessage(1);
                }
            });
        }
    }
}
