package unnamed;

import android.content.res.Resources;

/**
 * Converts dp to pixels on this screen.
 */
public class DensityUtil {
    public static int dp2px(int dp) {
        // Uses system density: 10 dp at 1.5 gives 15 px, and halves round up.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
