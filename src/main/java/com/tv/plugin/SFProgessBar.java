/*
 * Draws a capsule-shaped capacity bar: a track with rounded caps at both ends, covered from the
 * left by a used portion sized by total minus free over total. setProgress turns a percentage into
 * a free value out of a total of 100 and passes both to setSize, which stores them and redraws. On
 * every pass, onDraw rebuilds the cap and bar rectangles from the current size and padding, then
 * paints the track and then the used portion. The three colors feed the three paints, and setColor
 * rebuilds them.
 */
package com.tv.plugin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 进度条
 */
public class SFProgessBar extends View {

	// 进度条值-总容量
	public int totalSize = 100;
	// 进度条值
	public int freeSize = 100;
	// 进度条颜色
	public int progressColor = 0xff24952f;
	/**
	 * Color of the unused track, painted underneath the progress.
	 */
	public int trackColor = 0xff000000;
	/**
	 * Border stroke color. The default has zero alpha, so no border shows until setColor changes
	 * it.
	 */
	public int borderColor = 0x00000000;

	/**
	 * Cap geometry, recreated by onDraw and read by the cap helpers. Each arc box is a square one
	 * third of the inner height on a side, and each mid rectangle fills the straight edge between
	 * its two arcs.
	 */
	public RectF leftTopArc;
	public RectF leftMidRect;
	public RectF leftBottomArc;
	public RectF rightTopArc;
	public RectF rightMidRect;
	public RectF rightBottomArc;

	/**
	 * One sixth of the inner height, which is how far each cap reaches; the track and progress
	 * start after it.
	 */
	public int edgeSize;
	public Paint progressPaint;
	public Paint trackPaint;
	public Paint borderPaint;

	public SFProgessBar(Context context) {
		// Every constructor in the chain calls initPaints, so the paints are built more than once
		// with the same colors.
		this(context, null);
		initPaints();
	}

	public final void initPaints() {
		progressPaint = new Paint();
		progressPaint.setAntiAlias(true);
		progressPaint.setColor(progressColor);
		progressPaint.setStyle(Paint.Style.FILL);

		trackPaint = new Paint();
		trackPaint.setAntiAlias(true);
		trackPaint.setColor(trackColor);
		trackPaint.setStyle(Paint.Style.FILL);

		borderPaint = new Paint();
		borderPaint.setAntiAlias(true);
		borderPaint.setColor(borderColor);
		borderPaint.setStrokeWidth(1);
		borderPaint.setStyle(Paint.Style.STROKE);
	};

	public SFProgessBar(Context context, AttributeSet set) {
		this(context, set, 0);
		initPaints();
	}

