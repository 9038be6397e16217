/*
 * Installs the given APKs one by one on whichever thread runs it, telling the listener of each
 * step. A quiet "pm install -r" is tried first through the plain shell, then through su. When
 * neither path ends with exit code 0, the system's install screen is opened, and this run reports
 * nothing more for that APK.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.StrictMode;

import java.io.File;

/**
 * Installs each APK in the way the install mode allows and reports to the listener.
 */
public class InstallTask implements Runnable {
    public final InstallMode mode;
    public final Context context;
    public final InstallListener listener;
    public final AppDownloadInfo[] infos;

    public InstallTask(InstallMode mode, Context context, InstallListener listener, AppDownloadInfo[] infos) {
        this.mode = mode;
        this.context = context;
        this.listener = listener;
        this.infos = infos;
    }

    @Override
    public void run() {
        for (AppDownloadInfo info : infos) {
            // A missing APK is reported with the flag set to true and then skipped.
            if (!new File(info.path).exists()) {
                listener.onInstallFailed(info, true);
                continue;
            }
            listener.onInstallStarted(info);
            String command = "pm install -r " + info.path;
            // && binds before ||, so su is tried only when the shell way is not allowed or exits
            // non-zero.
            if (mode.isShellMode() && ShellHelper.getInstance().execute(command) == 0
                    || mode.isRootMode() && ResourceUtil.runCommand("su", true, command) == 0) {
                listener.onInstalled(info);
            } else {
                // The system's install screen takes over; it reports back through PACKAGE_ADDED.
                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(new File(info.path)), "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }
}
