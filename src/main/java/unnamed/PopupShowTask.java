/*
 * Shows the delegate's action-mode popup across the top of the window and makes its view visible,
 * fading it in from fully transparent when the delegate asks for animation. The running fade is
 * stored in delegate.fadeAnim and cleared by its own end listener.
 */
package unnamed;

import android.view.Gravity;
import android.view.View;

/**
 * 显示操作模式弹窗，并在需要时淡入其视图
 */
public class PopupShowTask implements Runnable {
    public final ActionModeDelegate delegate;

    public PopupShowTask(ActionModeDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void run() {
        delegate.actionModePopup.showAtLocation(delegate.actionModeView, Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
        // Any earlier fade is ended first so two animators do not both drive the view's alpha.
        delegate.endOnGoingFadeAnimation();
        if(delegate.shouldAnimateActionModeView()) {
            // Alpha is set to 0 before animating so the fade starts from invisible; visibility is
            // switched on only when the animation starts.
            delegate.actionModeView.setAlpha(0.0F);
            ViewAnimator animator = ViewAnimatorFactory.animate(delegate.actionModeView);
            animator.alpha(1.0F);
            delegate.fadeAnim = animator;
            delegate.fadeAnim.setListener(new AnimatorListener() {
                @Override
                public void onAnimationEnd(View view) {
                    delegate.actionModeView.setAlpha(1.0F);
                    delegate.fadeAnim.setListener(null);
                    delegate.fadeAnim = null;
                }

                @Override
                public void onAnimationStart(View view) {
                    delegate.actionModeView.setVisibility(View.VISIBLE);
                }
            });
        } else {
            delegate.actionModeView.setAlpha(1.0F);
            delegate.actionModeView.setVisibility(View.VISIBLE);
        }

    }
}
