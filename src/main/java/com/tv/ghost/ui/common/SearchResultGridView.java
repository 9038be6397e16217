/*
 * Grid of search results that tells an optional listener about two navigation events. A left key
 * press in the first column goes to the listener and is reported as unhandled. A down key press
 * from position 2 onward, or a touch once the grid has scrolled far enough, also goes to the
 * listener, and the event still reaches the parent grid.
 */
package com.tv.ghost.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import unnamed.DensityUtil;

/**
 * 搜索结果gridview
 */
public class SearchResultGridView extends SFGridView {

	public OnMoveChangeListener listener;
	
	public interface OnMoveChangeListener{
		public void onScrollDown();
		public void onLeftEdge();
	}
	
	

	public SearchResultGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	

	public SearchResultGridView(Context context) {
		super(context);
	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
			// Position modulo numColumns is 0 only in the first column. With 4 columns, position 8
			// gives 0, so onLeftEdge fires and false is returned without calling super.
			if(getSelectedItemPosition() % numColumns == 0){
				if(listener != null)
					listener.onLeftEdge();
				return false;
			}
		}else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
			if(getSelectedItemPosition() >= 2){
				if(listener != null)
					listener.onScrollDown();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Compares the vertical scroll offset with the value DensityUtil.dp2px returns for 280.
		// This check runs on every touch event, so the listener can fire many times.
		if(getScrollY() >= DensityUtil.dp2px(280)){
			if(listener != null) 
				listener.onScrollDown();
		}
		return super.onTouchEvent(ev);
	}
	
	public void setMoveChangeListener(OnMoveChangeListener l){
		this.listener = l;
	}
}
