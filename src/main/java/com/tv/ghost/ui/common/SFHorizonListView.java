/*
 * Renders adapter items as a single row of equal-size cells, placing item n at paddingLeft plus n
 * times (itemWidth plus spacing), and keeps only the positions between recycler.firstPosition and
 * recycler.lastPosition attached as children. Layout builds the first run of cells. Touch drags go
 * through a GestureDetector that either scrolls the content or attaches the next cell at an edge.
 * D-pad keys either move the selected index or start a one-cell Scroller animation. computeScroll
 * drives that animation and, once it ends, applies the pending selection and moves cells outside
 * the range into a scrap list that adapter.getView reuses; the selected cell is scaled by 1.1 and
 * its rect is passed to the nearest BoundsLayout ancestor.
 */
package com.tv.ghost.ui.common;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Scroller;

import java.util.ArrayList;

import unnamed.BoundsLayout;
import unnamed.DensityUtil;
import unnamed.FocusRectProvider;
import unnamed.ResourceUtil;

/**
 * As a FocusRectProvider it exposes the selected cell's enlarged rect and a focus drawable;
 * getFocusRect is also what dispatchItemFocus hands to the BoundsLayout ancestor.
 */
public class SFHorizonListView extends ViewGroup implements FocusRectProvider {
    /**
     * Horizontal gap in pixels between neighbouring cells; itemWidth plus spacing is the step
     * between cell left edges used by layout, scrolling and focus snapping.
     */
    public int spacing;
    public int itemHeight;
    public int itemWidth;

    public ViewRecycler recycler;
    public BaseAdapter adapter;
    public Scroller scroller;

    public int paddingLeft;
    public int paddingTop;

