package unnamed;

import android.graphics.drawable.Drawable;

/**
 * A drawable that draws another one, which can be swapped.
 */
public interface WrapperDrawable {
    /**
     * After setWrappedDrawable, this returns the new drawable.
     */
    Drawable getWrappedDrawable();

    void setWrappedDrawable(Drawable drawable);
}
