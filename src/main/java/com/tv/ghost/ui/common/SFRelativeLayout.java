/*
 * A RelativeLayout treated as a single focus target. Whenever its focus changes, it sends the
 * nearest BoundsLayout ancestor its on-screen rectangle enlarged 20 pixels on each side, plus
 * whether focus was gained.
 */
package com.tv.ghost.ui.common;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import unnamed.BoundsLayout;
import unnamed.FocusRectProvider;
import unnamed.ResourceUtil;

public class SFRelativeLayout extends RelativeLayout implements FocusRectProvider {

	public SFRelativeLayout(Context context) {
		super(context);
	}

	public SFRelativeLayout(Context context, AttributeSet attrs) {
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
		// offx and offy move the rectangle ahead of a parent scroll, such as SFScrollView
		// selecting a row.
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
		// A zero offset is used when the framework itself changes focus.
		notifyFocusChanged(gainFocus, 0, 0);
	}
}
