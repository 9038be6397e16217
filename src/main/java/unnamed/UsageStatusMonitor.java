package unnamed;

/**
 * Holds TableListener, the kind of UsageStatusDatabase.Listener that insertUsageStatus expects.
 */
public interface UsageStatusMonitor {
    /**
     * Declares no methods of its own; it only narrows the accepted type.
     */
    interface TableListener extends UsageStatusDatabase.Listener {
    }
}