    public DrawBackgroundListener drawBgListener;
    public static final int DEFAULT_ORIGIN = 0;
    /**
     * Adapter position of the item shown as selected; the focus rect and the Enter keys read it.
     */
    public int selectedIndex;
    /**
     * Selection to apply once a scrollByItem animation finishes; -1 means none, and computeScroll
     * resets it to -1 after applying it.
     */
    public int pendingPosition = -1;
    /**
     * Set by dataObserver so the next onLayout rebuilds the children even when the view's bounds
     * did not change.
     */
    public boolean dataChanged = false;
    /**
     * When true, pressing past the first or last item plays a short edge nudge animation instead
     * of doing nothing.
     */
    public boolean supportOverScroll = true;
    public GestureDetector gestureDetector;
    public OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }

    public interface DrawBackgroundListener {
        void drawBackground(Canvas canvas);
    }

    /**
     * Turns drags into manual scrolling plus on-demand attaching of cells, and taps into item
     * clicks; flings and long presses do nothing.
     */
    public GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent motionEvent) {
            // Returning true claims the gesture at ACTION_DOWN; otherwise the detector would not
            // report the later scroll and tap callbacks.
            return true;
        }

        @Override
        public void onShowPress(MotionEvent motionEvent) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            // 点击
            SFHorizonListView view = SFHorizonListView.this;
            float x = motionEvent.getX();
            float y = motionEvent.getY();

            int scrollX = view.getScrollX();

            // Children are laid out in content coordinates, so the touch x is shifted by the
            // current scroll before it is compared with child bounds. Example: a tap at x 50 with
            // scrollX 240 tests content x 290.
            x = DEFAULT_ORIGIN + x + scrollX;

            int index = -1;
            // activeViews can hold null values for positions that recycleViews detached, hence the
            // null check; the first child containing the point wins.
            for (int i = 0; i < view.recycler.activeViews.size(); i++) {
                View child = view.recycler.activeViews.valueAt(i);
                if (child != null) {
                    Rect rect = new Rect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
                    if (rect.contains((int) x, (int) y)) {

                        index = view.recycler.activeViews.keyAt(i);
                        break;
                    }
                }
            }
            // Taps outside every attached cell, or taps made with no listener set, are ignored.
            if (index != -1 && SFHorizonListView.this.itemClickListener != null) {
                SFHorizonListView.this.itemClickListener.onItemClick(recycler.getViewAt(index), index);
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            // Positive distanceX means the finger moved left, so the content should advance toward
            // later positions.
            if (distanceX > 0) {

                View view = recycler.getViewAt(recycler.lastPosition);
                if (view != null) {

                    // Each callback moves the content by at most 20 pixels, so a fast drag is
                    // slowed rather than jumping past cells that have not been attached yet.
                    if (distanceX > 20) {
                        distanceX = 20;
                    }

                    // While the last attached cell still reaches past the right edge of the
                    // visible area, there is content to scroll into. Otherwise the next position
                    // is attached in this callback without scrolling, and scrolling resumes on
                    // later callbacks.
                    if (view.getRight() > (getWidth() + getScrollX())) {
                        SFHorizonListView.this.scrollBy((int) distanceX, 0);
                    } else if (SFHorizonListView.this.adapter != null) {
                        if (SFHorizonListView.this.recycler.lastPosition < SFHorizonListView.this.adapter.getCount() - 1) {
                            int position = recycler.lastPosition + 1;

                            if (SFHorizonListView.this.adapter != null) {
                                // getScrapView returns a detached cell to reuse, or null so the
                                // adapter builds a new one.
                                View addChild = SFHorizonListView.this.adapter.getView(position, SFHorizonListView.this.recycler.getScrapView(), SFHorizonListView.this);
                                SFHorizonListView.measureItem(SFHorizonListView.this, addChild);
                                SFHorizonListView.addItemInLayout(SFHorizonListView.this, addChild, -1, null, true);
                                SFHorizonListView.this.recycler.activeViews.put(position, addChild);

                                // Same formula as onLayout, so a cell's place depends only on its
                                // position. Example: paddingLeft 10, itemWidth 100, spacing 20 and
                                // position 5 give a left edge of 610.
                                int l = SFHorizonListView.this.paddingLeft + (SFHorizonListView.this.itemWidth + SFHorizonListView.this.spacing) * position;
                                int t = SFHorizonListView.this.paddingTop;
                                addChild.layout(l, t, l + SFHorizonListView.this.itemWidth, t + SFHorizonListView.this.itemHeight);

                                // first item whose right edge is still visible
                                int newFirst = -1;
                                // Cells before the found one lie fully left of the visible area
                                // and fall outside the new range, so recycleViews below detaches
                                // them; if the scan finds nothing, the old firstPosition is kept.
                                for (int i = SFHorizonListView.this.recycler.firstPosition; i <= SFHorizonListView.this.recycler.lastPosition; i++) {
                                    View child = SFHorizonListView.this.recycler.getViewAt(i);
                                    if (child != null) {
                                        int right = child.getRight() - SFHorizonListView.this.getScrollX();
                                        if (right > 0) {
                                            newFirst = i;
                                            break;
                                        }
                                    }
                                }
                                if (newFirst == -1) {
                                    newFirst = SFHorizonListView.this.recycler.firstPosition;
                                }

                                // The range has to be updated before recycleViews, which detaches
                                // every key outside it.
                                SFHorizonListView.this.recycler.firstPosition = newFirst;
                                SFHorizonListView.this.recycler.lastPosition = position;

                                // recycleViews
                                SFHorizonListView.this.recycleViews();
                            }
                        }
                    }
                }
            } else if (distanceX < 0) {

                // Negative distanceX means the finger moved right, toward earlier positions; the
                // first attached cell decides between scrolling and attaching the previous
                // position.
                View view = recycler.getViewAt(recycler.firstPosition);
                if (view != null) {
                    if (distanceX < -20) {
                        distanceX = -20;
                    }

                    int left = view.getLeft() - SFHorizonListView.this.getScrollX();
                    // When the first cell's left edge, measured from the visible left edge, is at
                    // or left of paddingLeft, the content scrolls; otherwise the previous position
                    // is attached.
                    if (left <= SFHorizonListView.this.paddingLeft) {
                        float newScrollX = distanceX + SFHorizonListView.this.getScrollX();
                        // A step that would take scrollX below zero is dropped entirely rather
                        // than shortened. Example: scrollX 3 and distanceX -5 give -2, so nothing
                        // moves and scrollX stays 3.
                        if (newScrollX < 0) {
                            SFHorizonListView.this.scrollBy(0, 0);
                        } else {
                            SFHorizonListView.this.scrollBy((int) distanceX, 0);
                        }
                    } else {

                        if (SFHorizonListView.this.adapter != null) {
                            if (SFHorizonListView.this.recycler.firstPosition > 0) {
                                int position = recycler.firstPosition - 1;

                                View addChild = SFHorizonListView.this.adapter.getView(position, SFHorizonListView.this.recycler.getScrapView(), SFHorizonListView.this);
                                SFHorizonListView.measureItem(SFHorizonListView.this, addChild);
                                SFHorizonListView.addChildInLayout(SFHorizonListView.this, addChild, -1, null, true);
                                SFHorizonListView.this.recycler.activeViews.put(position, addChild);

                                int l = SFHorizonListView.this.paddingLeft + (SFHorizonListView.this.itemWidth + SFHorizonListView.this.spacing) * position;
                                int t = SFHorizonListView.this.paddingTop;
                                addChild.layout(l, t, l + SFHorizonListView.this.itemWidth, t + SFHorizonListView.this.itemHeight);

                                // first item that starts beyond the right edge
                                int newLast = -1;
                                // Keeps cells up to and including the first one whose left edge is
                                // at or past the right edge of the visible area; cells beyond it
                                // fall outside the range and are recycled. The scan starts at the
                                // old firstPosition, before that value is lowered below.
                                for (int i = SFHorizonListView.this.recycler.firstPosition; i <= SFHorizonListView.this.recycler.lastPosition; i++) {
                                    View child = SFHorizonListView.this.recycler.getViewAt(i);
                                    if (child != null) {
                                        int childLeft = child.getLeft() - SFHorizonListView.this.getScrollX();
                                        if (childLeft >= SFHorizonListView.this.getWidth()) {
                                            newLast = i;
                                            break;
                                        }
                                    }
                                }
                                if (newLast == -1) {
                                    newLast = SFHorizonListView.this.recycler.lastPosition;
                                }

                                SFHorizonListView.this.recycler.firstPosition = position;
                                SFHorizonListView.this.recycler.lastPosition = newLast;

                                // recycleViews
                                SFHorizonListView.this.recycleViews();
                            }
                        }
                    }
                }
            }

            // Returning false does not stop the detector from sending further onScroll calls for
            // the same drag.
            return false;
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {

        }

        // Flings are not turned into momentum scrolling; only drag distance moves the content.
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    };


    /**
     * Tracks which adapter positions are attached as children and holds detached cells for reuse;
     * firstPosition and lastPosition bound the range that recycleViews keeps.
     */
    public class ViewRecycler {

        /**
         * Keyed by adapter position. recycleViews stores null instead of removing the key, so
         * size() also counts those entries and every reader must null-check the values.
         */
        public SparseArray<View> activeViews = new SparseArray<View>();
        /**
         * Cells detached by recycleViews; the removeAllViewsInLayout call in onLayout does not add
         * to this list.
         */
        public ArrayList<View> scrapViews = new ArrayList<View>();
        /**
         * Inclusive bounds of the positions that should stay attached; callers set them before
         * calling recycleViews.
         */
        public int firstPosition;
        public int lastPosition;

        public View getViewAt(int position) {
            return activeViews.get(position);
        }

        /**
         * Takes and removes the first non-null cell from the scrap list, or returns null when
         * there is none; under the Adapter.getView contract a null convertView asks the adapter
         * for a new view.
         */
        public View getScrapView() {
            for (int i = 0; i < scrapViews.size(); i++) {
                View view = scrapViews.get(i);
                if (view != null) {
                    scrapViews.remove(i);
                    return view;
                }
            }
            return null;
        }
    }

    /**
     * The params argument is ignored and null is passed. With preventRequestLayout true, the child
     * is attached without asking for a new layout pass, because callers place it themselves with
     * layout().
     */
    public static boolean addChildInLayout(SFHorizonListView list, View child, int index, LayoutParams params, boolean preventRequestLayout) {
        return list.addViewInLayout(child, index, null, preventRequestLayout);
    }

    /**
     * Behaves the same as addChildInLayout; onScroll uses this helper in the forward direction and
     * the other one in the backward direction.
     */
    public static boolean addItemInLayout(SFHorizonListView list, View itemView, int index, LayoutParams params, boolean preventRequestLayout) {
        return list.addViewInLayout(itemView, index, null, preventRequestLayout);
    }

    /**
     * Forces each cell to exactly itemWidth by itemHeight, whatever the cell's own layout params
     * ask for; a null view is skipped.
     */
    public static void measureItem(SFHorizonListView list, View itemView) {
        if (itemView != null) {
            itemView.measure(MeasureSpec.makeMeasureSpec(list.itemWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(list.itemHeight, MeasureSpec.EXACTLY));
        }
    }

    /**
     * Adapter change notifications only flag a rebuild; the rebuild itself runs in the requested
     * onLayout, which restarts from recycler.firstPosition.
     */
    public DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {

            // 数据源改变
            SFHorizonListView.this.dataChanged = true;
            SFHorizonListView.this.requestLayout();
        }

        @Override
        public void onInvalidated() {

        }
    };

    /**
     * New sizes apply to the next rebuild in onLayout and to cells attached later; cells already
     * placed keep their bounds until then.
     */
    public void setItem(int width, int height) {
        this.itemHeight = height;
        this.itemWidth = width;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public void setPadding(int left, int top) {
        paddingLeft = left;
        paddingTop = top;
    }

    /**
     * Called from every constructor, so recycler, scroller and gestureDetector exist before any
     * layout, touch or key handling reads them.
     */
    public final void initView() {
        this.recycler = new ViewRecycler();
        // A linear interpolator makes each 250 ms item scroll move at a constant speed.
        this.scroller = new Scroller(getContext(), new LinearInterpolator());
        // ViewGroup skips its own draw pass by default; clearing that flag keeps drawing enabled
        // for this view.
        this.setWillNotDraw(false);

        gestureDetector = new GestureDetector(getContext(), gestureListener);
    }

    public SFHorizonListView(Context context) {
        super(context);
        initView();
    }

    public SFHorizonListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SFHorizonListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public void setSupportOverScroll(boolean support) {
        this.supportOverScroll = support;
    }

    /**
     * The drawing rect reported to callers reaches 40 dp below the bottom of the view's own area.
     */
    @Override
    public void getDrawingRect(Rect rect) {

        super.getDrawingRect(rect);

        // 焦点框的padding值
        int focusPadding = DensityUtil.dp2px(40);
        rect.bottom += focusPadding;
    }

    @Override
    public void onSelectionChanged(boolean focused, int offsetX, int offsetY) {
    }

    @Override
    public void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (gainFocus) {
            // On gaining focus, the scroll is snapped to the nearest whole step of itemWidth plus
            // spacing, so a cell's left edge lines up again. Example: with a step of 120, scrollX
            // 170 rounds to 1 step (scrollX 120) and scrollX 190 rounds to 2 steps (scrollX 240).
            int delta = Math.round((float) this.getScrollX() / (itemWidth + spacing));
            int scrollx = delta * (itemWidth + spacing);
            scrollTo(scrollx, 0);
        }

        int count = 0;
        if (adapter != null) {
            count = adapter.getCount();
        }

        // A selection is only chosen when there are items; gaining focus with an empty adapter
        // selects nothing, and the else branch acts only on focus loss.
        if (count > 0 && gainFocus) {

            // Walks up to the nearest BoundsLayout ancestor; without one there are no bounds.
            ViewParent parent = SFHorizonListView.this;
            do {
                parent = parent.getParent();
            } while (parent != null && !(parent instanceof BoundsLayout));
            // 有bounds, 定位到提供的bounds对应的item
            Rect bounds = parent == null ? null : ((BoundsLayout) parent).getBounds();
            if (bounds != null) {
                int left = bounds.left;

                // Picks the attached cell whose enlarged rect has its left edge, in BoundsLayout
                // coordinates, closest to bounds.left. An exact match stops the scan, and on equal
                // distances the earlier cell is kept because the test is strictly less; positions
                // with no view are skipped.
                int minDis = Integer.MAX_VALUE;
                int selectPos = recycler.firstPosition;
                for (int i = recycler.firstPosition; i <= recycler.lastPosition; i++) {

                    Rect itemRect = getItemRect(i);
                    if (itemRect == null) {
                        continue;
                    }
                    int dis = Math.abs(itemRect.left - left);
                    if (dis == 0) {
                        selectPos = i;
                        break;
                    }
                    if (dis < minDis) {
                        minDis = dis;
                        selectPos = i;
                    }
                }
                selectedIndex = selectPos;
            } else {
                // Without BoundsLayout bounds, the first attached cell is chosen, or the one after
                // it when the first is cut off by either edge.
                selectedIndex = recycler.firstPosition;
                if (!isItemFullyVisible(selectedIndex)) {
                    selectedIndex++;
                }
            }
            dispatchItemFocus(gainFocus, selectedIndex);

        } else {
            // lose focus
            if (!gainFocus) {
                // Passing false clears the cell's selected state and animation and tells the
                // BoundsLayout ancestor that focus is gone.
                dispatchItemFocus(gainFocus, selectedIndex);
                View selectedView = recycler.activeViews.get(selectedIndex);
                if (selectedView != null) {
                    selectedView.setSelected(false);
                    selectedView.clearAnimation();
                }
            }
        }

    }

    @Override
    public void computeScroll() {
        super.computeScroll();

        // computeScrollOffset returns true while the Scroller animation runs; each frame applies
        // its x position and invalidates to request the next frame.
        if (scroller.computeScrollOffset()) {
            this.scrollTo(scroller.getCurrX(), 0);
            invalidate();
        } else if (pendingPosition != -1) {
            moveSelection(selectedIndex, pendingPosition);
            recycleViews();
            pendingPosition = -1;
            invalidate();
        }

    }

    /**
     * A cell counts as fully visible only when its left edge is at or right of scrollX and its
     * right edge is strictly left of scrollX plus width. Example: with width 500 and scrollX 0, a
     * cell from 370 to 470 passes and one from 490 to 590 fails. Any unattached position,
     * including -1, returns false.
     */
    public final boolean isItemFullyVisible(int position) {
        View child = recycler.activeViews.get(position);

        boolean ret = false;
        if (child != null) {
            int childLeft = child.getLeft();
            int childRight = child.getRight();
            int scrollX = getScrollX();
            boolean childLeftInside = childLeft >= scrollX;
            boolean childRightInside = childRight < getWidth() + scrollX;
            ret = childLeftInside && childRightInside;
        } else {
            Log.d("HeaderHorizonListView", "null == child");
        }
        Log.d("HeaderHorizonListView", " show fully " + ret);
        return ret;
    }

    /**
     * Returns the area a 1.1-scaled cell covers, in the coordinates of the nearest BoundsLayout
     * ancestor, or null when no adapter is set or the position is not attached.
     */
    public Rect getItemRect(int position) {

        if (this.adapter != null) {

            View child = recycler.activeViews.get(position);
            if (child != null) {
                ViewParent parent = child.getParent();
                // get Child's offset in parent
                int left = child.getLeft() - getScrollX();
                int top = child.getTop() - getScrollY();
                // Offsets are added up through the parents up to the BoundsLayout, whose own
                // left/top is not included: the rect is in its coordinates.
                while (parent != null) {
                    if (parent instanceof BoundsLayout) {
                        break;
                    }
                    left += ((View) parent).getLeft();
                    top += ((View) parent).getTop();
                    parent = parent.getParent();
                }

                // The 1.1 factor matches the scale animation that dispatchItemFocus starts, so the
                // rect grows around the cell's centre. Example: a 100 by 60 cell gives w 110 and h
                // 66, extending 5 pixels on the left and right and 3 above and below.
                int centerX = child.getWidth() / 2 + left;
                int centerY = child.getHeight() / 2 + top;
                int w = (int) (child.getWidth() * 1.1F);
                int h = (int) (child.getHeight() * 1.1F);
                return new Rect(
                        centerX - w / 2,
                        centerY - h / 2,
                        centerX + w / 2,
                        centerY + h / 2
                );
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Every touch goes through the gesture detector, which calls gestureListener; its onDown
        // result keeps the gesture alive.
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Detaches each attached cell whose position lies outside firstPosition..lastPosition and
     * moves it to the scrap list; the key stays in activeViews with a null value.
     */
    public final void recycleViews() {

        SparseArray<View> activeViews = recycler.activeViews;
        for (int i = activeViews.size() - 1; i >= 0; i--) {
            int position = activeViews.keyAt(i);
            if (position < recycler.firstPosition || position > recycler.lastPosition) {
                View v = activeViews.get(position);
                if (v != null) {
                    recycler.activeViews.put(position, null);
                    removeViewInLayout(v);

                    recycler.scrapViews.add(v);
                }
            }
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {

        // Nothing is laid out without an adapter or without items. When neither the bounds nor the
        // data changed, the existing children, including those placed by scrolling, are left
        // alone.
        if (adapter == null) {
            return;
        }

        if (adapter.getCount() == 0) {
            return;
        }

        if (!changed && !dataChanged) {
            return;
        }

        dataChanged = false;
        // Every child is dropped and fetched again from the adapter. Cells removed here are not
        // added to the scrap list, and activeViews is cleared so no stale positions remain.
        removeAllViewsInLayout();
        recycler.activeViews.clear();

        int count = adapter.getCount();
        int first = recycler.firstPosition;
        // get the first item need show

        int activeWidth = 0;
        // Fills from firstPosition until the next cell's left edge would reach the right edge of
        // the visible area or the items run out. Example: paddingLeft 10, itemWidth 100, spacing
        // 20, width 500 and scrollX 0 attach positions 0 to 4; position 4 spans 490 to 590, is
        // only partly visible, and the loop stops with activeWidth at 610.
        for (int i = first; activeWidth < this.getWidth() + this.getScrollX() && i < count; i++) {
            int l = paddingLeft + (itemWidth + spacing) * i;
            View addChild = adapter.getView(i, recycler.getScrapView(), SFHorizonListView.this);
            addChild.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));

            addViewInLayout(addChild, -1, null, true);
            recycler.activeViews.put(i, addChild);

            int r = l + itemWidth;
            int t = paddingTop;
            int b = t + itemHeight;
            addChild.layout(l, t, r, b);
            activeWidth = r + spacing;

            recycler.firstPosition = recycler.firstPosition;
            recycler.lastPosition = i;
        }
    }

    @Override
    public Rect getFocusRect() {

        // Grows the item rect by 20 pixels on each side; the result is null when the selected
        // position is not attached.
        Rect rect = getItemRect(selectedIndex);
        if (rect != null) {
            rect.left -= 20;
            rect.top -= 20;
            rect.right += 20;
            rect.bottom += 20;
        }
        return rect;
    }

    @Override
    public Drawable getFocusDrawable() {
        return ResourceUtil.createFocusDrawable(SFHorizonListView.this.getResources());
    }

    /**
     * Direction 0 scrolls one step toward later items and direction 1 one step toward earlier
     * ones. It attaches the cell that will scroll into view, shifts the attached range by one, and
     * starts a 250 ms Scroller run of itemWidth plus spacing; it returns false only when no
     * adapter is set.
     */
    public final boolean scrollByItem(int direction) {

        if (this.adapter != null) {

            int count = adapter.getCount();
            int position = 0;
            int last = 0;
            int first = 0;
            switch (direction) {
                // Forward: the range end moves up by one and that position is attached. The start
                // also moves up by one, unless the content has not been scrolled yet, in which
                // case it is set to 0.
                case 0:
                    last = recycler.lastPosition + 1;
                    boolean scrolled = getScrollX() != 0;
                    if (scrolled) {
                        first = recycler.firstPosition + 1;
                    } else {
                        first = 0;
                    }
                    position = last;
                    break;
                // Backward: the range end drops by one unless the adapter's final cell is attached
                // and fully inside the right edge. The start drops by one but not below 0, and the
                // new start is the position attached.
                case 1:
                    View view = recycler.getViewAt(count - 1);
                    boolean lastItemFullyShown = view != null && view.getRight() - getScrollX() <= getWidth();
                    if (lastItemFullyShown) {
                        last = recycler.lastPosition;
                    } else {
                        last = recycler.lastPosition - 1;
                    }

                    first = recycler.firstPosition;
                    if (first != 0) {
                        first = recycler.firstPosition - 1;
                    } else {
                        first = 0;
                    }
                    position = first;
                    break;
                default:
                    break;
            }

            View newView = recycler.getViewAt(position);
            // Positions that are already attached, or outside 0..count-1, are not fetched; the
            // range is updated in both cases.
            if (null == newView && position < count && position >= 0) {
                View addChild = adapter.getView(position, recycler.getScrapView(), SFHorizonListView.this);
                if (addChild != null) {
                    addChild.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
                }
                addViewInLayout(addChild, -1, null, true);
                int l = paddingLeft + (itemWidth + spacing) * position;
                addChild.layout(l, paddingTop, l + itemWidth, paddingTop + itemHeight);
                recycler.activeViews.put(position, addChild);
                recycler.firstPosition = first;
                recycler.lastPosition = last;
            } else {
                recycler.firstPosition = first;
                recycler.lastPosition = last;
            }
            // The pending selection is one step from the current one in the scroll direction, and
            // computeScroll applies it when the animation ends. Any direction other than 0 scrolls
            // backward.
            if (direction == 0) {
                scroller.startScroll(getScrollX(), 0, itemWidth + spacing, 0, 250);
                pendingPosition = selectedIndex + 1;
            } else {
                scroller.startScroll(getScrollX(), 0, -itemWidth - spacing, 0, 250);
                pendingPosition = selectedIndex - 1;
            }
            invalidate();

            return true;
        }
        return false;
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        if (drawBgListener != null) {
            drawBgListener.drawBackground(canvas);
        }
        super.dispatchDraw(canvas);
    }

    /**
     * Rejects positions below 0 or past lastPosition and leaves the selection unchanged; positions
     * before firstPosition are not checked.
     */
    public final boolean moveSelection(int oldSelected, int newSelected) {
        if (newSelected > recycler.lastPosition || newSelected <= -1) {
            return false;
        }

        // selectedIndex is set before dispatchItemFocus because the focus rect sent to
        // BoundsLayout is built from selectedIndex, not from the argument.
        selectedIndex = newSelected;
        View selectedView = recycler.activeViews.get(oldSelected);
        if (selectedView != null) {
            selectedView.setSelected(false);
            selectedView.clearAnimation();
        }
        dispatchItemFocus(true, newSelected);
        return true;
    }

    /**
     * Acts only when the position is attached. It updates the selected state, passes the focus
     * state and getFocusRect to the nearest BoundsLayout ancestor, then starts or clears the 1.1
     * scale animation. getFocusRect reads selectedIndex, and every caller here passes
     * selectedIndex.
     */
    public final void dispatchItemFocus(boolean focus, int position) {

        View itemView = recycler.activeViews.get(position);
        if (itemView != null) {

            itemView.setSelected(focus);

            ViewParent parent = getParent();
            while (true) {
                if (parent == null) {
                    Log.d("HeaderHorizonListView", "disPatchFocusChange null parent");
                    break;
                }
                if (parent instanceof BoundsLayout) {
                    BoundsLayout bp = (BoundsLayout) parent;
                    bp.layout(focus, SFHorizonListView.this, getFocusRect()
                    );
                    break;
                }
                parent = parent.getParent();
            }
            if (focus) {
                itemView.startAnimation(ResourceUtil.createScaleAnimation(1.1F));
            } else {
                itemView.clearAnimation();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Keys that handleDpadKey does not consume fall through to the default ViewGroup handling.
        return handleDpadKey(keyCode) || super.onKeyDown(keyCode, event);
    }

    public void setDrawBgListener(DrawBackgroundListener listener) {
        this.drawBgListener = listener;
    }

    public boolean handleDpadKey(int keyCode) {

        // Every key is swallowed while an item scroll is running, so a second press cannot start
        // another scroll or overwrite pendingPosition during the animation.
        if (!scroller.isFinished()) {
            return true;
        }

        if (adapter != null && adapter.getCount() > 0) {
            int count = adapter.getCount();
            Animation edgeAnim;
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:

                    // If the neighbour is fully on screen, only the selection moves; otherwise the
                    // content scrolls by one item and the selection follows when the scroll ends.
                    // isItemFullyVisible returns false for position -1, so at index 0 control
                    // reaches the else branch.
                    if (isItemFullyVisible(selectedIndex - 1)) {

                        moveSelection(selectedIndex, selectedIndex - 1);
                    } else {
                        // move selection failed , scroll the content
                        if (selectedIndex > 0) {

                            View view = recycler.getViewAt(selectedIndex);
                            if (null != view) {
                                view.clearAnimation();
                                view.setSelected(false);
                            }
                            // The current cell is deselected first so it does not stay scaled
                            // while it slides.
                            scrollByItem(1);
                        } else {
                            if (supportOverScroll) {
                                // Edge feedback: the whole list slides by 1% of its own width and
                                // returns after 300 ms, since the animation is not set to fill
                                // after; the right edge uses the opposite sign.
                                edgeAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.01f,
                                        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.0f);
                                edgeAnim.setDuration(300);
                                startAnimation(edgeAnim);
                            }
                        }
                    }
                    return true;

                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (isItemFullyVisible(selectedIndex + 1)) {
                        moveSelection(selectedIndex, selectedIndex + 1);
                    } else {

                        // Scrolling stops once the selection is on the last adapter item.
                        if (selectedIndex < count - 1) {

                            View view = recycler.getViewAt(selectedIndex);
                            if (null != view) {
                                view.clearAnimation();
                                view.setSelected(false);
                            }
                            scrollByItem(0);
                        } else {
                            if (supportOverScroll) {
                                edgeAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -0.01f,
                                        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.0f);
                                edgeAnim.setDuration(300);
                                startAnimation(edgeAnim);
                            }
                        }
                    }
                    return true;
                // Enter-style keys report the selected item to the listener, or click the cell
                // itself when no listener is set.
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_NUMPAD_ENTER:
                    if (this.itemClickListener != null) {
                        this.itemClickListener.onItemClick(recycler.getViewAt(selectedIndex), selectedIndex);
                    } else {
                        recycler.getViewAt(selectedIndex).performClick();
                    }
                    return true;
                // Other keys return false so onKeyDown passes them on; with no adapter or no
                // items, every key returns false.
                default:

                    return false;
            }

        }
        return false;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Stops observing the previous adapter before switching, so its change notifications no longer
     * flag this list for a rebuild, then starts observing the new adapter.
     */
    public void setAdapter(BaseAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
            this.adapter = null;
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(dataObserver);
    }
}
