/*
 * On a click, collapses the action view of the item currently expanded through the toolbar's
 * expanded-menu presenter. If there is no presenter, or no item is expanded, the click does
 * nothing.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

public class ToolbarNavigationClickListener implements View.OnClickListener {
    public final Toolbar toolbar;

    public ToolbarNavigationClickListener(Toolbar toolbar) {
        super();
        this.toolbar = toolbar;
    }

    public void onClick(View view) {
        MenuItemImpl item;
        Toolbar.ExpandedActionViewMenuPresenter presenter = this.toolbar.mExpandedMenuPresenter;
        if (presenter == null) {
            item = null;
        } else {
            item = presenter.mCurrentExpandedItem;
        }

        if (item != null) {
            item.collapseActionView();
        }

    }
}
