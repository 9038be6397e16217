/*
 * A LinearLayout that is itself the focus target. On each focus change it hands the nearest
 * BoundsLayout ancestor its on-screen rectangle, grown 20 pixels per side, together with whether
 * it gained focus.
 */
package com.tv.ghost.ui.common;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import unnamed.BoundsLayout;
import unnamed.FocusRectProvider;
import unnamed.ResourceUtil;

public class SFLineaLayout extends LinearLayout implements FocusRectProvider {

	public SFLineaLayout(Context context) {
		super(context);
	}

	public SFLineaLayout(Context context, AttributeSet attrs) {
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
		// Unlike SFListview and SFRelativeLayout, which use ResourceUtil.createFocusDrawable, this
		// view loads its focus drawable from a fixed resource id.
		return getResources().getDrawable(2131099748);
	}
	
	@Override
	public void notifyFocusChanged(boolean gainFocus, int offx, int offy) {
		Rect bounds = getBounds();
		// offx and offy let a scrolling parent move the rectangle to where this view will sit
		// after the scroll.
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
		// Plain focus changes report with no offset.
		notifyFocusChanged(gainFocus, 0, 0);
	}

}
