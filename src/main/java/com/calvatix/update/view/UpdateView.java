/*
 * Builds an update-prompt dialog in code: a title, a divider, the content text and a second
 * divider, then two containers placed at the same spot under it, a button row shown at first and a
 * progress area that starts GONE. All sizes pass through ScreenAdapter scaling. Drawables and
 * strings are looked up by name at runtime, and construction throws IllegalArgumentException as
 * soon as one is missing. Callers set the listeners, content and force mode, then report progress
 * with setProgress on the view's thread or with setProgressAsync from another thread. That call
 * goes through a Handler that holds the view only weakly. Nothing in this class switches which of
 * the two containers is visible.
 */
package com.calvatix.update.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import unnamed.ScreenAdapter;

public class UpdateView extends RelativeLayout {
	public TextView titleView;
	public TextView contentView;
	public Button cancelButton;
	public Button confirmButton;
	public TextView progressText;
	public TextView downloadTitleView;
	public ProgressBar progressBar;
	public RelativeLayout buttonsLayout;
	public RelativeLayout progressLayout;
	/**
	 * Handler created by each constructor; it is bound to the Looper of the thread that builds the
	 * view, so queued progress updates run on that thread.
	 */
	public UpdateHandler mHandler;
	
	/**
	 * Message 'what' code that UpdateHandler recognises; other codes are ignored.
	 */
	private static final int MSG_SET_PROGRESS = 1;
	
	/**
	 * Set through setIsForce. Only the layout change there depends on it; the field itself is just
	 * recorded.
	 */
	public boolean isForce = false;

