/*
 * Shows the message as a short toast when run; the toast is posted to the main thread, so any
 * thread may run it.
 */
package unnamed;

import android.content.Context;

public class ToastRunnable implements Runnable {
    public final Context context;
    public final String message;

    public ToastRunnable(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    @Override
    public void run() {
        ResourceUtil.showToast(context, message);
    }
}
