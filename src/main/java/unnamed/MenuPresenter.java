package unnamed;

/**
 * Presents the items of a MenuBuilder and reports submenus to its Callback.
 */
public interface MenuPresenter {
    void setCallback(Callback callback);

    boolean shouldIncludeItem(MenuBuilder menu, MenuItemImpl item);

    boolean collapseItemActionView(MenuBuilder menu, MenuItemImpl item);

    boolean onSubMenuSelected(SubMenuBuilder subMenu);

    interface Callback {
        /**
         * Returns true when the callback opened the submenu itself.
         */
        boolean onOpenSubMenu(MenuBuilder subMenu);
    }
}
