package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The progress of the running downloads, in percent by package, for the grid to show.
 */
public class DownloadQueue {
    public final Map<String, Integer> items = new ConcurrentHashMap<>();
    /**
     * Once stopped, put is ignored, but entries can still be removed from items directly.
     */
    public boolean stopped;

    public void put(String packageName, int percent) {
        if (!stopped) {
            items.put(packageName, percent);
        }
    }

    public void stop() {
        stopped = true;
    }
}
