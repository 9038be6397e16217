package unnamed;

/**
 * Holds Callback, the marker type of listeners kept for compatibility; it declares no methods.
 */
public interface CompatCallbackHolder {
    interface Callback {
    }
}
