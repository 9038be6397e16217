/*
 * Lays out adapter-supplied children in a fixed grid of columnCount columns and scrolls it
 * vertically by a pixel offset. Every touch goes to a GestureDetector. A drag changes scrollOffset
 * directly, while a fling starts a Scroller; both then call requestLayout. onLayout reads the
 * Scroller, places the children that fall in the window and, while the Scroller is still running,
 * posts another layout, so a fling animates through repeated layouts. ViewRecycler keys views by
 * adapter position and moves the views that leave the window into a scrap list, which
 * adapter.getView reuses.
 */
package com.calvatix.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

public class SFGridView extends ViewGroup {
    public int itemWidth = 400;
    public int itemHeight = 200;
    public int columnCount = 3;
    public int rowCount = 3;
    public int horizontalSpacing = 10;
    public int verticalSpacing = 10;
    /**
     * Pixels scrolled down from the top of the grid; it never goes below 0.
     */
    public int scrollOffset = 0;
    public BaseAdapter adapter;
    public GestureDetector gestureDetector;
    public Scroller scroller;

    public GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on down lets the detector go on to report scroll and fling for the
            // same gesture.
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceY is positive when the finger moves up, so the content scrolls down. The
            // offset stops at 0 at the top; it has no upper limit, so dragging can move past the
            // last row.
            scrollOffset = Math.max(0, (int) (scrollOffset + distanceY));
            requestLayout();
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            Log.d("SFGridView", "onfling " + scrollOffset);
            // Velocity is negated because an upward swipe, which has negative velocity, must raise
            // the offset. The limits are 0 to scrollOffset+3000, so one fling travels at most 3000
            // px further.
            scroller.fling(0, scrollOffset, 0, -(int) velocityY, 0, 0, 0, scrollOffset + 3000);
            requestLayout();
            return false;
        }
    };

    public SFGridView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        gestureDetector = new GestureDetector(context, gestureListener);
        scroller = new Scroller(context);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // This stays true while a fling is running, and each layout pulls the next position from
        // the Scroller.
        if (scroller.computeScrollOffset()) {
            scrollOffset = scroller.getCurrY();
            Log.d("SFGridView", "computeScrollOffset " + scrollOffset);
            //滑动未结束时，在本次布局之后再次布局
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
        if (adapter != null && adapter.getCount() > 0) {
            int viewCount = adapter.getCount();

            // First visible row and its first position. For example, 200 px items with 10 px
            // spacing at offset 450 give row 2 and, with 3 columns, position 6.
            int offsetRow = scrollOffset / (itemHeight + verticalSpacing);
            int offsetPos = offsetRow * columnCount;
            int offsetCol = offsetPos % columnCount;

            int x;
            int y;
            int n;
            int visibleLastPosition = 0;
            //get 每一个应该可见的View.可见的view中，有一部分在view复用池中能找到，其他的就需要重新创建
            for (n = offsetPos; n < viewCount; n++) {
                int col = n % columnCount;
                x = (itemWidth + horizontalSpacing) * col;
                int row = n / columnCount;
                // A partly scrolled row gets a negative y; at offset 450, row 2 lands at 420-450 =
                // -30.
                y = (itemHeight + verticalSpacing) * row - scrollOffset;
                //当前提前预计的行的第一个view都已经超过容器的高度了，就不需要创建view了
                if (y >= getHeight()) {
                    break;
                }
                int viewCacheIndex = n;
                View view = recycler.activeViews.get(viewCacheIndex);
                if (view == null) {
                    //缓存中找不到该view，就需要重新创建view
                    //从废弃缓存的末尾取出一个可复用的view
                    View scrapView = null;
                    // Takes the most recently scrapped view. When the scrap list is empty,
                    // scrapView stays null and the adapter must create a new view.
                    for (int scrapIndex = recycler.scrapViews.size() - 1; scrapIndex > -1; scrapIndex--) {
                        scrapView = recycler.scrapViews.remove(scrapIndex);
                        if (scrapView != null) {
                            break;
                        }
                    }
                    view = adapter.getView(n, scrapView, SFGridView.this);
                    // Each child is measured to exactly the item size before it is laid out.
                    int widthSpec = MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY);
                    int heightSpec = MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY);
                    view.measure(widthSpec, heightSpec);
                    // Only a view made or reused here is added; active views are still attached.
                    addViewInLayout(view, -1, null, true);
                }
                //放入并保存这个view到缓存池中
                recycler.activeViews.put(viewCacheIndex, view);
                view.layout(x, y, x + itemWidth, y + itemHeight);
                visibleLastPosition = n;
            }
            //process viewpool
            //回收滑出view窗口的view
            for (n = visibleLastPosition + 1; n < viewCount; n++) {
                View view = recycler.scrapViewAt(n);
                if (view != null) {
                    removeViewInLayout(view);
                }
            }

            // Views for positions above the first visible row are scrapped too.
            for (n = 0; n < offsetPos; n++) {
                View view = recycler.scrapViewAt(n);
                if (view != null) {
                    removeViewInLayout(view);
                }
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measured size ignores the parent's specs. With the defaults it is (400+10)*3 = 1230
        // by (200+10)*3 = 630 px.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension((itemWidth + horizontalSpacing) * columnCount, (itemHeight + verticalSpacing) * rowCount);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // All touch handling goes to the detector, whose result decides whether later events in
        // the gesture arrive.
        return gestureDetector.onTouchEvent(event);
    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        // The old adapter's views are dropped, and the next layout asks the new one.
        recycler = new ViewRecycler();
        // Detaches every child along with the old recycler, so no view from the previous adapter
        // survives.
        removeAllViews();
    }

    /**
     * view复用，缓存池,
     * 只保留可见的view,放入activeViews，其他的view全部scrap（回收）到废弃的缓存scrapViews
     */
    public ViewRecycler recycler = new ViewRecycler();

    public class ViewRecycler {
        public SparseArray<View> activeViews = new SparseArray<View>();
        public List<View> scrapViews = new ArrayList<View>();

        public ViewRecycler() {
        }

        /**
         * Stores null rather than removing the key. It returns the active view or null, and only a
         * non-null view goes onto the scrap list.
         */
        public View scrapViewAt(int position) {
            View view = activeViews.get(position);
            //从激活的缓存中选择出需要回收到废弃的view
            activeViews.put(position, null);
            if (view != null) {
                scrapViews.add(view);
            }
            return view;
        }
    }

}
