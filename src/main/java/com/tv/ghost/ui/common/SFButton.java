package com.tv.ghost.ui.common;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import unnamed.FocusRectProvider;
import unnamed.ResourceUtil;

/**
 * Button whose focus frame is its own rectangle in the BoundsLayout, for a FocusView to move to.
 */
public class SFButton extends Button implements FocusRectProvider {

	public SFButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public Rect getFocusRect() {
		// BoundsRelativeLayout draws the focus frame at this rectangle.
		return ResourceUtil.getViewRect(this);
	}

	@Override
	public Drawable getFocusDrawable() {
		// Asked for on every focus gain, through BoundsRelativeLayout.layout.
		return ResourceUtil.createFocusDrawable(getResources());
	}
}
