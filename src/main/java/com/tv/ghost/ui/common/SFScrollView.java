/*
 * Shows adapter-built rows in one vertical LinearLayout and drives them with D-pad keys, using
 * selectedIndex as the shared state. Up and down move the selection, left and right are forwarded
 * to the selected row, and Enter clicks it. Focus gain picks the row nearest the enclosing
 * BoundsLayout's rectangle. setItemSelected scrolls the row inside the padded viewport. A
 * FocusRectProvider row then reports its own shifted rectangle; a plain row is reported and scaled
 * by this view. Padding moves into row margins when the view is measured, and the overscroll mode
 * chooses which edge animations may play.
 */
package com.tv.ghost.ui.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.Adapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import unnamed.BoundsLayout;
import unnamed.FocusRectProvider;
import unnamed.ResourceUtil;

public class SFScrollView extends ScrollView implements FocusRectProvider {

	public static final int defaultPosition = 0;

	/**
	 * Index of the highlighted row. It is clamped into range by refreshItems, moved by up and down
	 * keys, and recomputed on focus gain.
	 */
	public int selectedIndex;

	public int paddingLeft; // item左边距

	/**
	 * Captured from the view's padding in onMeasure; it serves as both a row margin and the top
	 * scroll inset.
	 */
	public int paddingTop; // item上边距

	public int paddingRight; // item右边距

	public int paddingBottom;// item下边距

	/**
	 * Top margin of every row after the first.
	 */
	public int spacing; // 间隔

	public LinearLayout container; // item容器

	public Adapter adapter;
	public DataSetObserver observer;

	public ScrollItemClickListener onItemClickListener;

	/**
	 * upAnimation and downAnimation gate the edge key animations. They are set only by
	 * setOverScrollMode; View's constructor runs that override with the default mode
	 * (IF_CONTENT_SCROLLS, so up only), and the constructor's super.setOverScrollMode does not.
	 */
	public Animation upAnimation;

	public Animation downAnimation;

	public SFScrollView(Context context) {
		this(context, null);
	}

