package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The threads that run downloads, three at a time.
 */
public class DownloadExecutor {
    public static ExecutorService instance;

    /**
     * Synchronized, so two first callers can't each create a pool.
     */
    public static synchronized ExecutorService getInstance() {
        if (instance == null) {
            // A fourth download waits in the queue until one of the three ends.
            instance = Executors.newFixedThreadPool(3);
        }
        return instance;
    }
}
