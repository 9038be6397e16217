package unnamed;

import android.view.Gravity;
import android.view.View;

/**
 * 显示操作模式弹窗，并在需要时淡入其视图
 */
public class PopupShowTask implements Runnable {
    public final ActionModeDelegate popup;

    public PopupShowTask(ActionModeDelegate appCompatDelegate) {
        this.popup = appCompatDelegate;
    }

    @Override
    public void run() {
        // Any running fade is ended after the popup is shown and before a new fade is set up, so
        // an old listener cannot change the view afterwards.
        popup.actionModePopup.showAtLocation(popup.actionModeView, Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
        popup.endOnGoingFadeAnimation();
        if(popup.shouldAnimateActionModeView()) {
            popup.actionModeView.setAlpha(0.0F);
            ViewAnimator animator = ViewAnimatorFactory.animate(popup.actionModeView);
            animator.alpha(1.0F);
            // The field is cleared when the fade ends, so a later run finds no fade still active.
            popup.fadeAnim = animator;
            popup.fadeAnim.setListener(new AnimatorListener() {
                @Override
                public void onAnimationEnd(View view) {
                    popup.actionModeView.setAlpha(1.0F);
                    popup.fadeAnim.setListener((AnimatorListener)null);
                    popup.fadeAnim = null;
                }

                @Override
                public void onAnimationStart(View view) {
                    // The view stays hidden until the fade actually starts.
                    popup.actionModeView.setVisibility(View.VISIBLE);
                }
            });
        } else {
            popup.actionModeView.setAlpha(1.0F);
            popup.actionModeView.setVisibility(View.VISIBLE);
        }

    }
}
