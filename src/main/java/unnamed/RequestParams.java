/*
 * Appends the stored parameters to a URL's query in insertion order, which the LinkedHashMap
 * keeps. Uri.Builder encodes each key and value and keeps any query the URL already has.
 */
package unnamed;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The query parameters of a request.
 */
public class RequestParams {
    public final Map<String, String> params = new LinkedHashMap<>();

    public String appendTo(String url) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> p : params.entrySet()) {
            builder.appendQueryParameter(p.getKey(), p.getValue());
        }
        return builder.build().toString();
    }
}
