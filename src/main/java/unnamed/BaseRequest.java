/*
 * Describes one request: a method code, a URL, the success and error listeners, and hooks for the
 * headers it carries.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * A request that NetworkLib sends: its method (0 GET, 1 POST), URL, headers and listeners.
 */
public class BaseRequest {
    public final int method;
    public final String url;
    public final NetworkLib.SuccessListener listener;
    public final NetworkLib.ErrorListener errorListener;

    public BaseRequest(int method, String url, NetworkLib.SuccessListener listener, NetworkLib.ErrorListener errorListener) {
        this.method = method;
        this.url = url;
        this.listener = listener;
        this.errorListener = errorListener;
    }

    public Map<String, String> getDefaultHeaders() {
        // A new map on each call, so a caller can add entries without touching other requests.
        return new HashMap<>();
    }

    public Map<String, String> getExtraHeaders() {
        // The base class adds no extra headers.
        return null;
    }
}
