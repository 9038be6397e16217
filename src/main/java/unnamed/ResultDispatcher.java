package unnamed;

/**
 * Holds ResultListener, the ResultCallback that receives a dispatched result as a plain Object.
 */
public interface ResultDispatcher {
    /**
     * Fixes the ResultCallback type to Object, so callers cast the result.
     */
    interface ResultListener extends ResultCallback<Object> {
    }
}
