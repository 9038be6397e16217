package unnamed;

import android.view.View;

/**
 * Told when a ViewAnimator's animation of a view starts and ends (also when it is cancelled).
 */
public interface AnimatorListener {
    void onAnimationStart(View view);

    /**
     * Also called on cancel, so cleanup done here runs either way.
     */
    void onAnimationEnd(View view);
}
