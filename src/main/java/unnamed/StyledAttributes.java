package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * Styled attribute values read through the wrapped TypedArray; the caller recycles wrapped.
 */
public class StyledAttributes {
    public final TypedArray wrapped;

    public StyledAttributes(TypedArray wrapped) {
        this.wrapped = wrapped;
    }

    public static StyledAttributes obtain(Context context, AttributeSet set, int[] attrs, int defStyleAttr, int defStyleRes) {
        // Attributes in set win over defStyleAttr's style; defStyleRes is used only when
        // defStyleAttr is 0 or not found in the theme.
        return new StyledAttributes(context.obtainStyledAttributes(set, attrs, defStyleAttr, defStyleRes));
    }

    /**
     * Null when the attribute is absent.
     */
    public Drawable getDrawable(int index) {
        return wrapped.getDrawable(index);
    }
}
