package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

/**
 * A compound button that takes a button tint below API 21, where the platform has no setter.
 */
public interface ButtonTintCompat {
    void setSupportButtonTintList(ColorStateList tint);

    void setSupportButtonTintMode(PorterDuff.Mode tintMode);
}
