/*
 * Chains property animations of a single view and forwards animation start and end to an
 * AnimatorListener that receives the view instead of the Animator. Each call goes through
 * view.animate(), the ViewPropertyAnimator kept for that view, so alpha, setListener and cancel
 * all act on one animator.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Runs property animations of one view through the view's own ViewPropertyAnimator.
 */
public class ViewAnimator {
    public final View view;

    public ViewAnimator(View view) {
        this.view = view;
    }

    public ViewAnimator alpha(float value) {
        // Only queues the target alpha; the view's animator starts it on its own.
        view.animate().alpha(value);
        return this;
    }

    /**
     * A null listener removes the current one.
     */
    public ViewAnimator setListener(final AnimatorListener listener) {
        // The adapter hands listener the wrapped view, not the Animator, so callers never see the
        // animator object.
        view.animate().setListener(listener == null ? null : new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.onAnimationStart(view);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onAnimationEnd(view);
            }
        });
        return this;
    }

    public void cancel() {
        view.animate().cancel();
    }
}
