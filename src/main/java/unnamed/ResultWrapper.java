package unnamed;

/**
 * Holds WrappedResult, a result value with its status; status 0 means success.
 */
public interface ResultWrapper {
    class WrappedResult {
        /**
         * 0 is success; every other value is a failure.
         */
        public int status;
        public Object value;
    }
}
