/*
 * Tracks pending installs in a concurrent map keyed by package name, so a package holds at most
 * one task and a newer one replaces it. startTask passes a task on only when its APK file exists.
 * It removes the task first, so a later startTask for the same package finds nothing. The check
 * then runs on a new thread with a main-looper Handler.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.tv.ghost.GhostAct;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The installs to follow, by package: each waits for its APK and then goes to AppLauncher.
 */
public class ServiceInstallManager {
    public final GhostAct activity;
    public final Map<String, AppDownloadInfo> taskMap = new ConcurrentHashMap<>();

    public ServiceInstallManager(GhostAct activity) {
        this.activity = activity;
    }

    public AppDownloadInfo createTask(DownloadInfo info, boolean cloudInstall) {
        AppDownloadInfo task = AppDownloadInfo.fromTask(info);
        // true is stored as 1 and false as 0.
        task.cloudInstallModle = cloudInstall ? 1 : 0;
        return task;
    }

    public void addTask(String packageName, AppDownloadInfo task) {
        taskMap.put(packageName, task);
    }

    public void removeTask(String packageName) {
        taskMap.remove(packageName);
    }

    public void addRetryTaskFrom(String packageName, AppDownloadInfo task) {
        addTask(packageName, task);
    }

    /** Installs the package's APK when it is there; else the task waits for its download. */
    public void startTask(String packageName) {
        AppDownloadInfo task = taskMap.get(packageName);
        if (task != null && task.path != null && new File(task.path).exists()) {
            taskMap.remove(packageName);
            AppLauncher launcher = activity.appGlobal.appLauncher;
            new Thread(launcher.new InstallChecker(new Handler(Looper.getMainLooper()), null, task)).start();
        }
    }

    public void saveTask(AppDownloadInfo task) {
        addTask(task.packageName, task);
        // Registers the task under its own package name and tries it at once; without the file it
        // stays waiting.
        startTask(task.packageName);
    }
}
