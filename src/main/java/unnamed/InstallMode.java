package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;

/**
 * How this device installs: through the shell when the app may install packages itself (a system
 * app), through su when the device is rooted, else through the system's install screen.
 */
public class InstallMode {
    public final Context context;

    public InstallMode(Context context) {
        this.context = context;
    }

    /**
     * Shell mode needs INSTALL_PACKAGES granted to this app or its caller.
     */
    public boolean isShellMode() {
        return context.checkCallingOrSelfPermission("android.permission.INSTALL_PACKAGES") == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Only looks for an su file at either path; nothing is run.
     */
    public boolean isRootMode() {
        return new File("/system/xbin/su").exists() || new File("/system/bin/su").exists();
    }
}
