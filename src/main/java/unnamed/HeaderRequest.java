/*
 * Builds a network request whose headers come from two sources: a fixed default set with values
 * from the static AppHeaders fields, and a caller-supplied map kept unchanged.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class HeaderRequest extends BaseRequest {

    public final Map extraHeaders;

    public HeaderRequest(RequestConfig config, int method, String url, NetworkLib.SuccessListener listener, NetworkLib.ErrorListener errorListener, Map extraHeaders) {
        super(method, url, listener, errorListener);
        this.extraHeaders = extraHeaders;
    }

    @Override
    public Map<String, String> getDefaultHeaders() {
        // A new map is built on each call, so changes to AppHeaders take effect on the next call.
        Map head = new HashMap();

        head.put("Referer", "http://app.market.example");
        head.put("X-Device", AppHeaders.device);
        head.put("X-VersionName", AppHeaders.versionName);
        head.put("X-VersionCode", AppHeaders.versionCode);
        head.put("X-Channel", AppHeaders.channel);

        return head;
    }

    @Override
    public Map<String, String> getExtraHeaders() {
        // Returns the exact map given to the constructor, not a copy, and may return null.
        return extraHeaders;
    }
}
