package unnamed;

import android.view.KeyEvent;
import android.view.View;

import com.tv.ghost.GhostAct;
import com.tv.ghost.ui.common.SFGridView;

public class GhostMenuKeyListener implements View.OnKeyListener {
    public final GhostAct activity;

    public GhostMenuKeyListener(GhostAct activity) {
        super();
        this.activity = activity;
    }

    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Only the key-down of the Menu key is handled. It long-clicks the
        // selected grid item and stores that item as selectedItem.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_MENU) {
            SFGridView gridView = this.activity.gridView;
            gridView.dispatchItemLongClick(gridView.getSelectedView(), this.activity.gridView.getSelectedItemPosition(), this.activity.gridView.getSelectedItemId());
            GhostAct activity = this.activity;
            // The adapter item at the selected position must be a TaskState, or the cast throws.
            activity.selectedItem = (TaskState)activity.adapter.getItem(activity.gridView.getSelectedItemPosition());
            StatsTracker tracker = StatsTracker.getInstance();
            ResourceUtil.toEventType(3);
            // the statistics call is empty; only the selected item is read
            String itemName = this.activity.selectedItem.title;
            tracker.getClass();
            return true;
        } else {
            return false;
        }
    }
}
