/*
 * Handles a long press on a grid item: the item becomes the selected one and the activity's shared
 * action dialog opens for it.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.tv.ghost.GhostAct;

/**
 * A long press on an app opens its menu: open, download, delete.
 */
public class GridItemLongClickListener implements AdapterView.OnItemLongClickListener {
    public final GhostAct activity;

    public GridItemLongClickListener(GhostAct activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        TaskState item = (TaskState) activity.adapter.getItem(position);
        activity.selectedItem = item;
        // The dialog is built once per activity and reused; its listener is set only at that
        // point.
        if (activity.confirmDialog == null) {
            activity.confirmDialog = new ActionDialog(activity);
            activity.confirmDialog.listener = activity.callback;
        }
        // The target is set on every press, so the reused dialog acts on the item just pressed.
        activity.confirmDialog.target = item;
        activity.confirmDialog.show();
        // Returning true consumes the press, so no click follows it.
        return true;
    }
}
