/*
 * Shows adapter-built item views in one horizontal row and moves a highlight across them with the
 * D-pad, while the row's children never take focus themselves. selectedIndex is the shared state.
 * Left and right keys move it one step, and focus gain recomputes it from the enclosing
 * BoundsLayout's rectangle. setItemSelected scrolls that item inside the padded viewport, scales
 * it, and reports its enlarged rectangle to the nearest BoundsLayout ancestor. The view's own
 * padding is moved into item margins when it is measured.
 */
package com.tv.ghost.ui.common;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import unnamed.BoundsLayout;
import unnamed.FocusRectProvider;
import unnamed.ResourceUtil;

public class SFHorizontalScrollView extends HorizontalScrollView implements
		FocusRectProvider {

	public static final int defaultPosition = 0;

	/**
	 * Index of the highlighted child in container. It starts at 0, is moved by left and right keys
	 * and recomputed on focus gain, and getBounds reads it even when a different index is passed
	 * to setItemSelected.
	 */
	public int selectedIndex;

	/**
	 * Copied from the view's padding in onMeasure. It is used both as item margins and as the
	 * scroll edge insets in setItemSelected.
	 */
	public int paddingLeft; // item左边距

	public int paddingTop; // item上边距

	public int paddingRight; // item右边距

	public int paddingBottom;// item下边距

	/**
	 * Left margin of every item after the first. setSpacing only stores it, so it reaches items
	 * the next time getItemLayoutParams runs.
	 */
	public int spacing; // 间隔

	public LinearLayout container; // item容器

	public BaseAdapter adapter;
	/**
	 * Kept so setAdapter can unregister it from the adapter it was given to.
	 */
	public DataSetObserver observer;

	public HorizontalItemClickListener onItemClickListener;

	public SFHorizontalScrollView(Context context) {
		this(context, null);
	}

	public SFHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		container = new LinearLayout(context);
		// All adapter views go into this single LinearLayout, since HorizontalScrollView hosts one
		// direct child.
		addView(container);
	}

	@Override
	public Rect getBounds() {
		// The item's rectangle scaled by 1.1 to match its scale animation, then grown 20 pixels on
		// every side; null when selectedIndex has no child.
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
	 * Callers set selectedIndex to index before calling, because bounds come from getBounds, which
	 * reads selectedIndex.
	 */
	@SuppressWarnings("deprecation")
	public final void setItemSelected(boolean selected, int index) {
		View focusView = container.getChildAt(index);
		if (focusView != null) {
			focusView.setSelected(selected);
			final Rect bounds = getBounds();
			if (selected) {
				int itemLeft = focusView.getLeft();
				int itemRight = focusView.getRight();
				int pl = getScrollX() + paddingLeft;
				int pr = getScrollX() + getWidth() - paddingRight;
				// Example: scrollX 0, width 1000 and paddingRight 50 give pr 950. An item ending
				// at 1100 scrolls by 150, and bounds shift left by 150 so the reported rectangle
				// matches where the item lands after the smooth scroll.
				if (itemLeft < pl) {
					int offset = itemLeft - pl;
					bounds.offset(-offset, 0);
					smoothScrollBy(offset, 0);
				} else if (itemRight > pr) {
					int offset = itemRight - pr;
					bounds.offset(-offset, 0);
					smoothScrollBy(offset, 0);
				}
			}
			// 通知BoundsLayout刷新边界
			BoundsLayout boundsLayout = null;
			// Without a BoundsLayout ancestor nothing is reported, but selection and animation
			// still apply.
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

			if (selected) {
				// Uses the same 1.1 factor as getItemRect, so the focus rectangle fits the
				// enlarged item.
				Animation animation = ResourceUtil.createScaleAnimation(1.1f);
				focusView.startAnimation(animation);
			} else {
				focusView.clearAnimation();
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean consumed = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_DPAD_LEFT:
				if (selectedIndex > 0) {
					// The old item is cleared here because setItemSelected(true, ...) touches only
					// the new one.
					View view = container.getChildAt(selectedIndex);
					if (view != null) {
						view.setSelected(false);
						view.clearAnimation();
					}
					setItemSelected(true, --selectedIndex);
					consumed = true;
				} else {
					// At the first item the key is still consumed, so focus stays in this view and
					// the whole view plays a key animation instead.
					Animation anim = ResourceUtil.createKeyAnimation(event
							.getKeyCode());
					startAnimation(anim);
					consumed = true;
				}
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				if (selectedIndex < container.getChildCount() - 1) {
					View view = container.getChildAt(selectedIndex);
					if (view != null) {
						view.setSelected(false);
						view.clearAnimation();
					}
					setItemSelected(true, ++selectedIndex);
					consumed = true;
				} else {
					Animation anim = ResourceUtil.createKeyAnimation(event
							.getKeyCode());
					startAnimation(anim);
					consumed = true;
				}
				break;
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				View view = container.getChildAt(selectedIndex);
				// performClick returns false when the item has no click listener, and only then
				// does onItemClickListener get the event. consumed stays false, so the key also
				// reaches super.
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

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Runs only while the view still has padding. The values move into item margins and
		// padding becomes zero, so later measures skip this block.
		if (getPaddingLeft() != 0 | getPaddingTop() != 0
				| getPaddingRight() != 0 | getPaddingBottom() != 0) {

			paddingLeft = getPaddingLeft();
			paddingTop = getPaddingTop();
			paddingRight = getPaddingRight();
			paddingBottom = getPaddingBottom();
			// 设置滚动视图本身padding为0
			setPadding(0, 0, 0, 0);
			int count = container.getChildCount();
			for (int i = 0; i < count; i++) {
				// The return value is unused because, for items already holding
				// MarginLayoutParams, the call edits them in place.
				getItemLayoutParams(i);
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Left margin is paddingLeft for index 0 and spacing otherwise; the last index by adapter
	 * count also gets paddingRight. Example: 3 items, paddingLeft 40 and spacing 10 give left
	 * margins 40, 10, 10.
	 */
	public final MarginLayoutParams getItemLayoutParams(int index) {
		View view = container.getChildAt(index);
		MarginLayoutParams lp = null;
		if (view == null || !(view.getLayoutParams() instanceof MarginLayoutParams)) {
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
		} else {
			lp = (MarginLayoutParams) view.getLayoutParams();
		}
		lp.topMargin = paddingTop;
		lp.bottomMargin = paddingBottom;
		// A single item is the first and the last: it gets both paddings.
		if (index == 0) {
			lp.leftMargin = paddingLeft;
		} else {
			lp.leftMargin = spacing;
		}
		if (index == this.adapter.getCount() - 1) {
			lp.rightMargin = paddingRight;
		}
		return lp;
	}

	public void setSpacing(int spacing) {
		this.spacing = spacing;
	}

	public final Rect getItemRect(int index) {
		final View item = container.getChildAt(index);
		Rect rect = null;
		if (item != null) {
			rect = ResourceUtil.getViewRect(item);
			ResourceUtil.scaleRect(rect, 1.1f);
		}
		return rect;
	}

	public final void refreshItems() {
		// Rebuilds every child with no view reuse, because getView is given a null convert view.
		container.removeAllViews();
		if (adapter != null) {
			final int count = adapter.getCount();
			for (int i = 0; i < count; i++) {
				View child = adapter.getView(i, null, container);
				container.addView(child, getItemLayoutParams(i));
			}
			// Item positions are unknown until layout, so reselection waits for the next global
			// layout and removes the listener on its first call.
			if (isFocused()) {
				getViewTreeObserver().addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {
							@SuppressWarnings("deprecation")
							@Override
							public void onGlobalLayout() {
								getViewTreeObserver().removeGlobalOnLayoutListener(
										this);
								setItemSelected(true, selectedIndex);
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
			// On focus gain the item whose scaled left edge is nearest the BoundsLayout
			// rectangle's left edge is picked. Example: bounds.left 300 and item lefts 100, 320,
			// 540 give distances 200, 20, 240, so index 1; a distance of 0 stops the search.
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
				int left = bounds.left;
				int count = container.getChildCount();
				int min = Integer.MAX_VALUE;
				int selected = 0;
				for (int i = 0; i < count; i++) {
					Rect rect = getItemRect(i);
					if (rect != null) {
						int distance = Math.abs(rect.left - left);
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
			// With no BoundsLayout rectangle the selection resets to 0. On focus loss
			// selectedIndex is kept unchanged.
			selectedIndex = index;
		}

		// 更新选中状态
		setItemSelected(gainFocus, selectedIndex);
	}

	public void setAdapter(BaseAdapter adapter) {
		// The old adapter is let go: its changes no longer reach this view.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			// Every data change rebuilds all items; invalidation is ignored.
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

		// Also runs for a null adapter, which just empties the row.
		refreshItems();
	}

	public void setOnItemClickListener(HorizontalItemClickListener listener) {
		this.onItemClickListener = listener;
	}

	/**
	 * Left empty; this view reports its rectangle through setItemSelected instead.
	 */
	@Override
	public void notifyFocusChanged(boolean gainFocus, int offx, int offy) {

	}

	/**
	 * 水平滚动视图中item点击事件监听器
	 */
	public interface HorizontalItemClickListener {
		/**
		 * item点击事件回调
		 */
		void onItemClick(View focusView, int index);
	}
}
