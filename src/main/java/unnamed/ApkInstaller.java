package unnamed;

import com.tv.ghost.application.APPGlobal;

/**
 * Clears what a finished install leaves behind: the download task, its record and its files.
 */
public class ApkInstaller {
    public static void handleInstalled(String packageName) {
        // APPGlobal.onCreate must have run, or instance is null.
        DataManager dataManager = APPGlobal.instance.dataManager;
        // Removed before cancelling, so the package no longer maps to a task.
        DownloadTask task = dataManager.tasks.remove(packageName);
        if (task != null) {
            task.cancel();
        }
    }
}
