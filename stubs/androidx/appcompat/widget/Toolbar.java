package androidx.appcompat.widget;

import unnamed.MenuItemImpl;

/**
 * Stand-in for appcompat's Toolbar, whose members read here are private in the real class. It has
 * only what unnamed.ToolbarNavigationClickListener reads: the expanded-menu presenter and the item
 * it has expanded.
 */
public class Toolbar {
    public ExpandedActionViewMenuPresenter mExpandedMenuPresenter;

    public static class ExpandedActionViewMenuPresenter {
        public MenuItemImpl mCurrentExpandedItem;
    }
}
