package unnamed;

/**
 * Where the APK downloaded from a URL is kept.
 */
public class FilePathUtils {
    public static String buildApkPath(String apkDownUrl, String packageName, int versionCode, long size) {
        // The same package and file name always give the same path, whatever the version or size.
        return DownloadConfig.saveDir + packageName + "-" + DownloadTask.getFileName(apkDownUrl);
    }
}
