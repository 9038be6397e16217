/*
 * Backs the app grid. Each cell is built in code as an icon over two text lines and filled from
 * the TaskState at its position. The status word comes from a string array indexed by status, and
 * the DownloadQueue percent is added while the app downloads. Icons are fetched off the UI thread
 * and cached by URL; after each fetch the activity's handler gets message 1.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tv.ghost.GhostAct;
import com.tv.ghost.R;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Shows each app as its icon, title and a word for its status (with the percent while it
 * downloads).
 */
public class GhostAdapter extends BaseAdapter {
    public final GhostAct activity;
    public final DownloadQueue queue;
    public final List<TaskState> items;
    /**
     * Holds one entry per icon URL: a placeholder while its fetch runs, then the decoded bitmap.
     */
    public final Map<String, Bitmap> icons = new ConcurrentHashMap<>();

    public GhostAdapter(GhostAct activity, DownloadQueue queue, List<TaskState> items) {
        this.activity = activity;
        this.queue = queue;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public String getStatusText(TaskState item) {
        String[] words = activity.getResources().getStringArray(R.array.status_words);
        // A status past the end of the array gives an empty word. For example, status 2 with 45 in
        // the queue reads as the word at index 2 followed by " 45%".
        String word = item.status < words.length ? words[item.status] : "";
        Integer percent = queue.items.get(item.packageName);
        return item.status == 2 && percent != null ? word + " " + percent + "%" : word;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout cell = (LinearLayout) convertView;
        // Recycled cells keep their children, so only new cells are built. Children are read by
        // index: 0 is the icon, 1 the title, 2 the status.
        if (cell == null) {
            cell = new LinearLayout(activity);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            cell.addView(new ImageView(activity), new LinearLayout.LayoutParams(ScreenAdapter.instance.scaleWidth(80), ScreenAdapter.instance.scaleHeight(80)));
            for (int i = 0; i < 2; i++) {
                TextView text = new TextView(activity);
                text.setTextColor(Color.WHITE);
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenAdapter.instance.scaleTextSize(20));
                text.setSingleLine(true);
                text.setGravity(Gravity.CENTER);
                cell.addView(text);
            }
        }
        TaskState item = items.get(position);
        ((ImageView) cell.getChildAt(0)).setImageBitmap(loadIcon(item.iconUrl));
        ((TextView) cell.getChildAt(1)).setText(item.title);
        ((TextView) cell.getChildAt(2)).setText(getStatusText(item));
        return cell;
    }

    /** The icon once fetched; the first call starts the fetch and redraws the grid when it lands. */
    public Bitmap loadIcon(final String url) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        // The key is present from the first call on, so each URL is fetched at most once; a failed
        // fetch leaves the placeholder in place.
        if (icons.containsKey(url)) {
            return icons.get(url);
        }
        // A 1x1 bitmap marks the fetch as started and is shown until the real one arrives.
        icons.put(url, Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    icons.put(url, BitmapFactory.decodeStream(in));
                    activity.handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // On the first call this is the placeholder, unless the fetch has already finished.
        return icons.get(url);
    }
}
