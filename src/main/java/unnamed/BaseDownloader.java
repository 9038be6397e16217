package unnamed;

/**
 * A download failure carrying its cause; the message is the cause's message.
 */
public class BaseDownloader extends Exception {
    public BaseDownloader(ExceptionCause cause) {
        // The cause is kept, so its stack trace prints along with this one.
        super(cause.getMessage(), cause);
    }
}
