/*
 * Robolectric tests with native graphics that place each widget at fixed margins inside a
 * BoundsRelativeLayout and drive it with key(), tap() and generic motion events. They then check
 * selection, scroll offsets, listener calls gathered in events, and the focus frame that
 * root.getBounds() reports. setUp leaves touch mode and adds `other` as a focus target. add()
 * positions a view, makes it focusable and runs one frame. idle() advances the main looper 20 ms
 * at a time and draws into a 1280x720 bitmap, so animations and pixel checks progress as on a
 * device. frameOf computes the frame a list is expected to draw.
 */
package com.tv.ghost.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tv.ghost.ui.common.SFButton;
import com.tv.ghost.ui.common.SFGridView;
import com.tv.ghost.ui.common.SFHorizonListView;
import com.tv.ghost.ui.common.SFHorizontalScrollView;
import com.tv.ghost.ui.common.SFLineaLayout;
import com.tv.ghost.ui.common.SFListview;
import com.tv.ghost.ui.common.SFRelativeLayout;
import com.tv.ghost.ui.common.SFScrollView;
import com.tv.ghost.ui.common.SFScrollbar;
import com.tv.ghost.ui.common.SearchResultGridView;
import com.tv.ghost.ui.common.UpdateDlProgressBar;
import com.tv.ghost.ui.view.ButtonPreference;
import com.tv.ghost.ui.view.FocusView;
import com.tv.plugin.SFProgessBar;
import com.calvatix.update.view.UpdateView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import unnamed.BoundsRelativeLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The TV focus widgets under a BoundsRelativeLayout, driven by keys, touch and their public calls.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {
    Activity activity;
    BoundsRelativeLayout root;
    /**
     * Listener calls are recorded in the order they happen, and tests compare the whole list
     * through toString.
     */
    List<String> events = new ArrayList<>();
    /** A plain focusable view, first in the focus order, that takes focus from the widget under test. */
    View other;

    /** Items of a fixed size (100 x 60 unless the widget sizes them). */
    static class Items extends BaseAdapter {
        /**
         * Not final, so a test can empty the adapter and call notifyDataSetChanged.
         */
        int count;

        Items(int count) {
            this.count = count;
        }

        public int getCount() { return count; }
        public Object getItem(int i) { return i; }
        public long getItemId(int i) { return i; }

        public View getView(int i, View convert, ViewGroup parent) {
            // Only this adapter's own views come back as convert, so the cast holds.
            TextView view = convert != null ? (TextView) convert : new TextView(parent.getContext());
            // The grids add items without layout params; a recycled text view needs some to relayout.
            view.setLayoutParams(new ViewGroup.LayoutParams(100, 60));
            view.setText("item " + i);
            // Fixes the text view at 100 x 60 whatever its text measures.
            view.setWidth(100);
            view.setHeight(60);
            return view;
        }
    }

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so it has a window to draw
        // into.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new BoundsRelativeLayout(activity, null);
        activity.setContentView(root);
        // A TV has no touch screen: leave touch mode, as a D-pad key on the device does.
        root.requestFocusFromTouch();
        // Placed in the bottom-right corner of the 1280 x 720 screen, clear of the widgets that
        // tests place near the origin.
        other = add(new View(activity), 1200, 600, 10, 10);
    }

    <T extends View> T add(T view, int left, int top, int width, int height) {
        BoundsRelativeLayout.LayoutParams lp = new BoundsRelativeLayout.LayoutParams(width, height);
        lp.leftMargin = left;
        lp.topMargin = top;
        view.setFocusable(true);
        root.addView(view, lp);
        // One frame runs before returning, so the caller sees the view already measured and laid
        // out.
        idle(0);
        return view;
    }

    Bitmap screen;

    /** Lets the given time pass frame by frame, drawing the screen each frame as a device does. */
    Bitmap idle(long millis) {
        // Allocated once per test and reused by every frame, so the returned bitmap always holds
        // the latest drawing.
        if (screen == null) {
            screen = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
        }
        // idle(300) runs 16 passes: the first idles 0 ms, which only runs due tasks, and the other
        // 15 advance 20 ms each. idle(0) runs one pass with no time passing.
        for (long t = 0; t <= millis; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(t == 0 ? 0 : 20));
            root.draw(new Canvas(screen));
        }
        return screen;
    }

    /** Whether the last key started an animation of the view itself (the edge shake). */
    boolean shaken;

    boolean key(View view, int code) {
        // Clearing first means shaken reflects only this key, not a shake left over from an
        // earlier one.
        view.clearAnimation();
        long t = SystemClock.uptimeMillis();
        // Only the key down decides the result; the key up follows 50 ms later with the same down
        // time, completing the press.
        boolean handled = view.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, code, 0));
        view.dispatchKeyEvent(new KeyEvent(t, t + 50, KeyEvent.ACTION_UP, code, 0));
        // Read right after dispatch, before any frame runs.
        shaken = view.getAnimation() != null;
        idle(300);
        return handled;
    }

    /** The frame a list draws around an item: its rectangle grown 10% about the centre, plus 20. */
    Rect frameOf(View item) {
        int[] at = new int[2];
        int[] base = new int[2];
        item.getLocationInWindow(at);
        root.getLocationInWindow(base);
        Rect rect = new Rect(at[0] - base[0], at[1] - base[1], at[0] - base[0] + item.getWidth(), at[1] - base[1] + item.getHeight());
        // Worked example: a 100 x 60 item at (0,0) grows by 5+20 px sideways and 3+20 px
        // vertically, giving (-25,-23,125,83).
        rect.inset(-Math.round(rect.width() * 0.05f) - 20, -Math.round(rect.height() * 0.05f) - 20);
        return rect;
    }

    <T extends SFGridView> T grid(T grid, int count) {
        grid.setNumColumns(3);
        grid.setColumnWidth(100);
        grid.setRowHeight(80);
        grid.setHorizontalSpacing(10);
        grid.setVerticalSpacing(10);
        grid.setAdapter(new Items(count));
        grid.setOnItemClickListener((p, v, pos, id) -> events.add("click " + pos));
        grid.setOnItemLongClickListener((p, v, pos, id) -> events.add("long " + pos));
        // 320 is exactly 3*100 + 2*10. With 10 items in 4 rows the content is 4*80 + 3*10 = 350 px
        // tall, so the grid can scroll at most 150 px.
        return add(grid, 0, 0, 320, 200);
    }

    @Test
    public void gridMovesScrollsClicksAndHandsLastRowDownToKeyHandler() {
        SFGridView grid = grid(new SFGridView(activity), 10);
        SFScrollbar bar = add(new SFScrollbar(activity, null), 330, 0, 10, 200);
        grid.setScrollbar(bar);
        grid.setKeyEventHandler((code, event) -> events.add("handler " + code));
        grid.requestFocus();
        assertEquals(0, grid.getSelectedItemPosition());
        assertEquals(frameOf(grid.getSelectedView()), root.getBounds());

        // RIGHT selects position 1, and each DOWN then moves one row: to 4, then 7.
        assertTrue(key(grid, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertTrue(key(grid, KeyEvent.KEYCODE_DPAD_DOWN));
        assertTrue(key(grid, KeyEvent.KEYCODE_DPAD_DOWN));
        // Position 7's row is the last but one; below it the row is shorter, so 9 is taken.
        assertTrue(key(grid, KeyEvent.KEYCODE_DPAD_DOWN));
        assertEquals(9, grid.getSelectedItemPosition());
        // The whole scroll range: 350 - 200.
        assertEquals(150, grid.getScrollY());
        assertEquals(frameOf(grid.getSelectedView()), root.getBounds());
        assertEquals(150, bar.thumbPosition);
        // The 200 px bar over 350 px of content: the thumb covers 200/350 of it, at the bottom.
        assertEquals(new Rect(0, 85, 10, 199), bar.thumbRect);

        // From the last row, DOWN goes to the key handler and the selection stays on 9.
        assertTrue(key(grid, KeyEvent.KEYCODE_DPAD_DOWN));
        assertEquals(9, grid.getSelectedItemPosition());
        assertEquals("handler " + KeyEvent.KEYCODE_DPAD_DOWN, events.get(0));

        // OK clicks; a long OK long-clicks and its key up does not click.
        key(grid, KeyEvent.KEYCODE_DPAD_CENTER);
        long t = SystemClock.uptimeMillis();
        grid.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 0));
        // Repeat count 1 with FLAG_LONG_PRESS is how the system marks a held key that has become a
        // long press.
        grid.dispatchKeyEvent(KeyEvent.changeTimeRepeat(new KeyEvent(t, t + 600, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 1), t + 600, 1, KeyEvent.FLAG_LONG_PRESS));
        grid.dispatchKeyEvent(new KeyEvent(t, t + 700, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER, 0));
        // 20 is KEYCODE_DPAD_DOWN, and the single click comes from the plain OK press.
        assertEquals("[handler 20, click 9, long 9]", events.toString());
    }

    @Test
    public void gridEdgesWheelTouchAndEmptyAdapter() {
        SFGridView grid = new SFGridView(activity);
        // Padding is set before grid() lays the view out, so every position below includes 5 px at
        // the top and left.
        grid.setPadding(5, 5, 0, 0);
        grid(grid, 10);
        grid.requestFocus();
        // Up in the top row leaves the grid unless an edge animation is set.
        grid.setOverScrollMode(View.OVER_SCROLL_NEVER);
        assertFalse(key(grid, KeyEvent.KEYCODE_DPAD_UP));
        grid.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        assertTrue(key(grid, KeyEvent.KEYCODE_DPAD_UP));
        // The UP that was taken is the edge shake, not a move.
        assertTrue(shaken);
        assertEquals(0, grid.getSelectedItemPosition());

        // The wheel scrolls 20 px a notch, held within the content.
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
        coords[0].setAxisValue(MotionEvent.AXIS_VSCROLL, -3);
        // SOURCE_MOUSE together with ACTION_SCROLL makes this a wheel event; a negative VSCROLL
        // scrolls the content down.
        grid.dispatchGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_SCROLL, 1, props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_MOUSE, 0));
        // 3 notches at 20 px each.
        assertEquals(60, grid.getScrollY());
        coords[0].setAxisValue(MotionEvent.AXIS_VSCROLL, -30);
        grid.dispatchGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_SCROLL, 1, props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_MOUSE, 0));
        // A 600 px request is held to 5 + 350 - 200 = 155, the end of the padded content.
        assertEquals(155, grid.getScrollY());

        // Focus comes back to the item nearest the last frame, here position 7 in the scrolled
        // window (its row starts at 5 + 180, 30 px into the view).
        other.requestFocus();
        // Makes this rectangle the root's current frame, which the grid matches against when it
        // regains focus.
        root.layout(true, grid, new Rect(110, 30, 210, 110));
        grid.requestFocus();
        assertEquals(7, grid.getSelectedItemPosition());

        // A tap clicks the item under it (here 3 px inside its right edge), counted from the
        // padding and the scroll.
        tap(grid, 5 + 110 + 97, 5 + 180 - 155 + 40);
        assertEquals("click 7", events.get(events.size() - 1));

        // With no adapter the wheel has nothing to scroll.
        grid.setAdapter(null);
        grid.dispatchGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_SCROLL, 1, props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_MOUSE, 0));
        // No children remain after the adapter is removed, and the wheel event does not fail.
        assertEquals(0, grid.getChildCount());
        grid.setAdapter(new Items(0));
        // An empty adapter makes the grid unfocusable and leaves no selection.
        assertFalse(grid.isFocusable());
        assertNull(grid.getSelectedView());
    }

    void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // 500 ms of frames let any click that was posted for later run before the caller checks
        // events.
        idle(500);
    }

    @Test
    public void searchGridReportsLeftEdgeAndScrollDown() {
        SearchResultGridView grid = grid(new SearchResultGridView(activity), 10);
        grid.setMoveChangeListener(new SearchResultGridView.OnMoveChangeListener() {
            public void onScrollDown() { events.add("down"); }
            public void onLeftEdge() { events.add("left"); }
        });
        grid.requestFocus();
        // LEFT in the first column is not handled, but it still reports the left edge.
        assertFalse(key(grid, KeyEvent.KEYCODE_DPAD_LEFT));
        key(grid, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(grid, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(key(grid, KeyEvent.KEYCODE_DPAD_DOWN));
        // RIGHT twice reaches position 2, and DOWN moves one row to 5.
        assertEquals(5, grid.getSelectedItemPosition());
        assertEquals("[left, down]", events.toString());
    }

    SFHorizonListView hlist(int count) {
        SFHorizonListView list = new SFHorizonListView(activity);
        list.setItem(100, 60);
        // Each step along the strip is 100 + 10 = 110 px; a 450 px strip fully shows items 0 to 3,
        // with item 3 ending at x 430.
        list.setSpacing(10);
        list.setAdapter(new Items(count));
        list.setOnItemClickListener((v, pos) -> events.add("click " + pos));
        return add(list, 0, 0, 450, 100);
    }

    @Test
    public void horizonListMovesScrollsByOneItemAndPlaysEdgeAnimation() {
        // The frames are in the bounds layout's own coordinates, wherever it sits in its parent.
        ((ViewGroup.MarginLayoutParams) root.getLayoutParams()).leftMargin = 30;
        SFHorizonListView list = hlist(6);
        list.requestFocus();
        assertEquals(0, list.selectedIndex);
        for (int i = 0; i < 3; i++) {
            assertTrue(key(list, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
        assertEquals(3, list.selectedIndex);
        assertEquals(0, list.getScrollX());
        // Item 4 is only partly shown: the strip scrolls one item and the selection follows.
        key(list, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(4, list.selectedIndex);
        // One step of 110 px, and a second step makes 220.
        assertEquals(110, list.getScrollX());
        assertEquals(frameOf(list.recycler.getViewAt(4)), root.getBounds());
        key(list, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(5, list.selectedIndex);
        assertEquals(220, list.getScrollX());
        // At the end RIGHT shakes the strip and keeps the selection.
        assertTrue(key(list, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertTrue(shaken);
        assertEquals(5, list.selectedIndex);
        assertEquals(220, list.getScrollX());

        key(list, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("[click 5]", events.toString());
        // x 400 plus scroll 220 is 620 in content, inside item 5, which spans 550 to 650.
        tap(list, 450 - 50, 30);
        assertEquals("[click 5, click 5]", events.toString());

        SFHorizonListView empty = hlist(0);
        empty.requestFocus();
        // An empty strip does not take RIGHT, so focus may move on.
        assertFalse(key(empty, KeyEvent.KEYCODE_DPAD_RIGHT));
    }

    @Test
    public void horizontalScrollViewMovesSelectionAndClicks() {
        SFHorizontalScrollView view = new SFHorizontalScrollView(activity);
        view.setSpacing(10);
        view.setAdapter(new Items(6));
        view.setOnItemClickListener((v, index) -> events.add("click " + index));
        add(view, 0, 0, 350, 100);
        view.requestFocus();
        assertEquals(frameOf(view.container.getChildAt(0)), root.getBounds());
        // At the first item LEFT only shakes the row.
        assertTrue(key(view, KeyEvent.KEYCODE_DPAD_LEFT));
        assertTrue(shaken);
        for (int i = 0; i < 5; i++) {
            assertTrue(key(view, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
        assertTrue(key(view, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(5, view.selectedIndex);
        // 6 items of 100 with 10 spacing make 650 px, and the row scrolls to its end, 650 - 350.
        assertEquals(650 - 350, view.getScrollX());
        assertEquals(frameOf(view.container.getChildAt(5)), root.getBounds());
        key(view, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("[click 5]", events.toString());
    }

    @Test
    public void scrollViewMovesSelectionClicksAndEmptiesOut() {
        SFScrollView view = new SFScrollView(activity);
        view.setSpacing(10);
        Items items = new Items(6);
        view.setAdapter(items);
        view.setOnItemClickListener((v, index) -> events.add("click " + index));
        add(view, 0, 0, 200, 250);
        view.requestFocus();
        assertEquals(0, view.selectedIndex);
        // View's constructor sets the default over-scroll mode, which gives the up animation.
        assertTrue(key(view, KeyEvent.KEYCODE_DPAD_UP));
        assertTrue(shaken);
        for (int i = 0; i < 5; i++) {
            assertTrue(key(view, KeyEvent.KEYCODE_DPAD_DOWN));
        }
        assertEquals(5, view.selectedIndex);
        // Six 60 px items with 10 px gaps make 6*70 - 10 = 410 px, so the end scroll is 160.
        assertEquals(6 * 70 - 10 - 250, view.getScrollY());
        assertEquals(frameOf(view.container.getChildAt(5)), root.getBounds());
        // DOWN at the end is only taken with a down edge animation.
        view.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        assertTrue(key(view, KeyEvent.KEYCODE_DPAD_DOWN));
        assertTrue(shaken);
        key(view, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("[click 5]", events.toString());

        items.count = 0;
        items.notifyDataSetChanged();
        idle(0);
        assertEquals(0, view.container.getChildCount());
        // Once emptied, the view gives up focus, and `other`, first in the focus order, takes it.
        assertTrue(other.isFocused());
    }

    @Test
    public void listsAndGridTakeFocusWithoutABoundsLayout() {
        FrameLayout plain = new FrameLayout(activity);
        // A plain FrameLayout replaces the bounds layout, so no view draws a focus frame here.
        activity.setContentView(plain);
        SFScrollView scroll = new SFScrollView(activity);
        scroll.setAdapter(new Items(3));
        SFHorizontalScrollView row = new SFHorizontalScrollView(activity);
        row.setAdapter(new Items(3));
        SFHorizonListView list = new SFHorizonListView(activity);
        list.setItem(100, 60);
        list.setAdapter(new Items(3));
        SFGridView grid = new SFGridView(activity);
        grid.setColumnWidth(100);
        grid.setRowHeight(80);
        grid.setAdapter(new Items(3));
        for (View view : new View[] {scroll, row, list, grid}) {
            view.setFocusable(true);
            plain.addView(view, 300, 200);
            // Lays the view out without drawing, so it is sized before it asks for focus.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(view.requestFocus());
        }
        // Each widget selects its first item on focus; the four indices are checked together as
        // one sum.
        assertEquals(0, scroll.selectedIndex + row.selectedIndex + list.selectedIndex + grid.getSelectedItemPosition());
    }

    @Test
    public void layoutsAndListReportTheirOwnRectangle() {
        View[] views = {new SFLineaLayout(activity), new SFRelativeLayout(activity), new SFListview(activity)};
        ((SFListview) views[2]).setAdapter(new Items(3));
        for (int i = 0; i < views.length; i++) {
            add(views[i], 100, 50 + 100 * i, 200, 60).requestFocus();
            // These report their own rectangle grown by 20 px only: for i = 0, (100,50,300,110)
            // becomes (80,30,320,130).
            assertEquals(new Rect(80, 30 + 100 * i, 320, 130 + 100 * i), root.getBounds());
            assertNotNull(root.frame);
        }
        other.requestFocus();
        // The frame is cleared when focus moves to a view that reports none.
        assertNull(root.frame);
    }

    @Test
    public void focusViewFollowsTheFocusedButton() {
        FocusView focus = add(new FocusView(activity), 0, 0, 400, 300);
        SFButton open = add(new SFButton(activity, null), 20, 20, 200, 70);
        SFButton delete = add(new SFButton(activity, null), 20, 110, 200, 70);
        View.OnFocusChangeListener follow = (v, has) -> {
            if (has) focus.moveTo(((SFButton) v).getFocusRect());
        };
        open.setOnFocusChangeListener(follow);
        delete.setOnFocusChangeListener(follow);
        // As ActionDialog shows: set the frame, then move it to the first button.
        focus.setCurrentRect(open.getFocusRect());
        focus.moveTo(open.getFocusRect());
        open.requestFocus();
        idle(200);
        // The frame matches the button's bounds once the 200 ms of frames have passed.
        assertEquals(new Rect(20, 20, 220, 90), focus.currentRect);

        delete.requestFocus();
        // 75 ms into the move, computeScroll puts the frame part way between the two buttons.
        ShadowSystemClock.advanceBy(Duration.ofMillis(75));
        focus.computeScroll();
        assertTrue(focus.currentRect.top > 20 && focus.currentRect.top < 110);
        idle(200);
        assertEquals(new Rect(20, 110, 220, 180), focus.currentRect);
    }

    @Test
    public void progressBarsDrawTheirProgress() {
        Bitmap red = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        Bitmap gray = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        gray.eraseColor(Color.GRAY);
        LayerDrawable layers = new LayerDrawable(new Drawable[] {
                new BitmapDrawable(activity.getResources(), gray), new BitmapDrawable(activity.getResources(), red)});
        // The ids tell the bar which layer is the track and which layer shows progress.
        layers.setId(0, android.R.id.background);
        layers.setId(1, android.R.id.progress);
        UpdateDlProgressBar update = add(new UpdateDlProgressBar(activity), 0, 0, 200, 20);
        update.setProgressDrawable(layers);
        update.setProgress(30);
        Bitmap shot = idle(0);
        // The progress layer is wrapped so that it is clipped to the current level.
        assertTrue(update.progressDrawable instanceof ClipDrawable);
        // 30% of 200 px is 60 px, so x 50 is red and x 150 still shows the gray track; y 10 is the
        // middle of the bar.
        assertEquals(Color.RED, shot.getPixel(50, 10));
        assertEquals(Color.GRAY, shot.getPixel(150, 10));

        SFProgessBar bar = add(new SFProgessBar(activity), 0, 100, 300, 30);
        bar.setColor(Color.BLUE, Color.BLACK, 0);
        bar.setProgress(150);
        // Progress 150 fills the bar to at least x 290 of its 300 px; y 115 is the middle of the
        // bar.
        assertEquals(Color.BLUE, idle(0).getPixel(290, 115));
        bar.setProgress(50);
        shot = idle(0);
        assertEquals(Color.BLUE, shot.getPixel(100, 115));
        // Progress 50 covers x 100 but not x 200.
        assertEquals(Color.BLACK, shot.getPixel(200, 115));
    }

    @Test
    public void buttonPreferenceShowsItsText() {
        ButtonPreference pref = add(new ButtonPreference(activity), 0, 0, 300, 60);
        pref.setShowText("Auto update");
        idle(0);
        // The text goes into the first child, which is a TextView.
        assertEquals("Auto update", ((TextView) pref.getChildAt(0)).getText().toString());
    }

    @Test
    public void recycledGridScrollsByTouchAndFling() {
        com.calvatix.widgets.SFGridView grid = new com.calvatix.widgets.SFGridView(activity, null);
        grid.itemWidth = 100;
        grid.itemHeight = 50;
        grid.rowCount = 2;
        grid.setAdapter(new Items(4));
        // Given a 0 x 0 size, the grid measures itself from itemWidth, itemHeight and rowCount.
        add(grid, 0, 0, 0, 0);
        assertEquals(new Rect(0, 0, 330, 120), new Rect(0, 0, grid.getWidth(), grid.getHeight()));
        assertEquals(4, grid.getChildCount());
        // Another adapter is laid out anew.
        grid.setAdapter(new Items(30));
        idle(0);
        // Of 30 items, only the 6 in the visible rows are attached.
        assertEquals(6, grid.getChildCount());
        long t = SystemClock.uptimeMillis();
        // Dragging down at the top leaves the grid there.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 300, 0));
        idle(0);
        assertEquals(0, grid.scrollOffset);
        // Cancel ends the gesture, so the next down starts a new drag.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_CANCEL, 50, 300, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_MOVE, 50, 20, 0));
        idle(0);
        // 80 px down: rows 1 to 3 show (row 1 from -20), rows 0 and 4 are not attached.
        assertEquals(80, grid.scrollOffset);
        assertEquals(9, grid.getChildCount());
        assertEquals(-20, grid.recycler.activeViews.get(3).getTop());
        assertEquals(100, grid.recycler.activeViews.get(11).getTop());
        assertNull(grid.recycler.activeViews.get(0));
        int offset = grid.scrollOffset;
        // A 20 px move in 10 ms ends in a fling that keeps scrolling through the 1000 ms of
        // frames.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 420, MotionEvent.ACTION_MOVE, 50, 0, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 430, MotionEvent.ACTION_UP, 50, 0, 0));
        idle(1000);
        assertTrue(grid.scrollOffset > offset + 20);
    }

    @Test
    public void updateViewShowsContentForcedModeAndProgress() {
        UpdateView view = add(new UpdateView(activity), 0, 0, 600, 400);
        view.setContent("Version 2 is out");
        // Forced mode hides the cancel button.
        view.setIsForce(true);
        assertEquals(View.GONE, view.cancelButton.getVisibility());
        view.setProgress(150);
        // 150 is shown capped at 100%.
        assertEquals("100%", view.progressText.getText().toString());
        // The async call is posted to the main looper and only shows once idle(0) runs it.
        view.setProgressAsync(40);
        idle(0);
        assertEquals("40%", view.progressText.getText().toString());
        assertEquals(40, view.progressBar.getProgress());
    }
}
