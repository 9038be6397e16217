package unnamed;

import android.view.CollapsibleActionView;
import android.view.View;

/**
 * A menu item whose action view can stand expanded in place of the item.
 */
public class MenuItemImpl {
    public View actionView;

    /**
     * Hides the action view and tells it that it collapsed. Returns false when there is no action
     * view or it is already collapsed.
     */
    public boolean collapseActionView() {
        // GONE marks the view as collapsed, so a second call does nothing and returns false.
        if (actionView == null || actionView.getVisibility() == View.GONE) {
            return false;
        }
        // The view is told it collapsed before it is hidden.
        if (actionView instanceof CollapsibleActionView) {
            ((CollapsibleActionView) actionView).onActionViewCollapsed();
        }
        actionView.setVisibility(View.GONE);
        return true;
    }
}
