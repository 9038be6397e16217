package unnamed;

/**
 * The usage statistics sink; no statistics are sent.
 */
public class StatsTracker {
    /**
     * Created eagerly; every caller shares this one instance.
     */
    public static final StatsTracker instance = new StatsTracker();

    public static StatsTracker getInstance() {
        return instance;
    }
}
