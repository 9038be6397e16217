/*
 * Base for menu presenters. The constructor stores the context and two layout resource ids, and
 * builds a LayoutInflater from that context once. setCallback stores the callback that
 * onSubMenuSelected later forwards submenu opens to. shouldIncludeItem and collapseItemActionView
 * both default to false, so subclasses must override them to include or collapse items.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;

public abstract class BaseMenuPresenter implements MenuPresenter {
    public Context context;
    public Context hostContext;
    public MenuBuilder menu;
    public LayoutInflater inflater;
    public MenuPresenter.Callback callback;
    public MenuBuilderCallback menuView;
    public int itemLayoutRes;
    public int itemLayoutResAlt;

    public BaseMenuPresenter(Context context, int itemLayoutRes, int itemLayoutResAlt) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemLayoutRes = itemLayoutRes;
        this.itemLayoutResAlt = itemLayoutResAlt;
    }

    @Override
    public void setCallback(MenuPresenter.Callback callback) {
        this.callback = callback;
    }

    @Override
    public boolean shouldIncludeItem(MenuBuilder menu, MenuItemImpl item) {
        return false;
    }

    @Override
    public boolean collapseItemActionView(MenuBuilder menu, MenuItemImpl item) {
        return false;
    }

    @Override
    public boolean onSubMenuSelected(SubMenuBuilder subMenu) {
        // With no callback set, the submenu open is reported as not handled (false).
        if(callback != null) {
            return callback.onOpenSubMenu(subMenu);
        }
        return false;
    }


}
