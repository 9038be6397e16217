/*
 * Focusable horizontal layout that shows a single centered white text label at size 30. The label
 * is added to the layout in a posted runnable, after construction, and setShowText changes its
 * text.
 */
package com.tv.ghost.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.OnPreferenceSelectedListener;

public class ButtonPreference extends LinearLayout {

	public TextView textView;

	public ButtonPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public ButtonPreference(Context context) {
		super(context);
		initView();
	}

	public final void initView() {
		setOrientation(LinearLayout.HORIZONTAL);
		setFocusable(true);
		// The layout can take focus through key navigation, but touching it does not give it
		// focus.
		setFocusableInTouchMode(false);
		textView = new TextView(getContext());
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(30);

		// Adding the label is deferred through the message queue. Text set by setShowText before
		// then is kept, because the TextView already exists.
		post(new Runnable() {
			@Override
			public void run() {
				LayoutParams p = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
				addView(textView, p);
			}
		});
	}

	/**
	 * 设置要显示的文本
	 */
	public void setShowText(String showText) {
		textView.setText(showText);
	}

	public void setBtnPadding(int[] padding) {
	}

	public void setOnPreferenceSelectedListener(OnPreferenceSelectedListener listener) {
	}
}
