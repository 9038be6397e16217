package unnamed;

import android.view.View;
import android.widget.PopupWindow;

/**
 * The action mode's popup and view that PopupShowTask shows, and the window content (subDecor) they
 * appear over.
 */
public class ActionModeDelegate {
    public PopupWindow actionModePopup;
    public View actionModeView;
    public View subDecor;
    /**
     * Null when no fade has been set up.
     */
    public ViewAnimator fadeAnim;

    /**
     * Cancelling tells the fade's listener that it ended.
     */
    public void endOnGoingFadeAnimation() {
        if (fadeAnim != null) {
            fadeAnim.cancel();
        }
    }

    /**
     * A fade only shows once the content has been laid out on screen.
     */
    public boolean shouldAnimateActionModeView() {
        return subDecor != null && subDecor.isLaidOut();
    }
}
