/*
 * Turns a dispatcher result into a ResultSink call, always passing along the stored handler. A
 * null result becomes failure code 1. Status 0 becomes success with the wrapped value. Any other
 * status becomes a failure carrying that status.
 */
package unnamed;

import android.os.Handler;

public final class CallbackResultHandler implements ResultDispatcher.ResultListener {
    public final ResultSink callback;
    public final Handler handler;

    public CallbackResultHandler(ResultSink callback, Handler handler) {
        this.callback = callback;
        this.handler = handler;
    }

    @Override
    public void onResult(Object result) {
        // Throws ClassCastException if the dispatcher delivers anything but a WrappedResult.
        ResultWrapper.WrappedResult wrappedResult = (ResultWrapper.WrappedResult)result;
        if (wrappedResult == null) {
            this.callback.onFailure(1, this.handler);
        } else if (wrappedResult.status == 0) {
            this.callback.onSuccess(wrappedResult.value, this.handler);
        } else {
            this.callback.onFailure(wrappedResult.status, this.handler);
        }

    }
}
