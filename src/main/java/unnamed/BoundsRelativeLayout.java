/*
 * Keeps track of which FocusRectProvider holds focus and paints that provider's frame drawable
 * over the children, at the rectangle last passed to layout.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Draws the focused provider's frame drawable at the rectangle it reports, over the children.
 */
public class BoundsRelativeLayout extends RelativeLayout implements BoundsLayout {
    public FocusRectProvider focused;
    public Drawable frame;
    public Rect bounds;

    public BoundsRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    @Override
    public Rect getBounds() {
        return bounds;
    }

    @Override
    public void layout(boolean gainFocus, FocusRectProvider provider, Rect rect) {
        if (gainFocus) {
            focused = provider;
            frame = provider.getFocusDrawable();
            // The rectangle is copied, so later changes by the caller don't move the frame; a null
            // rectangle draws nothing.
            bounds = rect == null ? null : new Rect(rect);
        } else if (provider == focused) {
            focused = null;
            frame = null;
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so that the frame lies on top of them.
        super.dispatchDraw(canvas);
        if (frame != null && bounds != null) {
            frame.setBounds(bounds);
            frame.draw(canvas);
        }
    }
}
