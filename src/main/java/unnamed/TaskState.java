package unnamed;

/**
 * One app of the market list, as the grid shows it.
 */
public class TaskState {
    /**
     * Plain fields with Java defaults until the item is filled: strings null, numbers 0, flags
     * false.
     */
    public String title;
    public String packageName;
    public String versionName;
    public int versionCode;
    public String url;
    public String apkDownUrl;
    public String fileName;
    public String iconUrl;
    public String remark;
    public String channel;
    public String sha;
    public boolean selected;
    public boolean pending;
    public boolean installed;
    public boolean updateAvailable;
    public boolean installAfterDownload;
    public boolean reinstallAfterDownload;
    // what DataManager.checkStatus says, or 6 for installed and current
    public int status;
    // 1 while an InstallTask works on the item
    public int taskState;
    // what AppLauncher.checkAppUpdate found
    public int state;
}
