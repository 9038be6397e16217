package unnamed;

import android.content.Context;

import com.tv.ghost.R;

/**
 * The packages that are asked to be removed at start (res/values/strings.xml, clean_packages).
 */
public class PackageCleaner {
    public final Context context;
    public final String[] packageNames;

    public PackageCleaner(Context context) {
        this.context = context;
        // Read once, at construction; the field keeps the array from that moment.
        this.packageNames = context.getResources().getStringArray(R.array.clean_packages);
    }
}
