package unnamed;

import android.view.KeyEvent;

/**
 * Takes a key that a view has no use for itself, such as DOWN on the last row of SFGridView.
 */
public interface KeyHandler {
    /**
     * Returns true when the key was handled.
     */
    boolean handleKey(int keyCode, KeyEvent event);
}
