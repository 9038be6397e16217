package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * What the self-upgrade check works with: this app's package and channel, where the upgrade goes,
 * and the screen's dialog that offers it.
 */
public abstract class UpgradeHelper {
    public Context context;
    public String packageName;
    public String channel;
    public UpgradeStorage storage;
    public PackageManager packageManager;

    /**
     * The subclass chooses the dialog's layout and buttons; this class only holds what the check
     * needs.
     */
    public abstract Dialog createDialog();
}
