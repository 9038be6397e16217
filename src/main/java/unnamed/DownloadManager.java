package unnamed;

/**
 * What a download task reports while it runs.
 */
public class DownloadManager {
    /**
     * Also a DownloadListener, so one object takes both sets of calls.
     */
    public interface DownloadCallbacks extends DownloadTask.DownloadListener {
        void refresh();

        void onDownloadFailed(String uri, String name);

        void onProgress(DownloadInfo info, int nowBytes, int totalBytes);

        void onDownloadComplete(DownloadInfo info);
    }
}
