package unnamed;

/**
 * Options of a request; requests use the defaults.
 */
public class RequestConfig {
}