	/**
	 * All three constructors create the handler before initViews, so setProgressAsync works as
	 * soon as construction returns.
	 */
	public UpdateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mHandler = new UpdateHandler(this);
		initViews(context);
	}

	public UpdateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHandler = new UpdateHandler(this);
		initViews(context);
	}

	public UpdateView(Context context) {
		super(context);
		mHandler = new UpdateHandler(this);
		initViews(context);
	}
	
	/**
	 * Returns 0 for a null context and also when no resource of that name and type exists in the
	 * app package; initViews treats 0 as missing.
	 */
	public static int getResourceId(Context context, String name, String type) {
        if (context == null) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
	
	/**
	 * Child order matters because later views anchor to the fixed ids of earlier ones through
	 * BELOW and RIGHT_OF rules: 1001, 1008, 1002, 1003, 1004, 1005. Reusing one of these ids on
	 * another sibling would break the chain.
	 */
	@SuppressLint("ResourceType") public final void initViews(Context context) {
		int updateDialogBgId =  getResourceId(context, "calvatix_update_dialog_bg", "drawable");
		if (updateDialogBgId == 0)
			throw new IllegalArgumentException("the resource of update dialog background is not found, you need add a resource named calvatix_update_dialog_bg in drawable folder.");
		
		setBackgroundResource(updateDialogBgId);
		ScreenAdapter screenAdapter = ScreenAdapter.getInstance(context);
		//标题
		titleView = new TextView(context);
		titleView.setTextColor(0xccffffff);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenAdapter.scaleTextSize(36));
		int titleStrId = getResourceId(context, "calvatix_update_title_content_string", "string");
		if (titleStrId == 0)
			throw new IllegalArgumentException("the resource of update dialog title is not found, you need add a resource named calvatix_update_title_content_string in strings.xml");
		titleView.setText(context.getString(titleStrId));
		
		// Id 1001 anchors the first divider beneath the title.
		titleView.setId(1001);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlp.addRule(ALIGN_PARENT_TOP);
		rlp.addRule(ALIGN_PARENT_LEFT);
		rlp.leftMargin = screenAdapter.scaleWidth(46);
		rlp.topMargin = screenAdapter.scaleHeight(22);
		addView(titleView, rlp);
		//隔线
		View lineView = new View(context);
		lineView.setBackgroundColor(0x4cffffff);
		// Id 1008 anchors the content text beneath this divider.
		lineView.setId(1008);
		rlp = new LayoutParams(LayoutParams.MATCH_PARENT, screenAdapter.scaleHeight(4));
		rlp.addRule(ALIGN_PARENT_LEFT);
		rlp.addRule(BELOW, 1001);
		rlp.leftMargin = screenAdapter.scaleWidth(2);
		rlp.topMargin = screenAdapter.scaleHeight(18);
		rlp.rightMargin = screenAdapter.scaleWidth(2);
		addView(lineView, rlp);
		
		//内容
		contentView = new TextView(context);
		contentView.setTextColor(0xccffffff);
		contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenAdapter.scaleTextSize(26));
		// Id 1002 anchors the second divider beneath the content.
		contentView.setId(1002);
		rlp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rlp.addRule(ALIGN_PARENT_LEFT);
		rlp.addRule(BELOW, 1008);
		rlp.leftMargin = screenAdapter.scaleWidth(46);
		rlp.topMargin = screenAdapter.scaleHeight(20);
		rlp.rightMargin = screenAdapter.scaleWidth(46);
		addView(contentView, rlp);
		
		//另隔线
		View lineView2 = new View(context);
		lineView2.setBackgroundColor(0x33ffffff);
		// Id 1003 anchors both the button row and the progress area, so those two occupy the same
		// place.
		lineView2.setId(1003);
		rlp = new LayoutParams(screenAdapter.scaleWidth(560), 1);
		rlp.addRule(CENTER_HORIZONTAL);
		rlp.addRule(BELOW, 1002);
		rlp.topMargin = screenAdapter.scaleHeight(22);
		addView(lineView2, rlp);
		
		//按钮容器
		buttonsLayout = new RelativeLayout(context);
		rlp = new RelativeLayout.LayoutParams(
				screenAdapter.scaleWidth(580), screenAdapter.scaleHeight(108));
		rlp.addRule(CENTER_HORIZONTAL);
		rlp.addRule(BELOW, 1003);
		addView(buttonsLayout, rlp);
		
		//进度容器
		progressLayout = new RelativeLayout(context);
		// Starts hidden so only the buttons show at first. It takes the same rules as
		// buttonsLayout, so showing both would overlap them.
		progressLayout.setVisibility(GONE);
		rlp = new RelativeLayout.LayoutParams(screenAdapter.scaleWidth(562), screenAdapter.scaleHeight(108));
		rlp.addRule(CENTER_HORIZONTAL);
		rlp.addRule(BELOW, 1003);
		addView(progressLayout, rlp);
		
		int updateButtonBgId = getResourceId(context, "calvatix_update_button_bg", "drawable");
		if (updateButtonBgId == 0)
			throw new IllegalArgumentException("the resource of update button background is not found, you need add a resource named calvatix_update_button_bg in drawable folder.");
		
		//confirm按钮
		confirmButton = new Button(context);
		confirmButton.setTextColor(0xccffffff);
		confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenAdapter.scaleTextSize(30));
		int textId = getResourceId(context, "calvatix_update_confirm_button_content_string", "string");
		if (textId == 0)
			throw new IllegalArgumentException("the resource of update confirm button content is not found, you need add a resource named calvatix_update_confirm_button_content_string in strings.xml");
		confirmButton.setText(context.getString(textId));
		confirmButton.setBackgroundResource(updateButtonBgId);
		// Id 1004 lets cancelButton sit RIGHT_OF the confirm button. The confirm button gets no
		// position rules here; setIsForce adds them.
		confirmButton.setId(1004);
		rlp = new RelativeLayout.LayoutParams(screenAdapter.scaleWidth(342), screenAdapter.scaleHeight(90));
		buttonsLayout.addView(confirmButton, rlp);
		//cancel按钮
		cancelButton = new Button(context);
		cancelButton.setTextColor(0xccffffff);
		cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenAdapter.scaleTextSize(30));
		textId = getResourceId(context, "calvatix_update_cancel_button_content_string", "string");
		if (textId == 0)
			throw new IllegalArgumentException("the resource of update cancel button content is not found, you need add a resource named calvatix_update_cancel_button_content_string in strings.xml");
		cancelButton.setText(context.getString(textId));
		cancelButton.setBackgroundResource(updateButtonBgId);
		rlp = new LayoutParams(screenAdapter.scaleWidth(222), screenAdapter.scaleHeight(90));
		rlp.addRule(RIGHT_OF, 1004);
		rlp.addRule(CENTER_VERTICAL);
		rlp.leftMargin = screenAdapter.scaleWidth(16);
		buttonsLayout.addView(cancelButton, rlp);
		
		//升级TIP
		downloadTitleView = new TextView(context);
		downloadTitleView.setTextColor(0xccffffff);
		downloadTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenAdapter.scaleTextSize(24));
		textId = getResourceId(context, "calvatix_update_download_content_string", "string");
		if (textId == 0)
			throw new IllegalArgumentException("the resource of update download title is not found, you need add a resource named calvatix_update_download_content_string in strings.xml");
		downloadTitleView.setText(context.getString(textId));
		// Id 1005 places the progress bar beneath this label.
		downloadTitleView.setId(1005);
		rlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlp.addRule(ALIGN_PARENT_LEFT);
		rlp.addRule(ALIGN_PARENT_TOP);
		rlp.topMargin = screenAdapter.scaleHeight(20);
		progressLayout.addView(downloadTitleView, rlp);
		//百分比
		progressText = new TextView(context);
		progressText.setTextColor(0xb2ffffff);
		progressText.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenAdapter.scaleTextSize(22));
		progressText.setText("0%");
		rlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlp.addRule(ALIGN_PARENT_RIGHT);
		rlp.addRule(ALIGN_PARENT_TOP);
		rlp.topMargin = screenAdapter.scaleHeight(20);
		progressLayout.addView(progressText, rlp);
		//progress条
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		int progressBgId = getResourceId(context, "calvatix_update_progress_bg", "drawable");
		if (progressBgId == 0)
			throw new IllegalArgumentException("the resource of update progress background is not found, you need add a resource named calvatix_update_progress_bg in drawable folder.");
		Drawable drawable = getResources().getDrawable(progressBgId);
		// Bitmap layers are scaled to the bar's own scaled size, 562 by 22 before scaling, so the
		// image fills the bar exactly.
		progressBar.setProgressDrawable(roundDrawable(drawable,false, new Rect(0,0,screenAdapter.scaleWidth(562),screenAdapter.scaleHeight(22))));
		// A maximum of 100 matches the 0 to 100 clamp in setProgress, so the value is read
		// directly as a percentage.
		progressBar.setMax(100);
		progressBar.setProgress(0);
		rlp = new LayoutParams(screenAdapter.scaleWidth(562), screenAdapter.scaleHeight(22));
		rlp.addRule(CENTER_HORIZONTAL);
		rlp.addRule(BELOW, 1005);
		rlp.topMargin = screenAdapter.scaleHeight(8);
		progressLayout.addView(progressBar, rlp);
	}
	
	/**
     * 设置进度条 drawable四角圆角
     *
     * @param original  原始 drawable
     * @param clip      是否需要剪切
     * @param bounds    缩放到的尺寸
     * @return drawable
     */
    public static Drawable roundDrawable(Drawable original, boolean clip, Rect bounds) {
        // Layer lists are rebuilt layer by layer through recursion. Only layers with the progress
        // or secondaryProgress id get clip set to true, so the background layer is rounded but
        // never clipped.
        if (original instanceof LayerDrawable) {
            LayerDrawable ld = (LayerDrawable) original;
            int count = ld.getNumberOfLayers();
            Drawable[] ds = new Drawable[count];
            for (int i = 0; i < count; i++) {
                int id = ld.getId(i);
                ds[i] = roundDrawable(ld.getDrawable(i), id == android.R.id.progress || id == android.R.id.secondaryProgress, bounds);
            }

            // Ids are copied onto the new layer list because ProgressBar finds its progress layers
            // by id; without them the fill would not track the progress.
            LayerDrawable ld2 = new LayerDrawable(ds);
            for (int i = 0; i < count; i++) {
                ld2.setId(i, ld.getId(i));
            }
            return ld2;
        }
        // Scale factors map the bitmap onto bounds. For example, a 281x11 bitmap with bounds of
        // 562x22 gives 2.0 on both axes.
        if (original instanceof BitmapDrawable) {
            Bitmap originalBitmap = ((BitmapDrawable) original).getBitmap();
            float scaleWidth = ((float) bounds.width()) / originalBitmap.getWidth();
            float scaleHeight = ((float) bounds.height()) / originalBitmap.getHeight();
            // 产生reSize后的Bitmap对象
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            // If scaling fails, the exception or error is only printed and the unscaled bitmap is
            // used for the shader.
            try {
                originalBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);
            } catch (Exception ex) {
                ex.printStackTrace();
            } catch (Error err){
                err.printStackTrace();
            }

            // All four corners use a radius of 5 px, which is not scaled by ScreenAdapter.
            float[] outerR = new float[]{5, 5, 5, 5, 5, 5, 5, 5};
            RoundRectShape roundRectShape = new RoundRectShape(outerR, null, null);
            ShapeDrawable sdw = new ShapeDrawable(roundRectShape);
            Drawable d = sdw;
            // The bitmap repeats across the width and clamps its edge pixels vertically, filling
            // the rounded shape.
            BitmapShader bitmapShader = new BitmapShader(originalBitmap, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
            sdw.getPaint().setShader(bitmapShader);
            // A horizontal ClipDrawable with left gravity shows a share of the shape from the
            // left, set by its level from 0 to 10000; ProgressBar sets that level from the
            // progress.
            if (clip) {
                d = new ClipDrawable(sdw, Gravity.LEFT, ClipDrawable.HORIZONTAL);
            }
            return d;
        }
        // Drawables of any other type are returned unchanged and get no rounding or scaling.
        return original;
    }
	
	public void setContent(String content) {
		contentView.setText(content);
	}
	
	/**
	 * Force mode hides cancel and centres confirm in the button row; otherwise confirm sits at the
	 * left, vertically centred. The rules are added to the existing params, so they apply on the
	 * next layout pass.
	 */
	public void setIsForce(boolean isForce) {
		this.isForce = isForce;
		if (isForce) {
			cancelButton.setVisibility(GONE);
			RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)confirmButton.getLayoutParams();
			rlp.addRule(CENTER_IN_PARENT);
		}
		else {
			RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)confirmButton.getLayoutParams();
			rlp.addRule(ALIGN_PARENT_LEFT);
			rlp.addRule(CENTER_VERTICAL);
		}
	}
	
	public void setOnCancelBtnListener(OnClickListener listener) {
		cancelButton.setOnClickListener(listener);
	}

	public void setOnConfirmBtnListener(OnClickListener listener) {
		confirmButton.setOnClickListener(listener);
	}
	
	/**
	 * 同步的进度
	 */
	public void setProgress(int progress) {
		// Input is clamped to the range 0 to 100, so 130 shows "100%" and -5 shows "0%". This
		// touches views, so it has to run on the UI thread.
		if (progress < 0)
			progress = 0;
		if (progress > 100)
			progress = 100;
		if (progressText != null)
			progressText.setText(progress+"%");
		if (progressBar != null)
			progressBar.setProgress(progress);
	}
	
	/**
	 * 异步的进度
	 */
	public void setProgressAsync(int progress) {
		// The value travels in arg1. It is clamped only later, when setProgress runs on the
		// handler's thread.
		if (mHandler != null)
			mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_PROGRESS, progress, 0));
	}
	
	/**
	 * The class is static and holds only a weak reference, so a message waiting in the queue does
	 * not keep a discarded view alive.
	 */
	public static class UpdateHandler extends Handler {
		public final WeakReference<UpdateView> viewRef;

        public UpdateHandler(UpdateView view) {
            this.viewRef = new WeakReference<UpdateView>(view);
        }
		
		@Override
		public void handleMessage(Message msg) {
			// Once the view has been collected, pending progress messages are dropped.
			UpdateView view = viewRef.get();
			if (view == null)
				return;
			if (msg.what == MSG_SET_PROGRESS) {
				view.setProgress(msg.arg1);
			}
		}
	}
}
