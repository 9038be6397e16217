package unnamed;

/**
 * Why a download could not go on; its message becomes the message of the exception it causes.
 */
public class ExceptionCause extends Exception {
    public ExceptionCause(String message) {
        // Only the message is carried; there is no cause of its own.
        super(message);
    }
}
