/*
 * Passes an ExceptionCause to BaseDownloader; getMessage only returns the superclass message.
 */
package unnamed;

public class ConfigException extends BaseDownloader {
    public ConfigException(ExceptionCause cause) {
        super(cause);
    }

    @Override
    public String getMessage() {
        return super.getMessage();
    }
}
