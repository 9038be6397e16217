package unnamed;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The downloads: their records, the running tasks by package, what each item's state is, and
 * the broadcasts that tell the screens what the tasks report.
 */
public class DataManager implements DownloadManager.DownloadCallbacks {
    public final Context context;
    public final DownloadDatabase dataStore;
    /**
     * Keyed by package name, so there is at most one task per package, and a new task replaces the
     * old one.
     */
    public final Map<String, DownloadTask> tasks = new ConcurrentHashMap<>();
    public final DownloadManager.DownloadCallbacks callbacks = this;

    public DataManager(Context context) {
        this.context = context;
        this.dataStore = new DownloadDatabase(context);
    }

    /**
     * The item's state: 2 downloading, 3 stopped (may resume), 4 downloaded, 6 installed at this
     * version, 7 installed at another version, 1 none of these.
     */
    public int checkStatus(boolean force, String uri, String packageName, String url, String fileName, String versionName, long size) {
        // A running task's own record is newer than its row in the table.
        DownloadTask task = tasks.get(packageName);
        // record is null when there is neither a task nor a row for uri.
        DownloadInfo record = task != null ? task.info : dataStore.query(uri);
        // 1001 means running, but it counts only with a live task; a stored row saying 1001 alone
        // does not.
        if (task != null && record.status == 1001) {
            return 2;
        }
        // A finished record counts only while its file still exists; a deleted APK falls through
        // to the installed check.
        if (record != null && record.status == 1003 && new File(record.savePath).exists()) {
            return 4;
        }
        // 1002 means stopped, and it counts only with a live task; otherwise the item is judged by
        // what is installed.
        if (task != null && record.status == 1002) {
            return 3;
        }
        try {
            // Throws when the package is not installed, which gives 1.
            String installed = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
            // Compares version names, not codes; a null installed name counts as another version.
            return installed != null && installed.equals(versionName) ? 6 : 7;
        } catch (Exception e) {
            return 1;
        }
    }

    /**
     * Registers the download and starts it; null when it can't start (for example when its APK is
     * already there).
     */
    public DownloadTask queryTask(DownloadInfo info, long size) {
        // saveDir must already be set by APPGlobal.onCreate.
        info.savePath = FilePathUtils.buildApkPath(info.uri, info.packageName, info.versionCode, size);
        info.resumable = true;
        DownloadTask task = new DownloadTask(info, dataStore);
        // Registered before its thread starts, so that a failure at once finds it.
        DownloadTask previous = tasks.put(info.packageName, task);
        if (task.enqueue(callbacks) != null) {
            return task;
        }
        // On a failed start the map is restored: the earlier task comes back, or the package is
        // dropped.
        if (previous != null) {
            tasks.put(info.packageName, previous);
        } else {
            tasks.remove(info.packageName);
        }
        return null;
    }

    public DownloadTask findTask(String packageName) {
        return tasks.get(packageName);
    }

    public void send(String action, DownloadInfo info, int progress) {
        Intent intent = new Intent(action);
        // Limited to this app's package, so no other app receives it.
        intent.setPackage(context.getPackageName());
        intent.putExtra("package", info.packageName);
        intent.putExtra("progress", progress);
        context.sendBroadcast(intent);
    }

    @Override
    public void refresh() {
        // There is no package extra, so DownloadReceiver redraws every item.
        context.sendBroadcast(new Intent("com.calvatix.ghost.download.change").setPackage(context.getPackageName()));
    }

    /** The download stops where it is; its record keeps the bytes so far, so it can resume. */
    @Override
    public void onDownloadFailed(String uri, String name) {
        // Only the first task with that URI is stopped.
        for (DownloadTask task : tasks.values()) {
            if (uri.equals(task.info.uri)) {
                task.handler.stopUpdates();
                // 1002 is what checkStatus reads as stopped.
                task.info.status = 1002;
                dataStore.update(task.info);
                send("com.calvatix.ghost.download.failed", task.info, 0);
                return;
            }
        }
    }

    @Override
    public void onProgress(DownloadInfo info, int nowBytes, int totalBytes) {
        // The last tick of a finished download comes after its completion: only running ones report.
        if (info.status != 1001) {
            return;
        }
        // Long math keeps large byte counts from overflowing: 150000000 of 300000000 bytes gives
        // 50. An unknown total reports 0.
        send("com.calvatix.ghost.download.change", info, totalBytes > 0 ? (int) (nowBytes * 100L / totalBytes) : 0);
    }

    @Override
    public void onDownloadComplete(DownloadInfo info) {
        // The over action is what makes DownloadReceiver start the install.
        send("com.calvatix.ghost.download.over", info, 100);
    }
}
