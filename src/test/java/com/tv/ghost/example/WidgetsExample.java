/*
 * Builds a demonstration screen where each TV focus widget in the layout gets a sample tile
 * adapter and listeners, and each listener writes its message into the shared event string.
 * onCreate sets up every widget and then registers a pre-draw listener, so showState rebuilds the
 * status line before every frame from the focused view, the list selections and scroll offsets,
 * and that string. The grid takes focus last, after every listener is in place.
 */
package com.tv.ghost.example;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvatix.update.view.UpdateView;
import com.tv.ghost.R;
import com.tv.ghost.ui.common.SFButton;
import com.tv.ghost.ui.common.SFGridView;
import com.tv.ghost.ui.common.SFHorizonListView;
import com.tv.ghost.ui.common.SFHorizontalScrollView;
import com.tv.ghost.ui.common.SFListview;
import com.tv.ghost.ui.common.SFScrollView;
import com.tv.ghost.ui.common.SFScrollbar;
import com.tv.ghost.ui.common.SearchResultGridView;
import com.tv.ghost.ui.common.UpdateDlProgressBar;
import com.tv.ghost.ui.view.ButtonPreference;
import com.tv.ghost.ui.view.FocusView;
import com.tv.plugin.SFProgessBar;

/**
 * The TV focus widgets on one screen (layout widgets_example). Focus starts on the grid; DOWN on
 * its last row goes through its KeyHandler to the horizon list. The state line shows each list's
 * selection and scroll and the last event; the BoundsLayout root draws the focus frame, and a
 * FocusView frames the SFButton. Run through the launcher (README): mvn -q process-test-classes
 * exec:exec@start -Dstart.screen=com.tv.ghost.example.WidgetsExample -Dstart.keys="...".
 */
public class WidgetsExample extends Activity {
    /**
     * Kept as fields because showState reads their selection and scroll on every frame, and the
     * grid's key handler reads horizonList.
     */
    SFGridView grid;
    SFHorizonListView horizonList;
    SFHorizontalScrollView horizontal;
    SFScrollView vertical;
    TextView state;
    /**
     * Each listener overwrites this message, so the status line only ever shows the most recent
     * event.
     */
    String event = "";

    /** Coloured tiles of at least the given size, one hue step per position. */
    static class Tiles extends BaseAdapter {
        /**
         * A width or height of 0 sets no minimum, which leaves the size to the widget, as the
         * grids and the horizon list here choose it.
         */
        final int count, width, height;

        Tiles(int count, int width, int height) {
            this.count = count;
            this.width = width;
            this.height = height;
        }

        public int getCount() { return count; }
        public Object getItem(int position) { return position; }
        public long getItemId(int position) { return position; }

        public View getView(int position, View convert, ViewGroup parent) {
            // A recycled tile has its size and colour set again below, so it never keeps the
            // values of its previous position.
            View tile = convert != null ? convert : new View(parent.getContext());
            tile.setMinimumWidth(width);
            tile.setMinimumHeight(height);
            // The hue moves 37 degrees per position, wrapping at 360: position 1 gives 37,
            // position 10 gives 370 mod 360 = 10. Saturation and value stay fixed, so tiles differ
            // only in hue.
            tile.setBackgroundColor(Color.HSVToColor(new float[] {position * 37 % 360, 0.5f, 0.8f}));
            return tile;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widgets_example);
        grid = findViewById(R.id.ex_grid);
        // Three columns of 110 with 15 spacing make 3*110 + 2*15 = 360 px of content. The 11 tiles
        // fill 4 rows, and the last row holds 2, so the content is 4*70 + 3*15 = 325 px tall.
        grid.setNumColumns(3);
        grid.setColumnWidth(110);
        grid.setRowHeight(70);
        grid.setHorizontalSpacing(15);
        grid.setVerticalSpacing(15);
        // As WidgetsTest shows, NEVER leaves UP in the top row unhandled, so focus can leave the
        // grid instead of shaking it.
        grid.setOverScrollMode(View.OVER_SCROLL_NEVER);
        grid.setAdapter(new Tiles(11, 0, 0));
        grid.setScrollbar((SFScrollbar) findViewById(R.id.ex_scrollbar));
        grid.setOnItemClickListener((parent, view, position, id) -> event = "grid click " + position);
        grid.setOnItemLongClickListener((parent, view, position, id) -> {
            event = "grid long click " + position;
            return true;
        });
        // horizonList is read when the key arrives, not when the handler is registered, so its
        // later assignment in onCreate is in time.
        grid.setKeyEventHandler((keyCode, keyEvent) -> {
            event = "grid key handler: focus to the horizon list";
            return horizonList.requestFocus();
        });

        SearchResultGridView search = findViewById(R.id.ex_search);
        search.setNumColumns(3);
        search.setColumnWidth(110);
        search.setRowHeight(60);
        search.setHorizontalSpacing(15);
        search.setVerticalSpacing(15);
        search.setAdapter(new Tiles(9, 0, 0));
        search.setMoveChangeListener(new SearchResultGridView.OnMoveChangeListener() {
            public void onScrollDown() { event = "search scroll down"; }
            public void onLeftEdge() { event = "search left edge"; }
        });

