/*
 * Loads a compound button's drawable, tint list and tint mode from XML attributes and applies them
 * to the button. On Lollipop and later it uses the platform setters. Below that it uses
 * ButtonTintCompat, and only when the button implements it. applyButtonTint separately reapplies
 * the stored tint fields to a mutated copy of the current button drawable. addButtonWidth corrects
 * a measured width on old platforms.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.appcompat.R;

public class CompoundButtonTintHelper {
    public final CompoundButton button;
    public boolean checked;
    public ColorStateList buttonTintList = null;
    public PorterDuff.Mode buttonTintMode = null;
    /**
     * applyButtonTint acts only when at least one of these two flags is true; otherwise the
     * button's drawable is left exactly as it is.
     */
    public boolean hasButtonTint = false;
    public boolean hasButtonTintMode = false;

    public CompoundButtonTintHelper(CompoundButton buttonDrawableView) {
        this.button = buttonDrawableView;
    }

    public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        // Attributes are resolved against defStyleAttr with no default style resource (0). The
        // finally block recycles the array even if a setter throws.
        TypedArray attributeArray = this.button.getContext().obtainStyledAttributes(attrs, R.styleable.CompoundButton, defStyleAttr, 0);
        try {
            int buttonResourceId;
            // A resource id of 0 means no resource, so an attribute that is present but resolves
            // to 0 keeps the button's current drawable.
            if (attributeArray.hasValue(R.styleable.CompoundButton_android_button) && (buttonResourceId = attributeArray.getResourceId(R.styleable.CompoundButton_android_button, 0)) != 0) {
                this.button.setButtonDrawable(DrawableLoader.getDrawable(this.button.getContext(), buttonResourceId));
            }

            if (attributeArray.hasValue(R.styleable.CompoundButton_buttonTint)) {
                CompoundButton button = this.button;
                ColorStateList tintList = attributeArray.getColorStateList(R.styleable.CompoundButton_buttonTint);
                // Below Lollipop, a button that does not implement ButtonTintCompat silently
                // ignores the tint attribute.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    button.setButtonTintList(tintList);
                } else if (button instanceof ButtonTintCompat) {
                    ((ButtonTintCompat) button).setSupportButtonTintList(tintList);
                }
            }

            if (attributeArray.hasValue(R.styleable.CompoundButton_buttonTintMode)) {
                CompoundButton button = this.button;
                int buttonTintModeInt = attributeArray.getInt(R.styleable.CompoundButton_buttonTintMode, -1);
                // The raw enum int is mapped to a PorterDuff mode, with null passed as the
                // fallback.
                PorterDuff.Mode buttonTintMode = DrawableUtils.parseTintMode(buttonTintModeInt, null);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    button.setButtonTintMode(buttonTintMode);
                } else if (button instanceof ButtonTintCompat) {
                    ((ButtonTintCompat) button).setSupportButtonTintMode(buttonTintMode);
                }
            }
        } finally {
            attributeArray.recycle();
        }

    }

    public void applyButtonTint() {
        Drawable buttonDrawable = ResourceUtil.getButtonDrawable(this.button);
        if (buttonDrawable != null && (this.hasButtonTint || this.hasButtonTintMode)) {
            // mutate() gives this drawable its own state, so the tint does not spread to other
            // drawables sharing the same constant state.
            buttonDrawable = ResourceUtil.wrapDrawable(buttonDrawable).mutate();
            if (this.hasButtonTint) {
                ResourceUtil.setTintList(buttonDrawable, this.buttonTintList);
            }

            if (this.hasButtonTintMode) {
                ResourceUtil.setTintMode(buttonDrawable, this.buttonTintMode);
            }

            // The new drawable does not yet know the button's current state, so the state is
            // copied to keep the checked or pressed look correct.
            if (buttonDrawable.isStateful()) {
                buttonDrawable.setState(this.button.getDrawableState());
            }

            this.button.setButtonDrawable(buttonDrawable);
        }

    }

    public int addButtonWidth(int width) {
        // Only below API 17 is the drawable's intrinsic width added. For example, 100 plus a 32px
        // drawable gives 132. On newer releases the width is returned unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Drawable drawable = ResourceUtil.getButtonDrawable(this.button);
            if (drawable != null) {
                width += drawable.getIntrinsicWidth();
            }
        }

        return width;
    }
}
