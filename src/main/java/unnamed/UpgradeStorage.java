package unnamed;

import android.content.Context;

import java.io.File;

/**
 * Where a downloaded upgrade of this app is kept.
 */
public class UpgradeStorage {
    public final Context context;

    public UpgradeStorage(Context context) {
        this.context = context;
    }

    /**
     * For versionName 1.2 this is upgrade-1.2.apk in the cache dir; the same version always gives
     * the same file.
     */
    public File apkFile(String versionName) {
        return new File(context.getCacheDir(), "upgrade-" + versionName + ".apk");
    }
}
