/*
 * Reads a ProgressBar's indeterminate and progress drawables from its styled attributes and
 * rebuilds any bitmap content as rounded shapes filled with a repeating bitmap shader. tileify
 * walks wrapper and layer drawables recursively, and only bitmap leaves are replaced. Leaves under
 * the progress or secondaryProgress layer ids, and every indeterminate animation frame, are
 * wrapped in a left-anchored horizontal ClipDrawable, so the drawable's level controls how much
 * shows.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Shader;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ProgressBar;

public class ProgressBarTinter {
    public final ProgressBar progressBar;

    /**
     * Holds the first bitmap that tileify meets and is never replaced after that.
     */
    public Bitmap cachedBitmap;
    public static final int[] ATTRS = new int[]{
            android.R.attr.indeterminateDrawable,
            android.R.attr.progressDrawable
    };

    public ProgressBarTinter(ProgressBar view) {
        progressBar = view;
    }

    public void init(AttributeSet attrs, int defStyleAttr) {
        StyledAttributes a =
                StyledAttributes.obtain(progressBar.getContext(),
                        attrs, ATTRS, defStyleAttr, 0);

        // Indexes 0 and 1 follow the order of the ATTRS array.
        Drawable indeterminateDrawable = a.getDrawable(0);
        if (indeterminateDrawable != null) {
            if (indeterminateDrawable instanceof AnimationDrawable) {
                AnimationDrawable background = (AnimationDrawable) indeterminateDrawable;
                final int N = background.getNumberOfFrames();

                AnimationDrawable newBg = new AnimationDrawable();
                newBg.setOneShot(background.isOneShot());

                // Each frame is tileified with clipping and set to level 10000, the full level, so
                // the clipped frame shows whole. Frame durations and the one-shot flag are copied
                // from the original.
                for (int i = 0; i < N; i++) {
                    Drawable frame =
                            tileify(background.getFrame(i), true);
                    frame.setLevel(10000);
                    newBg.addFrame(frame, background.getDuration(i));
                }

                newBg.setLevel(10000);
                indeterminateDrawable = newBg;
            }
            progressBar.setIndeterminateDrawable(indeterminateDrawable);
        }

        Drawable progressDrawable = a.getDrawable(1);
        if (progressDrawable != null) {
            progressBar.setProgressDrawable(
                    tileify(progressDrawable, false));
        }

        // The attributes are recycled only after both drawables have been read; a must not be used
        // after this.
        a.wrapped.recycle();
    }

    public final Drawable tileify(Drawable drawable, boolean clip) {
        // A wrapper is changed in place and returned as-is, with only its inner drawable replaced.
        if (drawable instanceof WrapperDrawable) {

            final WrapperDrawable wrappedDrawable = (WrapperDrawable) drawable;

            final Drawable inner = wrappedDrawable.getWrappedDrawable();
            if (inner != null) {
                wrappedDrawable.setWrappedDrawable(tileify(inner, clip));
            }

        } else if (drawable instanceof LayerDrawable) {
            final LayerDrawable background = (LayerDrawable) drawable;
            final int N = background.getNumberOfLayers();

            Drawable[] outDrawables = new Drawable[N];

            for (int i = 0; i < N; i++) {
                // Clipping is chosen per layer by id; other layers, such as the background, are
                // tiled but not clipped.
                int id = background.getId(i);
                outDrawables[i] = tileify(background.getDrawable(i),
                        (id == android.R.id.progress
                                || id == android.R.id.secondaryProgress));
            }

            LayerDrawable newBg = new LayerDrawable(outDrawables);

            for (int i = 0; i < N; i++) {
                // The rebuilt LayerDrawable gets the original ids so the ProgressBar can still
                // find its progress layers by id.
                newBg.setId(i, background.getId(i));
            }

            drawable = newBg;

        } else if (drawable instanceof BitmapDrawable) {
            final BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;

            final Bitmap tileBitmap = bitmapDrawable.getBitmap();
            if (cachedBitmap == null) {
                cachedBitmap = tileBitmap;
            }

            // 用圆角形状平铺位图，进度层再按水平方向裁剪
            drawable = new ShapeDrawable(new RoundRectShape(
                    new float[]{5, 5, 5, 5, 5, 5, 5, 5}, null, null));
            ((ShapeDrawable) drawable).getPaint().setShader(
                    new BitmapShader(tileBitmap, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP));
            ((ShapeDrawable) drawable).getPaint().setColorFilter(
                    bitmapDrawable.getPaint().getColorFilter());

            // The shader repeats the bitmap horizontally and clamps it vertically, with radius 5
            // on all eight corner values, and keeps the original paint's color filter. Clipping
            // from the left lets the bar's level reveal the tiled shape.
            if (clip) {
                drawable = new ClipDrawable(drawable, Gravity.LEFT,
                        ClipDrawable.HORIZONTAL);
            }
        }
        return drawable;
    }
}
