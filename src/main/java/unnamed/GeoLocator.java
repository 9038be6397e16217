/*
 * Returns a geo code from the default shared preferences and caches it in a static field.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class GeoLocator {
    public static String cachedGeoCode;

    public static final String getGeoCode(Context context) {
        // A null or empty cache causes a reread, so while the preference is missing the lookup
        // repeats on every call and returns null.
        if (TextUtils.isEmpty(cachedGeoCode)) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            cachedGeoCode = preferences.getString("calvatix_geo", null);
        }
        return cachedGeoCode;
    }
}
