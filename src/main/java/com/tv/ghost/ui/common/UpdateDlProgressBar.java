/*
 * Draws a horizontal progress bar from the background and progress layers of a LayerDrawable, with
 * bitmap layers rebuilt as rounded shapes. setProgressDrawable supplies the two drawables that
 * onDraw uses, records the minimum size for onMeasure, and caches the laid-out size once layout
 * completes. onDraw sizes the background to the full width. It shows progress either by setting
 * the level of a ClipDrawable or by shrinking the bounds of the progress drawable. setMax and
 * setProgress change the shared values and request redraws.
 */
package com.tv.ghost.ui.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * 更新下载进度条 实现了圆角效果
 */
@SuppressLint("NewApi")
public class UpdateDlProgressBar extends View {

	/**
	 * Cached drawing width. onDraw reads getWidth() only while this is 0 or less, so a value set
	 * here or by the layout listener takes precedence.
	 */
	public int width;
	public int height;
	public int minWidth;
	public int minHeight;
	/**
	 * Upper bound for progress. setMax keeps it at 0 or more.
	 */
	public int max = 100;
	public int progress;
	public Rect clipRect;
	public Drawable progressDrawable;
	public Drawable backgroundDrawable;

	public UpdateDlProgressBar(Context context) {
		super(context);
		init();
	}

	public UpdateDlProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public UpdateDlProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public final void init() {
		clipRect = new Rect();
	}

	/**
	 * 圆角处理
	 * @param d 要处理的Drawable对象
	 * @param isClip 是否带剪裁效果
	 */
	public final Drawable toRoundedDrawable(Drawable d, boolean isClip) {
		if (d != null) {
			// Each layer is rebuilt recursively. Only the progress and secondaryProgress layers
			// get a clip wrapper, so the background layer is always drawn whole.
			if (d instanceof LayerDrawable) {
				LayerDrawable ld = (LayerDrawable) d;
				int count = ld.getNumberOfLayers();
				Drawable[] roundedLayers = new Drawable[count];
				for (int i = 0; i < count; i++) {
					int layerId = ld.getId(i);
					roundedLayers[i] = toRoundedDrawable(ld.getDrawable(i),
							(layerId == android.R.id.progress ||
								layerId == android.R.id.secondaryProgress));
				}
				LayerDrawable result = new LayerDrawable(roundedLayers);
				// Ids are copied to the new LayerDrawable so that findDrawableByLayerId can still
				// locate the progress and background layers.
				for (int i = 0; i < count; i++) {
					result.setId(i, (ld.getId(i)));
				}
				return result;
			} else if (d instanceof BitmapDrawable) {
				Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
				// Eight radii of 5 give an x and y radius to each of the four corners, rounding
				// them all equally.
				RoundRectShape roundRectShape = new RoundRectShape(new float[] { 5, 5, 5, 5, 5, 5, 5, 5 }, null, null);
				ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
				// REPEAT tiles the bitmap horizontally and CLAMP extends its edge pixels
				// vertically, so a narrow bitmap can fill any size.
				BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
				shapeDrawable.getPaint().setShader(bitmapShader);
				// The clip wrapper reveals the shape from the left as its level rises from 0 to
				// 10000, and onDraw drives that level.
				return isClip ? new ClipDrawable(shapeDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL) : shapeDrawable;
			}
		}
		// Null and any drawable that is neither a layer nor a bitmap are returned unchanged.
		return d;
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
	}

	@Override
	public void onDraw(Canvas canvas) {
		canvas.save();
		// Translating by the padding lets every bound below start at 0.
		canvas.translate(getPaddingLeft(), getPaddingTop());
		if (this.width <= 0) {
			this.width = getWidth();
		}
		this.height = getHeight();
		// Any exception thrown while drawing is swallowed, and canvas.restore still runs
		// afterward.
		try {
			if (this.width > 0) {
				clipRect.set(0, 0, this.width, this.height);
				backgroundDrawable.setBounds(0, 0, this.width, this.height);
				backgroundDrawable.draw(canvas);
				int drawableWidth = 0;
				if (this.progressDrawable instanceof ClipDrawable) {
					drawableWidth = this.width;
					this.progressDrawable.setBounds(0, 0, drawableWidth, this.height);
					int clipLevel = 0;
					if (this.max > 0) {
						// Level runs from 0 to 10000. Progress 30 of max 100 gives 3000, which
						// reveals 30% of the width.
						clipLevel = this.progress * 10000 / this.max;
						if (clipLevel < 0) {
							clipLevel = 0;
						} else if (clipLevel > 10000) {
							clipLevel = 10000;
						}
					}
					this.progressDrawable.setLevel(clipLevel);
				} else {
					// Without a clip wrapper the bounds shrink instead. Progress 30, max 100 and
					// width 200 give 60 pixels, clamped to the range 0 to width.
					drawableWidth = this.progress * this.width / this.max;
					if (drawableWidth < 0) {
						drawableWidth = 0;
					} else if (drawableWidth > this.width) {
						drawableWidth = this.width;
					}
					this.progressDrawable.setBounds(0, 0, drawableWidth,
							this.height);
				}
				this.progressDrawable.draw(canvas);
			}
		} catch (Exception e) {
		}
		canvas.restore();
	}

	@Override
	public synchronized void onMeasure(int widthMeasureSpec,
			int heightMeasureSpec) {
		// Desired size is the drawable's minimum plus padding, which the measure spec can then
		// override.
		int dw = this.minWidth;
		int dh = this.minHeight;
		dw += getPaddingLeft() + getPaddingRight();
		dh += getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(View.resolveSizeAndState(dw, widthMeasureSpec, 0),
				View.resolveSizeAndState(dh, heightMeasureSpec, 0));
	}

	public synchronized void setMax(int max) {
		if (max < 0)
			max = 0;
		if (max != this.max) {
			this.max = max;
			postInvalidate();
			// Progress is lowered when the new max falls below it.
			if (this.progress > max) {
				this.progress = max;
			}
			invalidate();
		}
	}

	public synchronized void setProgress(int progress) {
		this.progress = progress;
		try {
			// The parent is invalidated as well. A failure, such as a parent that is not a
			// ViewGroup, is printed rather than thrown.
			invalidate();
			((ViewGroup) getParent()).invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setProgressDrawable(Drawable d) {
		if (d instanceof LayerDrawable) {
			this.minWidth = d.getMinimumWidth();
			this.minHeight = d.getMinimumHeight();
			d = toRoundedDrawable(d, false);
			LayerDrawable layers = (LayerDrawable) d;
			this.progressDrawable = layers.findDrawableByLayerId(android.R.id.progress);
			this.backgroundDrawable = layers.findDrawableByLayerId(android.R.id.background);
		}
		requestLayout();
		// The listener removes itself after the first layout, then caches the laid-out size and
		// redraws.
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
				width = getWidth();
				height = getHeight();
				invalidate();
			}
		});
	}
}
