package com.tv.ghost.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Vertical scrollbar for SFGridView: the track is the whole view (its background), the thumb
 * covers thumbLength / trackLength of it from thumbPosition / trackLength. For a 1000 px track, a
 * 250 px thumb at 500 on a 200 px bar spans 100 to 150.
 */
public class SFScrollbar extends View {

	public int trackLength;
	public int thumbLength;
	public int thumbPosition;
	public Rect thumbRect = new Rect();
	public Paint thumbPaint = new Paint();

	public SFScrollbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The thumb is white at 0xcc alpha, so the track behind it shows through.
		thumbPaint.setColor(0xccffffff);
	}

	public void setTrackLength(int trackLength) {
		this.trackLength = trackLength;
		// invalidate only schedules a draw, so setting all three values in one frame costs one
		// draw.
		invalidate();
	}

	public void setThumbLength(int thumbLength) {
		this.thumbLength = thumbLength;
		invalidate();
	}

	public void setThumbPosition(int thumbPosition) {
		this.thumbPosition = thumbPosition;
		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Without a track there is nothing to scroll.
		if (trackLength <= 0) {
			return;
		}
		// Multiply before dividing: in integer math thumbPosition / trackLength alone is 0 for any
		// thumb inside the track.
		int top = thumbPosition * getHeight() / trackLength;
		thumbRect.set(0, top, getWidth(), top + thumbLength * getHeight() / trackLength);
		canvas.drawRect(thumbRect, thumbPaint);
	}
}
