package unnamed;

/**
 * Where downloads go: unfinished files in tempDir, finished APKs in saveDir.
 */
public class DownloadConfig {
    public static String tempDir;
    /**
     * Both end in a slash, since file names are appended directly.
     */
    public static String saveDir;
}