	@SuppressLint("NewApi")
	public SFScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Turns off ScrollView's overscroll effect; the override below only picks edge animations
		// and never reaches ScrollView.
		super.setOverScrollMode(OVER_SCROLL_NEVER);
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		// Every row goes into this one vertical child, since ScrollView hosts a single direct
		// child.
		addView(container);
	}

	@Override
	public Rect getBounds() {
		// The row rectangle scaled by 1.1, then widened 20 pixels per side; null when
		// selectedIndex has no child.
		Rect bounds = getItemRect(selectedIndex);
		if (bounds != null) {
			int inset = 20;
			bounds.left -= inset;
			bounds.top -= inset;
			bounds.right += inset;
			bounds.bottom += inset;
		}
		return bounds;
	}

	@Override
	public Drawable getFocusDrawable() {
		return ResourceUtil.createFocusDrawable(getResources());
	}

	/**
	 * bounds come from getBounds and therefore from selectedIndex, so callers set it to index
	 * first.
	 */
	@SuppressWarnings("deprecation")
	public final void setItemSelected(boolean selected, int index) {
		View focusView = container.getChildAt(index);
		if (focusView != null) {
			focusView.setSelected(selected);
			final Rect bounds = getBounds();
			if (selected) {
				int top = focusView.getTop();
				int bottom = focusView.getBottom();
				int pt = getScrollY() + paddingTop;
				int pb = getScrollY() + getHeight() - paddingBottom;
				int offset = 0;
				// Example: scrollY 200 and paddingTop 30 give pt 230. A row with top 180 gives
				// offset -50, so the view scrolls up 50, and bounds and the row's own rectangle
				// move down 50 to where the row will sit.
				if (top < pt) {
					offset = top - pt;
				} else if (bottom > pb) {
					offset = bottom - pb;
				}
				// When the row already fits, offset stays 0, so bounds are unchanged and the
				// scroll does nothing.
				bounds.offset(0, -offset);
				if (focusView instanceof FocusRectProvider) {
					((FocusRectProvider) focusView).notifyFocusChanged(true, 0, -offset);
				}
				smoothScrollBy(0, offset);
			} else if (focusView instanceof FocusRectProvider) {
				((FocusRectProvider) focusView).notifyFocusChanged(false, 0, 0);
			}
			boolean isFocusRectProvider = focusView instanceof FocusRectProvider;
			// Provider rows have already reported to the BoundsLayout themselves, so this view
			// reports and scales only plain rows.
			if (!isFocusRectProvider) {
				// 通知BoundsLayout刷新边界
				BoundsLayout boundsLayout = null;
				ViewParent parent = getParent();
				while (parent != null) {
					if (parent instanceof BoundsLayout) {
						boundsLayout = (BoundsLayout) parent;
						break;
					}
					parent = parent.getParent();
				}
				if (boundsLayout != null) {
					boundsLayout.layout(selected, this, bounds);
				}

				if (!isFocusRectProvider) {
					if (selected) {
						Animation animation = ResourceUtil
								.createScaleAnimation(1.1f);
						focusView.startAnimation(animation);
					} else {
						focusView.clearAnimation();
					}
				}
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean consumed = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_DPAD_UP:
				if (selectedIndex > 0) {
					// The old row is cleared here because setItemSelected(true, ...) touches only
					// the new one.
					View view = container.getChildAt(selectedIndex);
					if (view != null) {
						view.setSelected(false);
						view.clearAnimation();
					}
					setItemSelected(true, --selectedIndex);
					consumed = true;
				} else {
					// At the first row the key is consumed only when upAnimation is set; otherwise
					// it goes on to ScrollView, and focus may move out of the view.
					if (upAnimation != null) {
						Animation anim = ResourceUtil
								.createKeyAnimation(event.getKeyCode());
						startAnimation(anim);
						consumed = true;
					}
				}
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				if (selectedIndex < container.getChildCount() - 1) {
					View view = container.getChildAt(selectedIndex);
					if (view != null) {
						view.setSelected(false);
						view.clearAnimation();
					}
					setItemSelected(true, ++selectedIndex);
					consumed = true;
				} else {
					// Likewise at the last row, the key is consumed only when downAnimation is
					// set.
					if (downAnimation != null) {
						Animation anim = ResourceUtil
								.createKeyAnimation(event.getKeyCode());
						startAnimation(anim);
						consumed = true;
					}
				}
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT: {
				// Left and right go to the selected row, so a row that is itself a horizontal list
				// can move its own highlight. When the row leaves the key unhandled, it falls
				// through to ScrollView.
				View view = container.getChildAt(selectedIndex);
				if (view != null) {
					consumed = view.dispatchKeyEvent(event);
				}
				break;
			}
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				View view = container.getChildAt(selectedIndex);
				// The row's own click listener, normally itemClickListener, wins.
				// onItemClickListener is called here only when performClick finds no listener.
				if (view != null && !view.performClick()
						&& onItemClickListener != null) {
					onItemClickListener.onItemClick(view, selectedIndex);
				}
			}
		}
		if (!consumed) {
			consumed = super.dispatchKeyEvent(event);
		}
		return consumed;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Unlike the horizontal variant, margins are edited on the existing params, which
		// refreshItems makes LinearLayout.LayoutParams. Example with 3 rows: top margins are
		// paddingTop, spacing, spacing, and only row 2 gets paddingBottom. A single row takes only
		// the first branch, so it gets no bottom margin.
		if (getPaddingLeft() != 0 | getPaddingTop() != 0
				| getPaddingRight() != 0 | getPaddingBottom() != 0) {
			paddingLeft = getPaddingLeft();
			paddingTop = getPaddingTop();
			paddingRight = getPaddingRight();
			paddingBottom = getPaddingBottom();
			int count = container.getChildCount();
			for (int i = 0; i < count; i++) {
				View view = container.getChildAt(i);
				if (view == null) {
					continue;
				}
				MarginLayoutParams lp = (MarginLayoutParams) view
						.getLayoutParams();
				lp.leftMargin = paddingLeft;
				lp.rightMargin = paddingRight;
				if (i == 0) {
					lp.topMargin = paddingTop;
				} else if (i < adapter.getCount() - 1) {
					lp.topMargin = spacing;
				} else if (i == adapter.getCount() - 1) {
					lp.topMargin = spacing;
					lp.bottomMargin = paddingBottom;
				}
			}
			// 设置滚动视图本身padding为0
			setPadding(0, 0, 0, 0);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setSpacing(int spacing) {
		this.spacing = spacing;
		// Remeasures, though margins change only through onMeasure's padding block or
		// refreshItems.
		requestLayout();
	}

	public final Rect getItemRect(int index) {
		final View item = container.getChildAt(index);
		Rect rect = null;
		if (item != null) {
			rect = ResourceUtil.getViewRect(item);
			// The 1.1 factor matches the scale animation started in setItemSelected.
			ResourceUtil.scaleRect(rect, 1.1f);
		}
		return rect;
	}

	/**
	 * Shared by every row. The index passed on is the view id, which refreshItems sets to the
	 * row's position.
	 */
	public OnClickListener itemClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (onItemClickListener != null) {
				onItemClickListener.onItemClick(v, v.getId());
			}
		}	
	};

	public final void refreshItems() {
		container.removeAllViews();
		if (adapter != null) {
			final int count = adapter.getCount();
			for (int i = 0; i < count; i++) {
				View child = adapter.getView(i, null, container);
				// The id carries the position to itemClickListener. Rows stay non-focusable so
				// this view keeps focus and moves selection by key.
				child.setId(i);
				child.setFocusable(false);
				child.setOnClickListener(itemClickListener);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.leftMargin = paddingLeft;
				lp.rightMargin = paddingRight;
				if (i == 0) {
					lp.topMargin = paddingTop;
				} else if (i < this.adapter.getCount() - 1) {
					lp.topMargin = spacing;
				} else if (i == this.adapter.getCount() - 1) {
					lp.topMargin = spacing;
					lp.bottomMargin = paddingBottom;
				}

				container.addView(child, lp);

			}
			// Keeps the old selection if it is still valid. Example: selectedIndex 7 with 5 rows
			// becomes 4. With 0 rows it becomes -1, and the layout callback below then drops
			// focus.
			if (selectedIndex >= count) {
				selectedIndex = count - 1;
			} else if (selectedIndex < 0) {
				selectedIndex = 0;
			}
			if (isFocused()) {
				getViewTreeObserver().addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {
							@SuppressWarnings("deprecation")
							@Override
							public void onGlobalLayout() {
								getViewTreeObserver().removeGlobalOnLayoutListener(
										this);
								// After an empty rebuild no row can be selected, so focus is
								// released instead.
								if (container.getChildCount() > 0) {
									setItemSelected(true, selectedIndex);
								}else{
									clearFocus();
								}
							}
						});
			}
		}
	}

	@Override
	public void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

		// 聚焦时确定选中项
		if (gainFocus) {
			// On focus gain the row whose scaled top edge is nearest the BoundsLayout rectangle's
			// top is picked. Example: tops 50, 260, 470 against bounds.top 240 give distances 190,
			// 20, 230, so index 1.
			int index = 0;
			BoundsLayout boundsLayout = null;
			ViewParent parent = getParent();
			// Without a BoundsLayout ancestor there is no rectangle.
			while (parent != null && !(parent instanceof BoundsLayout)) {
				parent = parent.getParent();
			}
			boundsLayout = (BoundsLayout) parent;
			Rect bounds = boundsLayout == null ? null : boundsLayout.getBounds();
			if (bounds != null) {
				int top = bounds.top;
				int count = container.getChildCount();
				int min = Integer.MAX_VALUE;
				int selected = 0;
				for (int i = 0; i < count; i++) {
					Rect rect = getItemRect(i);
					if (rect != null) {
						int distance = Math.abs(rect.top - top);
						if (distance == 0) {
							selected = i;
							break;
						} else if (distance < min) {
							min = distance;
							selected = i;
						}
					}
				}
				index = selected;
			}
			selectedIndex = index;
		}

		// 更新选中状态
		setItemSelected(gainFocus, selectedIndex);
	}

	public void setAdapter(Adapter adapter) {
		// The old adapter is let go: its changes no longer reach this view.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			// Each call registers a fresh observer and stores it for the next unregister; data
			// changes rebuild every row.
			adapter.registerDataSetObserver(observer = new DataSetObserver() {
				@Override
				public void onChanged() {
					refreshItems();
				}

				@Override
				public void onInvalidated() {
				}
			});
		}

		// Also runs for a null adapter, which just empties the list.
		refreshItems();
	}

	public void setOnItemClickListener(ScrollItemClickListener listener) {
		this.onItemClickListener = listener;
	}

	/**
	 * Left empty; rows that are providers report their own rectangles.
	 */
	@Override
	public void notifyFocusChanged(boolean gainFocus, int offx, int offy) {
	}

	@Override
	public void setOverScrollMode(int mode) {
		// super is not called, so the mode only sets which edge animations dispatchKeyEvent may
		// play. ALWAYS enables both, IF_CONTENT_SCROLLS up only, NEVER down only, and any other
		// value none.
		switch (mode) {
		case View.OVER_SCROLL_ALWAYS:
			upAnimation = ResourceUtil.createKeyAnimation(KeyEvent.KEYCODE_DPAD_UP);
			downAnimation = ResourceUtil.createKeyAnimation(KeyEvent.KEYCODE_DPAD_DOWN);
			break;
		case View.OVER_SCROLL_IF_CONTENT_SCROLLS:
			upAnimation = ResourceUtil.createKeyAnimation(KeyEvent.KEYCODE_DPAD_UP);
			downAnimation = null;
			break;
		case View.OVER_SCROLL_NEVER:
			upAnimation = null;
			downAnimation = ResourceUtil.createKeyAnimation(KeyEvent.KEYCODE_DPAD_DOWN);
			break;
		default:
			upAnimation = null;
			downAnimation = null;
			break;
		}
	}

	/**
	 * 滚动视图中item点击事件监听器
	 */
	public interface ScrollItemClickListener {
		/**
		 * item点击事件回调
		 */
		void onItemClick(View focusView, int index);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Any exception from ScrollView's touch handling is printed, and the event is reported as
		// handled.
		try{
			return super.onTouchEvent(ev);
		}catch(Exception e){
			e.printStackTrace();
			return true;
		}
	}
}
