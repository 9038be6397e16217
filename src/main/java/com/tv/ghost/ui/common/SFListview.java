/*
 * A ListView that acts as one focus target. On each focus change it passes its own on-screen
 * rectangle, widened by 20 pixels per side, to the nearest BoundsLayout ancestor with the focus
 * state.
 */
package com.tv.ghost.ui.common;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ListView;

import unnamed.BoundsLayout;
import unnamed.FocusRectProvider;
import unnamed.ResourceUtil;

public class SFListview extends ListView implements FocusRectProvider {

	public SFListview(Context context) {
		super(context);
	}

	public SFListview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public Rect getBounds() {
		Rect bounds = ResourceUtil.getViewRect(this);
		if(bounds != null){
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
	
	@Override
	public void notifyFocusChanged(boolean gainFocus, int offx, int offy) {
		Rect bounds = getBounds();
		// The shift lets a parent that is about to scroll place the rectangle at this view's final
		// position.
		bounds.offset(offx, offy);
		BoundsLayout boundsLayout = ResourceUtil.findBoundsLayout(this);
		if(boundsLayout != null){
			boundsLayout.layout(gainFocus, this, bounds);
		}
	}
	
	@Override
	public void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		// Focus changes from the framework pass a zero shift.
		notifyFocusChanged(gainFocus, 0, 0);
	}
}
