package unnamed;

/**
 * One download's record: a row of the downloads table while the download runs and after.
 */
public class DownloadInfo {
    public String uri;
    public String name;
    public String iconUri;
    public String savePath;
    public String appId;
    public String packageName;
    public String versionName;
    public int versionCode;
    public String remark;
    public String description;
    public String fileName;
    public boolean autoInstall;
    // 1001 running, 1002 stopped (may resume), 1003 finished
    public int status;
    public long nowBytes;
    public long totalBytes;
    public boolean resumable;
    public int notifyFlag;
}
