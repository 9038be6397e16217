/*
 * Handler bound to the constructing thread's looper that ignores its owner argument and every
 * message.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

public final class IdleMessageHandler extends Handler {
    public IdleMessageHandler(IdleHandlerOwner owner) {
        super();
    }

    public final void handleMessage(Message message) {
    }
}
