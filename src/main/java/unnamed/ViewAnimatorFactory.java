/*
 * Wraps the given view in a new ViewAnimator on each call.
 */
package unnamed;

import android.view.View;

public class ViewAnimatorFactory {
    public static ViewAnimator animate(View view) {
        return new ViewAnimator(view);
    }
}
