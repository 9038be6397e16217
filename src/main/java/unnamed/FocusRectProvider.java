package unnamed;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A view that shows a focus frame: its rectangle and the drawable that frames it. getBounds and
 * getFocusRect are one rectangle under two names; notifyFocusChanged, setFocused and
 * onSelectionChanged are one notification under three names.
 */
public interface FocusRectProvider {
    /**
     * getBounds and getFocusRect call each other, so an implementer must override one of them, or
     * either call recurses until the stack overflows.
     */
    default Rect getBounds() {
        return getFocusRect();
    }

    default Rect getFocusRect() {
        return getBounds();
    }

    Drawable getFocusDrawable();

    default void notifyFocusChanged(boolean focused, int offsetX, int offsetY) {
        setFocused(focused, offsetX, offsetY);
    }

    default void setFocused(boolean focused, int offsetX, int offsetY) {
        onSelectionChanged(focused, offsetX, offsetY);
    }

    /**
     * The end of the chain: overriding any one of the three catches the notification, as long as
     * the methods before it keep their defaults.
     */
    default void onSelectionChanged(boolean focused, int offsetX, int offsetY) {
    }
}
