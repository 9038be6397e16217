/*
 * Shows an adapter's items as a vertically scrolling grid of fixed-size cells, columnWidth by
 * rowHeight, driven by D-pad keys, touch gestures and the mouse wheel. Child views are built only
 * for the rows near the visible area and are recycled through a stack. Flings, layout, the wheel
 * and out-of-window selection all end in scrollTo, which builds or removes children for the new
 * window before moving the content. setSelection scrolls the chosen cell into view and calls
 * setFocused, which places a focus frame through a BoundsLayout ancestor and animates the selected
 * child. Adapter changes set dataChanged, and the next onLayout then rebuilds every child.
 */
package com.tv.ghost.ui.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import java.util.Stack;

import unnamed.BoundsLayout;
import unnamed.FocusRectProvider;
import unnamed.KeyHandler;
import unnamed.ResourceUtil;

/**
 * Grid that only keeps views for the rows in the visible window; child index i always holds
 * adapter position firstPosition + i.
 */
public class SFGridView extends AdapterView implements FocusRectProvider {

	/**
	 * Gap between columns; a column step is columnWidth + horizontalSpacing in hit testing, layout
	 * and column counting.
	 */
	public int horizontalSpacing;
	public int verticalSpacing;
	public int columnWidth;
	public int rowHeight;
	/**
	 * Extra space above the first row and below the last row, counted in content height and kept
	 * clear when a selection is scrolled into view.
	 */
	public int offsetTop;
	public int offsetBottom;
	/**
	 * Horizontal shift of the first column, set in onLayout from gravity and subtracted again in
	 * pointToPosition.
	 */
	public int startOffsetX;
	/**
	 * A value of zero or less makes onMeasure derive the column count from the available width.
	 */
	public int numColumns = -1;
	/**
	 * Adapter position of the selection; setAdapter resets it to INVALID_POSITION.
	 */
	public int selectedPosition;
	/**
	 * True between ACTION_DOWN and ACTION_UP or ACTION_CANCEL; mouse-wheel scrolling is ignored
	 * while it is set.
	 */
	public boolean touching;
	/**
	 * Only whether this is null is read: when set, UP on the top row plays a key animation instead
	 * of passing the key on.
	 */
	public Animation edgeAnimation;

	public int gravity = Gravity.START;

	public OverScroller scroller;
	public GestureDetector gestureDetector;

	public KeyHandler keyEventHandler;
	public SFScrollbar scrollbar;

	/**
	 * Cached adapter count, refreshed by setAdapter and dataSetObserver; every bounds check in
	 * this class uses it.
	 */
	public int itemCount;
	public boolean dataChanged;

	public ListAdapter adapter;
	/**
	 * Time of the last smoothScrollBy call, used to choose between an animated scroll and an
	 * immediate jump.
	 */
	public long lastScrollTime;
	/**
	 * Adapter position held by child 0.
	 */
	public int firstPosition;
	/**
	 * Views that scrollTo removed are pushed here and later popped as convertView for
	 * adapter.getView; setAdapter empties it.
	 */
	public final RecycleBin recycler = new RecycleBin();
	/**
	 * Event time of the last confirm-key long press; onKeyUp uses it so the release after a long
	 * press does not also click.
	 */
	public long longPressTime;

	public static class RecycleBin {
		public Stack<View> views = new Stack<View>();
	}

