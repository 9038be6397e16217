package unnamed;

import android.graphics.Rect;

/**
 * The layout that draws the focus frame of the focused FocusRectProvider among its children.
 */
public interface BoundsLayout {
    Rect getBounds();

    /**
     * Called on each focus change of provider; rect is where its frame is drawn.
     */
    void layout(boolean focused, FocusRectProvider provider, Rect rect);
}
