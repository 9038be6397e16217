package unnamed;

import android.app.Dialog;
import android.content.Context;

/**
 * The dialog shown while the screen waits for work to end.
 */
public class LoadingDialog extends Dialog {
    /**
     * Built with the context's default dialog theme; no content is set here.
     */
    public LoadingDialog(Context context) {
        super(context);
    }
}