	public SFGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Field initializers have already run at this point, so gestureListener exists when
		// initScroller hands it to the GestureDetector.
		initScroller();
	}

	public SFGridView(Context context) {
		super(context);
		initScroller();
	}

	@Override 
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// n columns need n·columnWidth + (n−1)·spacing ≤ width, hence n = (width + spacing) /
		// (columnWidth + spacing); for example, 960 inner pixels with 200-wide columns and 40
		// spacing give 1000 / 240 = 4.
		if (numColumns <= 0) {
			int containerWidth = MeasureSpec.getSize(widthMeasureSpec);
			try {
				if (containerWidth > 0) {
					int width = containerWidth - getPaddingLeft() - getPaddingRight();
					numColumns = (width + horizontalSpacing) / (columnWidth + horizontalSpacing);
				} else {
					// With no width to measure against, two columns are assumed.
					numColumns = 2;
				}
			} catch (ArithmeticException e) {
				// Column width plus spacing may be zero.
				e.printStackTrace();
			}
		}
		
		// Requests exactly the width of the columns plus padding: 4·200 + 3·40 + 20 + 20 = 960 in
		// the example above, and resolveSize then applies the parent's spec.
		int width = columnWidth * numColumns + horizontalSpacing * (numColumns - 1) + getPaddingLeft() + getPaddingRight();
		int height = MeasureSpec.getSize(heightMeasureSpec);
		
		int measuredWidth = resolveSize(width, widthMeasureSpec);
		int measuredHeight = resolveSize(height, heightMeasureSpec);
		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	@SuppressLint("NewApi")
	public final void initScroller() {
		scroller = new OverScroller(getContext());
		gestureDetector = new GestureDetector(getContext(), gestureListener);
		
		// Calls the View implementation directly, so the override below that sets edgeAnimation
		// does not run here.
		super.setOverScrollMode(OVER_SCROLL_NEVER);
	}

	public GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Gesture distance is added to the scroll position, so the content follows the finger.
			smoothScrollBy(0, (int) distanceY);
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// Children are indexed from firstPosition, so the position is turned into a child index.
			int pos = pointToPosition((int) e.getX(), (int) e.getY());
			if (pos >= 0 && pos < itemCount) {
				// A tapped position outside the built window yields a null child, and
				// performItemClick then does nothing.
				performItemClick(getChildAt(pos - firstPosition), pos, 0);
			}
			
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			int pos = pointToPosition((int) e.getX(), (int) e.getY());
			if (pos >= 0 && pos < itemCount) {
				dispatchItemLongClick(getChildAt(pos - firstPosition), pos, 0);
			}
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true on the down event keeps the detector receiving the rest of the
			// gesture through onTouchEvent.
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Negated so that an upward fling, which has negative velocity, increases scrollY.
			int velY = (int) -velocityY;
			if (getChildCount() > 0) {
				int maxOverY = 0;
				int top = 0;
				int bottom = getContentHeight() - getHeight() + maxOverY;
				int height = getHeight() - getPaddingTop() - getPaddingBottom();
				// The fling is bounded to 0 through content height minus view height, and
				// OverScroller may carry it up to a quarter of the inner height past either bound;
				// computeScroll then applies each frame.
				scroller.fling(getScrollX(), getScrollY(), 0, velY, 0, 0, top, bottom, 0, height / 4);
				
				invalidate();
			}
			
			return true;
		}
		 
	};

	//
	// FocusRectProvider
	//
	
	@Override
	public Rect getFocusRect() {
		Rect rect = ResourceUtil.getViewRect(getSelectedView());
		if (rect != null && !rect.isEmpty()) {
			// A non-empty rect is enlarged by ResourceUtil.scaleRect with 1.1 and then padded by
			// 20 pixels on every side; a null or empty rect is returned unchanged.
			ResourceUtil.scaleRect(rect, 1.1f);
			
			int padding = 20;
			rect.left -= padding;
			rect.top -= padding;
			rect.right += padding;
			rect.bottom += padding;
		}
		
		return rect;
	}
	
	@Override
	public Drawable getFocusDrawable() {
		return ResourceUtil.createFocusDrawable(getResources());
	}

	@Override
	public void setFocused(boolean focused, int offsetX, int offsetY) {
		
		int currY = getScrollY();
		// offsetY is how far the content should move on screen, so −offsetY is the scroll change;
		// ty is clamped so the final scrollY stays within 0..maxY. Example: currY 100, maxY 500
		// and offsetY 200 give dstY −100, so ty becomes 100 and the scroll only reaches the top.
		int maxY = getContentHeight() - getHeight() + 0;
		int ty = offsetY;
		int dstY = currY - ty;
		if (dstY < 0) {
			ty = currY - 0;
		} else if (dstY > maxY) {
			ty = currY - maxY;
		}
		
		Rect rect = getFocusRect();
		if (rect != null) {
			// The frame is moved by the same amount as the content, so it lands where the selected
			// child will be once the scroll finishes.
			rect.offset(offsetX, ty);
		}
		
		if (focused) {
			smoothScrollBy(0, -ty);
		}
		
		BoundsLayout boundsLayout = ResourceUtil.findBoundsLayout(this);
		if (boundsLayout != null) {
			boundsLayout.layout(focused, this, rect);
		}
		
		View selectedView = getSelectedView();
		if (selectedView != null) {
			selectedView.setSelected(focused);
			if (focused) {
				selectedView.startAnimation(ResourceUtil.createScaleAnimation(1.1f));
			} else {
				selectedView.clearAnimation();
			}
		}
	}

	//
	// 내부용 함수
	//

	@Override
	@SuppressLint("NewApi")
	public void computeScroll() {
		// Runs while the view draws; each step goes through scrollTo, so children are added and
		// removed as a fling or smooth scroll moves.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());

			awakenScrollBars();
		}
	}

	public void updateFocusable() {
		// An empty grid is made unfocusable, so D-pad navigation skips it.
		if (adapter == null || adapter.getCount() == 0) {
			super.setFocusable(false);
		} else {
			super.setFocusable(true);
		}
	}

	public final int getContentHeight() {
		// Rounds up to whole rows: 10 items in 4 columns give 9 / 4 + 1 = 3 rows, and 0 items give
		// 1 row. numColumns must not be zero.
		int rowCount = (itemCount - 1) / numColumns + 1; 
		int height = getPaddingTop() + getPaddingBottom() + offsetTop + offsetBottom + rowCount * rowHeight + (rowCount - 1) * verticalSpacing;
		// The result is never smaller than the view, so content height minus getHeight() is never
		// negative for callers that use it as a maximum scroll.
		return height < getHeight() ? getHeight() : height;
	}

	private int pointToPosition(int x, int y) {
		x -= getPaddingLeft();
		x -= startOffsetX;
		
		y -= getPaddingTop();
		y -= offsetTop;
		// Turns view coordinates into content coordinates, so a hit is found in the same space
		// that children are laid out in.
		y += getScrollY();
		
		// Points inside the spacing return −1. Example: with a column step of 240 and columnWidth
		// 200, x = 250 gives 250 % 240 = 10, which is column 1, while x = 220 falls in the gap.
		if (x > 0 && y > 0 && x % (columnWidth + horizontalSpacing) <= columnWidth && y % (rowHeight + verticalSpacing) <= rowHeight) {
			int row = y / (rowHeight + verticalSpacing);
			int col = x / (columnWidth + horizontalSpacing);
			return row * numColumns + col;
		} else {
			return -1;
		}
	}

	public boolean dispatchItemLongClick(View view, int position, long id) {
		AdapterView.OnItemLongClickListener listener = getOnItemLongClickListener();
		if (listener != null) {
			playSoundEffect(SoundEffectConstants.CLICK);
			if (view != null) {
				view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_LONG_CLICKED);
				listener.onItemLongClick(this, view, position, id);
			}
			// Reports the event as handled whenever a listener exists, even when view is null and
			// the listener is not called.
			return true;
		}
		return false;
	}

	//
	// View/ViewGroup 함수
	//

	@Override
	public void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {

		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

		if (gainFocus) {
			// The default is the first item of the topmost row: scrollY 250, vertical spacing 40
			// and rowHeight 200 give 290 / 240 = 1, so position 4 with 4 columns.
			int pos = (getScrollY() + verticalSpacing) / (rowHeight + verticalSpacing) * numColumns;

			int min = Integer.MAX_VALUE;
			
			// Without a BoundsLayout ancestor there is no focus frame to start from.
			ViewParent parent = this;
			do {
				parent = parent.getParent();
			} while(parent != null && ! (parent instanceof BoundsLayout));
			Rect nowRect = parent == null ? null : ((BoundsLayout) parent).getBounds();
			
			// Picks the child whose centre lies vertically inside the view and is nearest to the
			// frame's current centre, so focus lands on the cell closest to where the frame was.
			if (nowRect != null) {
				int count = getChildCount();
				for (int i = 0; i < count; i++) {
					View child = getChildAt(i);
					if ((child.getTop() + child.getBottom()) / 2 - getScrollY() > 0 &&
						(child.getTop() + child.getBottom()) / 2 - getScrollY() < getHeight()) {
						Rect rect = ResourceUtil.getViewRect(child);
						int dist = (int) Math.sqrt((rect.centerX() - nowRect.centerX()) * (rect.centerX() - nowRect.centerX()) + (rect.centerY() - nowRect.centerY()) * (rect.centerY() - nowRect.centerY()));
						if (dist < min) {
							pos = firstPosition + i;
							min = dist;
						}
					}
				}
			}

			setSelection(pos);
		} else {
			// On focus loss, setFocused clears the selected look and hands the frame update to the
			// BoundsLayout.
			setFocused(false, 0, 0);
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		boolean handled = false;
		
		if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_SCROLL:
				if (! touching) {
					float vscroll = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
					if (vscroll != 0) {
						int max = getContentHeight() - getHeight();
						int now = getScrollY();
						// Each wheel unit moves 20 pixels, and a positive AXIS_VSCROLL (wheel up)
						// lowers scrollY; the result is clamped and applied at once, without
						// animation.
						int dest = now - (int) (vscroll * 20);
						if (dest < 0) {
							dest = 0;
						} else if (dest > max) {
							dest = max;
						}
						if (dest != now) {
							scrollTo(getScrollX(), dest);
							handled = true;
						}
					}
				}
				break;
			}
		}
		
		if (!handled) {
			handled = super.onGenericMotionEvent(event);
		}
	
		return handled;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_NUMPAD_ENTER:
			// Confirm keys only start tracking here; the click happens in onKeyUp and the long
			// click in onKeyLongPress.
			event.startTracking();
			handled = true;
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			// LEFT and RIGHT step through positions in order, so they move across the end of one
			// row to the next row.
			if (selectedPosition > 0) {
				setSelection(selectedPosition - 1);
				handled = true;
			}
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if (selectedPosition + 1 < itemCount) {
				setSelection(selectedPosition + 1);
				handled = true;
			}
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			if (selectedPosition >= numColumns) {
				setSelection(selectedPosition - numColumns);
				handled = true;
			} else if (edgeAnimation != null) {
				startAnimation(ResourceUtil.createKeyAnimation(event.getKeyCode()));
				handled = true;
			}

			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			// Compares row indexes. With 10 items in 4 columns the last row is 2: from 5 the move
			// goes to 9, and from 6 the target 10 is clamped to 9. On the last row the key goes to
			// keyEventHandler.
			if ((selectedPosition / numColumns) < (itemCount - 1) / numColumns) {
				setSelection(selectedPosition + numColumns < itemCount ? selectedPosition + numColumns : itemCount - 1);
				handled = true;
			} else if (keyEventHandler != null) {
				handled = keyEventHandler.handleKey(keyCode, event);
			}
			break;
		}

		if (!handled) {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		boolean handled = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_NUMPAD_ENTER:
			// Records the time so that the matching key up is not also treated as a click.
			longPressTime = event.getEventTime();
			dispatchItemLongClick(getSelectedView(), getSelectedItemPosition(), getSelectedItemId());
			handled = true;
			break;
		}

		if (!handled) {
			handled = super.onKeyLongPress(keyCode, event);
		}

		return handled;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_NUMPAD_ENTER:
			long duration = event.getEventTime() - event.getDownTime();

			// A click needs a tracked press that began after the last long press and was released
			// within the long-press timeout; confirm keys are consumed either way.
			if (event.isTracking()
					&& event.getDownTime() > longPressTime
					&& duration < ViewConfiguration.getLongPressTimeout()) {
				performItemClick(getSelectedView(), getSelectedItemPosition(), getSelectedItemId());
			}

			handled = true;
			break;
		}

		if (!handled) {
			handled = super.onKeyUp(keyCode, event);
		}

		return handled;
	}

	@SuppressLint("NewApi")
	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {

		// Children are rebuilt only when the bounds or the data changed; other layout passes leave
		// them as they are.
		if (changed || dataChanged) {
			dataChanged = false;

			removeAllViewsInLayout();

			int hgravity = Gravity.getAbsoluteGravity(gravity, View.LAYOUT_DIRECTION_LTR) & Gravity.HORIZONTAL_GRAVITY_MASK;
			switch (hgravity) {
			case Gravity.CENTER_HORIZONTAL:
				// Centres the column block in the inner width: 1000 wide, 20 + 20 padding and 920
				// of columns give (960 − 920) / 2 = 20.
				startOffsetX = ((r - l) - getPaddingLeft() - getPaddingRight() - (columnWidth * numColumns) - (horizontalSpacing * (numColumns - 1))) / 2;
				break;
			case Gravity.RIGHT:
				startOffsetX = (r - l) - getPaddingLeft() - getPaddingRight() - (columnWidth * numColumns) - (horizontalSpacing * (numColumns - 1));
				break;
			case Gravity.LEFT:
			default:
				startOffsetX = 0;
				break;
			}

			// With no children left, childCount differs from the window length, so scrollTo adds
			// every item that is in view again.
			scrollTo(getScrollX(), getScrollY());

			// While focused, the selection is clamped to the current item count and applied again,
			// which scrolls it into view and moves the frame.
			if (isFocused() && selectedPosition < 0) {
				setSelection(0);
			} else if (isFocused() && selectedPosition >= itemCount) {
				setSelection(itemCount - 1);
			} else if (isFocused()) {
				setSelection(selectedPosition);
			}
			
			if (scrollbar != null) {
				// The track covers the content's inner height and the thumb covers the view's
				// inner height.
				scrollbar.setTrackLength(getContentHeight() - getPaddingTop() - getPaddingBottom());
				scrollbar.setThumbLength(getHeight() - getPaddingTop() - getPaddingBottom());
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touching = true;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touching = false;
			break;
		}
		
		// All touch handling, including taps, long presses, scrolls and flings, goes through the
		// gesture detector.
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		boolean handled = false;

		if (view != null) {
			// A null view (a position outside the built window) produces no click and returns
			// false.
			handled = super.performItemClick(view, position, id);
		}

		return handled;
	}

	@Override
	public void scrollTo(int x, int y) {
		int start = 0;
		// A row stays built until its middle has been passed. With offsetTop 0, rowHeight 200 and
		// spacing 40, y = 330 gives (330 − 100) / 240 = 0, so row 0 is still built, while y = 340
		// gives start = numColumns.
		if (y > offsetTop + rowHeight / 2) {
			start = (y - offsetTop - rowHeight / 2) / (rowHeight + verticalSpacing) * numColumns;
		}
		int end = 0;
		try {
			int contentY = y - offsetTop;
			int h = getHeight() - getPaddingTop() - getPaddingBottom();
			// The end is exclusive and covers the rows down to the bottom edge plus one more. With
			// y = 0 and an inner height of 600, (600 + 100 + 40) / 240 + 1 = 4 rows, which is 16
			// items with 4 columns.
			end = ((contentY + h + rowHeight / 2 + verticalSpacing) / (rowHeight + verticalSpacing) + 1) * numColumns;
		} catch (ArithmeticException e) {
			// Row height plus spacing may be zero.
			return;
		}
		
		if (end > itemCount) {
			end = itemCount;
		}
		int length = end - start;

		int childCount = 0;
		childCount = getChildCount();

		// scroll

		if (start != firstPosition || childCount != length) {

			// Walks the union of the old and new windows so that every position that enters or
			// leaves is visited once.
			int rangeStart = Math.min(firstPosition, start);
			int rangeEnd = Math.max(firstPosition + childCount, end);

			// Views are collected first and removed afterwards, because removing inside the loop
			// would shift the child indexes that getChildAt(i − firstPosition) depends on.
			Stack<View> removeViews = new Stack<View>();
			for (int i = rangeStart; i < rangeEnd && i < itemCount; i++) {
				boolean inView = i >= start && i < end;
				boolean inChildren = i >= firstPosition && i < firstPosition + childCount;

				if (inChildren && !inView) {
					View child = getChildAt(i - firstPosition);
					removeViews.push(child);
				}
			}

			while (! removeViews.empty()) {
				View child = removeViews.pop();
				if (child != null) {
					child.setSelected(false);
					// Recycled views must not keep the selected state or scale animation of the
					// cell they left.
					child.clearAnimation();
					
					removeViewInLayout(child);
					recycler.views.push(child);
				}
			}
			
			for (int i = rangeStart; i < rangeEnd && i < itemCount; i++) {
				boolean inView = i >= start && i < end;
				boolean inChildren = i >= firstPosition && i < firstPosition + childCount;

				if (!inChildren && inView) {
					View child = null;

					int row = i / numColumns;
					int col = i % numColumns;

					int childLeft = getPaddingLeft() + startOffsetX
							+ columnWidth * col + horizontalSpacing * col;
					// Children are laid out at content coordinates; scrolling moves them through
					// the view's scroll offset, not through new layouts.
					int childTop = getPaddingTop() + offsetTop + rowHeight * row + verticalSpacing * row;

					child = adapter.getView(i, recycler.views.empty() ? null : recycler.views.pop(), this);
					if (child != null) {
						child.measure(
								MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY),
								MeasureSpec.makeMeasureSpec(rowHeight, MeasureSpec.EXACTLY));
						// Positions before the old firstPosition are inserted at i − start so that
						// child order matches position order. If the window moves from 8 to 4,
						// positions 4–7 go in at indexes 0–3; later positions are appended.
						addViewInLayout(child, i < firstPosition ? i - start : -1, null, true);
						child.layout(childLeft, childTop, childLeft + columnWidth, childTop + rowHeight);
					}
				}
			}
			
			// Must follow the adds, since inChildren above depends on the old firstPosition.
			firstPosition = start;
		}

		// The scrollbar thumb follows the requested y.
		super.scrollTo(x, y);
		
		if (scrollbar != null) {
			scrollbar.setThumbPosition(y);
		}
	}

	//
	// AdapterView
	//

	@Override
	public void setAdapter(Adapter adapter) {
		// An adapter that is not a ListAdapter causes a ClassCastException here.
		setAdapter((ListAdapter) adapter);
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	@Override
	public int getSelectedItemPosition() {
		return selectedPosition;
	}

	@Override
	public long getSelectedItemId() {
		return 0;
	}

	@Override
	public View getSelectedView() {
		if (itemCount > 0 && selectedPosition >= 0) {
			// getChildAt returns null for an index outside the children, so a selection outside
			// the built window gives null; setSelection relies on this.
			return getChildAt(selectedPosition - firstPosition);
		} else {
			return null;
		}
	}

	@SuppressLint("NewApi")
	public final void smoothScrollBy(int x, int y) {
		// With no children there is nothing laid out to scroll.
		if (getChildCount() == 0) {
			return;
		}

		long sinceLastScroll = AnimationUtils.currentAnimationTimeMillis() - lastScrollTime;

		// Clamps the move so scrollY stays within 0..maxY: sy 100, maxY 500 and y 450 give dstY
		// 550, so ty = 400.
		int ty = y;
		int sy = getScrollY();
		int maxY = getContentHeight() - getHeight() + 0;
		int dstY = sy + ty;
		if (dstY < 0) {
			ty = 0 - (sy - 0);
		} else if (dstY > maxY) {
			ty = maxY - sy;
		}

		// An isolated call animates over 250 ms; calls that come faster, such as from key repeat,
		// cancel any running animation and jump, so moves do not queue up.
		if (sinceLastScroll > 250) {
			scroller.startScroll(getScrollX(), sy, 0, ty, 250);
			invalidate();
		} else {
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			scrollBy(x, ty);
		}

		lastScrollTime = AnimationUtils.currentAnimationTimeMillis();
	}

	//
	// 외부 함수
	//

	public void setAdapter(ListAdapter adapter) {
		// The old adapter must stop notifying this grid before state is reset.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataSetObserver);
		}
		removeAllViewsInLayout();

		firstPosition = 0;
		dataChanged = false;
		selectedPosition = AdapterView.INVALID_POSITION;
		// Uses the View implementation, so the window logic in scrollTo does not run against the
		// old children; the next layout rebuilds them because dataChanged is set.
		super.scrollTo(0, 0);
		invalidate();
		recycler.views.clear();
		itemCount = 0;
		this.adapter = adapter;

		if (adapter != null) {
			dataChanged = true;
			itemCount = adapter.getCount();
			adapter.registerDataSetObserver(dataSetObserver);
		}

		// A null adapter leaves dataChanged false and itemCount 0, so the grid becomes unfocusable
		// and builds no children.
		updateFocusable();
		requestLayout();
	}

	public void setColumnWidth(int columnWidth) {
		// A new layout pass is requested only when the value actually changes; the same holds for
		// the setters below.
		if (columnWidth != this.columnWidth) {
			this.columnWidth = columnWidth;
			requestLayout();
		}
	}

	public void setGravity(int gravity) {
		if (this.gravity != gravity) {
			this.gravity = gravity;
			requestLayout();
		}
	}

	public void setHorizontalSpacing(int horizontalSpacing) {
		if (horizontalSpacing != this.horizontalSpacing) {
			this.horizontalSpacing = horizontalSpacing;
			requestLayout();
		}
	}

	public void setKeyEventHandler(KeyHandler handler) {
		keyEventHandler = handler;
	}

	public void setNumColumns(int numColumns) {
		if (numColumns != this.numColumns) {
			// Zero or less lets onMeasure choose the count from the width again.
			this.numColumns = numColumns;
			requestLayout();
		}
	}

	public void setOffset(int top, int bottom) {
		if (offsetTop != top || offsetBottom != bottom) {
			offsetTop = top;
			offsetBottom = bottom;
			requestLayout();
		}
	}

	@Override
	public void setOverScrollMode(int mode) {
		switch (mode) {
		// ALWAYS and IF_CONTENT_SCROLLS turn on the top-row animation for UP; NEVER and any other
		// mode turn it off.
		case View.OVER_SCROLL_ALWAYS:
			edgeAnimation = ResourceUtil.createKeyAnimation(KeyEvent.KEYCODE_DPAD_UP);
			ResourceUtil.createKeyAnimation(KeyEvent.KEYCODE_DPAD_DOWN);
			break;
		case View.OVER_SCROLL_IF_CONTENT_SCROLLS:
			edgeAnimation = ResourceUtil.createKeyAnimation(KeyEvent.KEYCODE_DPAD_UP);
			break;
		case View.OVER_SCROLL_NEVER:
			edgeAnimation = null;
			ResourceUtil.createKeyAnimation(KeyEvent.KEYCODE_DPAD_DOWN);
			break;
		default:
			edgeAnimation = null;
			break;
		}
	}

	public void setRowHeight(int rowHeight) {
		if (rowHeight != this.rowHeight) {
			this.rowHeight = rowHeight;
			requestLayout();
		}
	}

	public void setScrollbar(SFScrollbar scrollbar) {
		this.scrollbar = scrollbar;
		// Pushes the current metrics at once, so the scrollbar matches before the next layout.
		if (scrollbar != null) {
			scrollbar.setTrackLength(getContentHeight() - getPaddingTop() - getPaddingBottom());
			scrollbar.setThumbLength(getHeight() - getPaddingTop() - getPaddingBottom());
			scrollbar.setThumbPosition(getScrollY());
		}
	}

	@Override
	public void setSelection(int position) {
		// 포커스 일단 제거
		setFocused(false, 0, 0);
		
		// No range check is made here; the key handlers and onLayout clamp before calling.
		selectedPosition = position;

		View child = getSelectedView();
		if (child != null) {
			int childTop = child.getTop();
			int childBottom = child.getBottom();

			int scrollY = getScrollY();

			int scrollDelta = 0;

			// A child above the visible band gets a negative delta that aligns its top with the
			// band; one below it gets a positive delta that aligns its bottom. Example: scrollY 0,
			// height 600, no padding or offsets, child 480..680 gives delta 80, which becomes a
			// scroll down of 80.
			if (childTop < scrollY + getPaddingTop() + offsetTop) {
				scrollDelta = (childTop - scrollY - getPaddingTop()) - offsetTop;
			} else if (childBottom > scrollY + getHeight() - getPaddingBottom() - offsetBottom) {
				scrollDelta = (childBottom + getPaddingBottom() + offsetBottom - scrollY) - getHeight();
			}

			setFocused(true, 0, -scrollDelta);
		} else {
			int scrollX = getScrollX();
			// The row is not built, so the scroll range that shows it fully is found: topAlignedY
			// puts it at the top of the band and bottomAlignedY at the bottom. For row 5, a step
			// of 240, rowHeight 200 and height 600 these are 1200 and 800, so a scroll of 0
			// becomes 800.
			int topAlignedY = (position / numColumns) * (rowHeight + verticalSpacing);
			int bottomAlignedY = topAlignedY + rowHeight - getHeight() + getPaddingTop() + getPaddingBottom() + offsetTop + offsetBottom;
			if (bottomAlignedY < 0) {
				bottomAlignedY = 0;
			}
			int start = Math.min(topAlignedY, bottomAlignedY);
			int end = Math.max(topAlignedY, bottomAlignedY);
			int scroll = getScrollY();
			if (scroll < start) {
				scroll = start;
			} else if (scroll > end) {
				scroll = end;
			}
			// scrollTo builds the target row, so the focus frame that follows can find the
			// selected child.
			scrollTo(scrollX, scroll);
			setFocused(true, 0, 0);
		}

		OnItemSelectedListener listener = getOnItemSelectedListener();
		// The listener always gets id 0, and gets onNothingSelected when the selected position has
		// no built child.
		if (listener != null && child != null) {
			listener.onItemSelected(this, child, selectedPosition, 0);
		} else if (listener != null) {
			listener.onNothingSelected(this);
		}
	}

	public void setVerticalSpacing(int verticalSpacing) {
		if (verticalSpacing != this.verticalSpacing) {
			this.verticalSpacing = verticalSpacing;
			requestLayout();
		}
	}

	//
	// 내부 객체
	//

	public DataSetObserver dataSetObserver = new DataSetObserver() {

		@Override
		public void onChanged() {
			// Only flags and requests a rebuild; onLayout then recreates the children with the new
			// count.
			dataChanged = true;
			itemCount = adapter.getCount();
			updateFocusable();
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			dataChanged = true;
			// The count drops to zero without updateFocusable, so focusability stays as it was.
			itemCount = 0;
			requestLayout();
		}
	};
}
