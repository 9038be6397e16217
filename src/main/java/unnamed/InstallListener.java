/*
 * Callbacks an install run reports through, one call per step for each AppDownloadInfo, plus the
 * outcome of a permission check.
 */
package unnamed;

public interface InstallListener {
    void onInstalled(AppDownloadInfo appDownloadInfo);

    void onInstallFailed(AppDownloadInfo appDownloadInfo, boolean isArchiveDamaged);

    void onInstallStarted(AppDownloadInfo appDownloadInfo);

    void onPermissionChecked(boolean isPermitted);

    void onInstallCanceled(AppDownloadInfo appDownloadInfo);
}
