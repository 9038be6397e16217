package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.tv.ghost.GhostAct;

/**
 * OK on an app: an installed, current app opens; any other goes through the install task.
 */
public class GridItemClickListener implements AdapterView.OnItemClickListener {
    public final GhostAct activity;

    public GridItemClickListener(GhostAct activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TaskState item = (TaskState) activity.adapter.getItem(position);
        // selectedItem is set first, so it already names the clicked item when either branch runs.
        activity.selectedItem = item;
        // Status 6 goes to queueOrInstall with a new AppDownloadInfo; any other status runs an
        // InstallTask.
        if (item.status == 6) {
            GhostAct.queueOrInstall(activity, item.packageName, new AppDownloadInfo(item), true);
        } else {
            activity.new InstallTask(item).execute();
        }
    }
}