        horizonList = findViewById(R.id.ex_horizon_list);
        horizonList.setItem(150, 70);
        horizonList.setSpacing(20);
        horizonList.setPadding(20, 15);
        horizonList.setAdapter(new Tiles(7, 0, 0));
        horizonList.setOnItemClickListener((view, position) -> event = "horizon list click " + position);

        horizontal = findViewById(R.id.ex_horizontal);
        horizontal.setSpacing(20);
        horizontal.setPadding(20, 10, 20, 10);
        // Unlike the grids, these rows give items their own measured size, so the tiles need a
        // minimum size: 8*130 + 7*20 = 1180 px of items.
        horizontal.setAdapter(new Tiles(8, 130, 50));
        horizontal.setOnItemClickListener((view, index) -> event = "horizontal click " + index);

        vertical = findViewById(R.id.ex_vertical);
        vertical.setSpacing(15);
        vertical.setPadding(20, 20, 20, 20);
        // 6 tiles of 40 with 15 spacing make 6*40 + 5*15 = 315 px, plus 40 px of padding.
        vertical.setAdapter(new Tiles(6, 160, 40));
        vertical.setOnItemClickListener((view, index) -> event = "vertical click " + index);

        ((SFListview) findViewById(R.id.ex_list)).setAdapter(new Tiles(4, 200, 35));

        FocusView focus = findViewById(R.id.ex_focus);
        findViewById(R.id.ex_button).setOnFocusChangeListener((view, hasFocus) -> {
            // The FocusView frames the button as in ActionDialog, and hides while it is unfocused.
            if (hasFocus) {
                focus.setDefaultDrawable();
                focus.moveTo(((SFButton) view).getFocusRect());
                event = "focus view moves to " + ((SFButton) view).getFocusRect().toShortString();
            } else {
                focus.setFocusTransparent();
            }
        });
        // Starts hidden, so no frame shows until the button first gains focus.
        focus.setFocusTransparent();
        ((ButtonPreference) findViewById(R.id.ex_preference)).setShowText("Settings");

        UpdateDlProgressBar downloadBar = findViewById(R.id.ex_download_bar);
        downloadBar.setProgressDrawable(getResources().getDrawable(R.drawable.calvatix_update_progress_bg));
        downloadBar.setProgress(40);
        SFProgessBar progressBar = findViewById(R.id.ex_progress_bar);
        progressBar.setColor(0xff1e88e5, 0xff263238, 0);
        progressBar.setProgress(65);

        com.calvatix.widgets.SFGridView recycled = findViewById(R.id.ex_recycled);
        // These public fields are set before setAdapter, which lays the grid out with them.
        recycled.itemWidth = 81;
        recycled.itemHeight = 35;
        recycled.rowCount = 2;
        recycled.columnCount = 4;
        recycled.setAdapter(new Tiles(40, 0, 0));

        UpdateView update = findViewById(R.id.ex_update);
        update.setContent("Version 2.0: faster lists.");
        // Confirm swaps the button row for the progress row by hand and shows 30%; no download
        // takes place.
        update.setOnConfirmBtnListener(view -> {
            update.buttonsLayout.setVisibility(View.GONE);
            update.progressLayout.setVisibility(View.VISIBLE);
            update.setProgress(30);
        });
        update.setOnCancelBtnListener(view -> event = "update cancelled");

        state = findViewById(R.id.ex_state);
        // The listener returns true so each frame goes ahead, and because it runs before every
        // draw, showState must not change anything that would need another frame.
        getWindow().getDecorView().getViewTreeObserver().addOnPreDrawListener(() -> {
            showState();
            return true;
        });
        grid.requestFocus();
    }

    /** What the lists hold that the screen dump does not show: selections, scrolls, last event. */
    void showState() {
        // Null when nothing in the window holds focus, for example while the decor view itself
        // keeps it.
        View focused = getWindow().getDecorView().findFocus();
        if (focused != null && focused.getAnimation() != null) {
            // Lists shake themselves when a key meets their end.
            event = focused.getClass().getSimpleName() + " edge shake";
        }
        String text = "focus " + (focused == null ? "none" : focused.getClass().getSimpleName())
                + "\ngrid scroll " + grid.getScrollY()
                + "\nhorizon list item " + horizonList.selectedIndex + " scroll " + horizonList.getScrollX()
                + "\nhorizontal item " + horizontal.selectedIndex + " scroll " + horizontal.getScrollX()
                + "\nvertical item " + vertical.selectedIndex + " scroll " + vertical.getScrollY()
                + "\n" + event;
        // setText would invalidate the text view and schedule one more frame, so without this
        // check the pre-draw listener would redraw the screen forever.
        if (!text.contentEquals(state.getText())) {
            state.setText(text);
        }
    }
}
