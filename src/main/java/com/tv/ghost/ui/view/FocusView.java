/*
 * Draws a focus frame and animates it between rectangles. moveTo fills the shared AnimHolder with
 * a start rectangle, an end rectangle, the change in each edge and a start time. computeScroll,
 * called while the view draws, interpolates the edges and invalidates again until the duration has
 * elapsed. dispatchDraw paints the frame at currentRect, or with empty bounds in touch mode or
 * before the first target. The setters swap the frame drawable or change the animation length.
 */
package com.tv.ghost.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;

import unnamed.AnimHolder;

/**
 * 焦点图显示移动效果
 */
public class FocusView extends View {
	// default focus frame resource
	public Drawable focusDrawable = getResources().getDrawable(2131099782);
	public AnimHolder animator = new AnimHolder();
	/**
	 * Animation length in milliseconds, copied into the holder on each moveTo. setDuring affects
	 * only later moves.
	 */
	public int duration = 150;
	public Rect currentRect;
	public Drawable transparentDrawable;

	public FocusView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FocusView(Context context) {
		super(context);
	}

	/**
	 * 焦点移动到指定view响应出来的Rect
	 * 
	 * @param rect 包含操作view的Rect
	 */
	public void moveTo(Rect rect) {
		// The first target is shown at once with zero deltas and no animation. currentRect and the
		// holder's currentRect become the same Rect object, so later interpolation writes into it.
		if (currentRect == null) {
			if (rect != null) {
				animator.currentRect = rect;
				animator.startRect.set(rect);
				animator.endRect.set(rect);
				animator.dLeft = 0;
				animator.dTop = 0;
				animator.dRight = 0;
				animator.dBottom = 0;
				currentRect = rect;
			}
			// Invalidates even when rect is null.
			invalidate();
		} else {
			if (rect != null) {
				AnimHolder holder = animator;
				Rect currRect = currentRect;
				// The move starts from the frame's current position, so a move issued
				// mid-animation continues from where the frame is instead of jumping.
				holder.startRect.set(currRect);
				holder.endRect.set(rect);
				holder.duration = duration;
				// Each edge gets its own change; a left edge moving from 100 to 160 gives dLeft
				// 60.
				holder.dLeft = rect.left - currRect.left;
				holder.dTop = rect.top - currRect.top;
				holder.dRight = rect.right - currRect.right;
				holder.dBottom = rect.bottom - currRect.bottom;
				holder.startTime = AnimationUtils.currentAnimationTimeMillis();
				holder.finished = false;
				invalidate();
			}
		}
	}

	@Override
	public void computeScroll() {
		if (currentRect == null)
			return;
		// finished is read before the update. The pass that reaches the end therefore still
		// assigns currentRect and invalidates once more.
		boolean finished = animator.finished;
		if (!finished) {
			long elapsed = AnimationUtils.currentAnimationTimeMillis()
					- animator.startTime;
			if (elapsed < animator.duration) {
				// Elapsed time divided by duration gives a value from 0 to 1. At 75 of 150 ms the
				// interpolator gets 0.5; if it returns 0.5, a dLeft of 60 moves the left edge by
				// 30.
				float value = animator.interpolator
						.getInterpolation((float) elapsed
								/ animator.duration);

				animator.currentRect.left = animator.startRect.left
						+ (int) (animator.dLeft * value);
				animator.currentRect.top = animator.startRect.top
						+ (int) (animator.dTop * value);
				animator.currentRect.right = animator.startRect.right
						+ (int) (animator.dRight * value);
				animator.currentRect.bottom = animator.startRect.bottom
						+ (int)(animator.dBottom * value);
			} else {
				// Snaps exactly to the end rectangle, which removes any rounding left by the int
				// casts.
				animator.currentRect.left = animator.endRect.left;
				animator.currentRect.right = animator.endRect.right;
				animator.currentRect.top = animator.endRect.top;
				animator.currentRect.bottom = animator.endRect.bottom;
				animator.finished = true;
			}
		}
		if (!finished) {
			currentRect = animator.currentRect;
			invalidate();
		}
	}

	@Override
	public void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// In touch mode, or before any target exists, the frame is drawn with empty bounds, which
		// hides it.
		if (currentRect != null && !isInTouchMode()) {
			focusDrawable.setBounds(currentRect);
			focusDrawable.draw(canvas);
		} else {
			focusDrawable.setBounds(new Rect(0, 0, 0, 0));
			focusDrawable.draw(canvas);
		}
	}

	/**
	 * 设置焦点框的坐标位置
	 * 
	 * @param rect 焦点框要定位到的坐标位置
	 */
	public void setCurrentRect(Rect rect) {
		// Only the reference is replaced. No redraw is requested, and the animation holder is not
		// touched.
		currentRect = rect;
	}

	/**
	 * 设置焦点框背景
	 * 
	 * @param resId 背景资源文件id
	 */
	public void setFocusDrawable(int resId) {
		focusDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	/**
	 * 设置动画时间
	 * 
	 * @param during 单位：毫秒
	 */
	public void setDuring(int during) {
		duration = during;
	}

	/**
	 * 设置为透明的
	 */
	public void setFocusTransparent() {
		if (transparentDrawable == null) {
			transparentDrawable = new ColorDrawable(Color.TRANSPARENT);
		}
		focusDrawable = transparentDrawable;
		invalidate();
	}

	/**
	 * 恢复成默认的
	 */
	public void setDefaultDrawable() {
		focusDrawable = getResources().getDrawable(2131099782);
		invalidate();
	}

	/**
	 * Unlike setFocusDrawable, this does not request a redraw.
	 */
	public void setFoucesDrawable(int id) {
		focusDrawable = getResources().getDrawable(id);
	}
}