	public SFProgessBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}

	/**
	 * 设置可用容量
	 */
	public void setFreeSize(int freeSize) {
		this.freeSize = freeSize;
	}

	/**
	 * 设置调整进度条
	 */
	public void setProgress(int progress) {
		// Progress above 100 is capped. Progress 40 gives free 60 of total 100, drawn as 40% used.
		// Negative values are not clamped here, but they make the used amount negative, so onDraw
		// draws no used portion.
		int max = 100;
		if (progress > 100) {
			progress = max;
		}
		int total = max;
		int free = max - progress;
		setSize(free, total);
	}

	/**
	 * 设置颜色
	 */
	public void setColor(int progressColor, int trackColor, int borderColor) {
		this.progressColor = progressColor;
		this.trackColor = trackColor;
		this.borderColor = borderColor;
		// The paints hold the colors, so they must be rebuilt before a new color shows.
		initPaints();
		invalidate();
	}

	/**
	 * 设置总容量 和可用容量
	 */
	public void setSize(int freeSize, int totalSize) {
		try {
			setFreeSize(freeSize);
			setTotalSize(totalSize);

			invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置总进度条容量
	 */
	public void setTotalSize(int totalSize) {
		this.totalSize = totalSize;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void onDraw(Canvas canvas) {
		try {
			int progressLeft = 0;
			int progressWidth = 0;
			int progressTop = 0;
			// Inner size excludes padding on both axes.
			int innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
			int innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();

			// The two caps take a third of the inner height between them, so the used width scales
			// over what remains. An inner size of 300 by 60, with total 100 and free 60, gives
			// (300 - 20) * 40 / 100 = 112. When free is 0 the width stays 0, and the fully used
			// case below paints the whole track instead.
			edgeSize = innerHeight / 6;
			// 计算已使用容量的进度条位置
			if (totalSize > 0 && freeSize > 0)
				progressWidth = (innerWidth - innerHeight / 3) * (totalSize - freeSize) / totalSize;
			// 左侧进度按钮
			leftTopArc = new RectF(getPaddingLeft() + progressLeft, getPaddingTop() + progressTop, getPaddingLeft()
					+ progressLeft + innerHeight / 3, getPaddingTop() + progressTop + innerHeight / 3);
			// The mid rectangle is edgeSize wide and runs from 1/6 to 5/6 of the height, joining
			// the two quarter arcs into a half capsule.
			leftMidRect = new RectF(getPaddingLeft() + progressLeft, getPaddingTop() + progressTop + (innerHeight * 1) / 6,
					getPaddingLeft() + progressLeft + innerHeight / 6, getPaddingTop() + progressTop + (innerHeight * 5) / 6);
			leftBottomArc = new RectF(getPaddingLeft() + progressLeft, getPaddingTop() + progressTop + (innerHeight * 2) / 3,
					getPaddingLeft() + progressLeft + innerHeight / 3, getPaddingTop() + progressTop + innerHeight);

			// Mirror of the left cap, aligned to the inner right edge.
			rightTopArc = new RectF(getWidth() - getPaddingRight() - innerHeight / 3, getPaddingTop() + progressTop, getWidth() - getPaddingRight(),
					getPaddingTop() + progressTop + innerHeight / 3);
			rightMidRect = new RectF(getWidth() - getPaddingRight() - (innerHeight * 1) / 6, getPaddingTop() + progressTop + (innerHeight * 1) / 6,
					getWidth() - getPaddingRight(), getPaddingTop() + progressTop + (innerHeight * 5) / 6);
			rightBottomArc = new RectF(getWidth() - getPaddingRight() - innerHeight / 3, getPaddingTop() + progressTop + (innerHeight * 2) / 3,
					getWidth() - getPaddingRight(), getPaddingTop() + progressTop + innerHeight);

			// The track spans between the caps, inset by edgeSize on each side.
			RectF trackRect = new RectF(getPaddingLeft() + progressLeft + edgeSize, getPaddingTop() + progressTop, getWidth() - getPaddingRight()
					- progressLeft - edgeSize, getPaddingTop() + progressTop + innerHeight);

			RectF progressRect = new RectF(getPaddingLeft() + progressLeft + edgeSize, getPaddingTop() + progressTop, getPaddingLeft() + progressLeft
					+ edgeSize + progressWidth, getPaddingTop() + progressTop + innerHeight);

			// One-pixel strips along the top and bottom of the used portion serve as its border.
			// No line is drawn at its right end.
			RectF progressUpBorder = new RectF(getPaddingLeft() + progressLeft + edgeSize, getPaddingTop() + progressTop, getPaddingLeft()
					+ progressLeft + edgeSize + progressWidth, getPaddingTop() + progressTop + 1);
			RectF progressDownBorder = new RectF(getPaddingLeft() + progressLeft + edgeSize, getPaddingTop() + progressTop + innerHeight - 1,
					getPaddingLeft() + progressLeft + edgeSize + progressWidth, getPaddingTop() + progressTop + innerHeight);

			// 画进度
			drawLeftCap(canvas, trackPaint, false);
			canvas.drawRect(trackRect, trackPaint);
			drawRightCap(canvas, trackPaint, false);

			// Used amount is total minus free. Nothing more is painted when it is 0 or less.
			if (totalSize - freeSize > 0) {
				// When everything is used (free 0), the whole track and both caps are painted in
				// the progress color and outlined.
				if ((totalSize - freeSize) == totalSize) {
					drawLeftCap(canvas, progressPaint, false);
					drawLeftCap(canvas, borderPaint, true);

					canvas.drawRect(trackRect, progressPaint);

					drawRightCap(canvas, progressPaint, false);
					drawRightCap(canvas, borderPaint, true);
				} else {
					// When the bar is only partly used, only the left cap is colored and the right
					// end stays square.
					drawLeftCap(canvas, progressPaint, false);
					drawLeftCap(canvas, borderPaint, true);

					canvas.drawRect(progressRect, progressPaint);

					// 进度条在起始处增加边框
					canvas.drawRect(progressUpBorder, borderPaint);
					canvas.drawRect(progressDownBorder, borderPaint);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With stroke false, each arc is drawn as a filled wedge through its center, plus the mid
	 * rectangle. With stroke true, only the outline arcs are drawn: 180 to 270 degrees at the top
	 * and 90 to 180 at the bottom.
	 */
	public final void drawLeftCap(Canvas c, Paint paint, boolean stroke) {
		// 画左侧进度按钮
		c.drawArc(leftTopArc, 180, 90, !stroke, paint);
		if (!stroke)
			c.drawRect(leftMidRect, paint);
		c.drawArc(leftBottomArc, 90, 90, !stroke, paint);
	}

	/**
	 * Same scheme as drawLeftCap, using 270 to 360 degrees at the top and 0 to 90 at the bottom.
	 */
	public final void drawRightCap(Canvas c, Paint paint, boolean stroke) {
		// 画右侧进度按钮

		c.drawArc(rightTopArc, 270, 90, !stroke, paint);
		if (!stroke)
			c.drawRect(rightMidRect, paint);
		c.drawArc(rightBottomArc, 0, 90, !stroke, paint);
	}
}
