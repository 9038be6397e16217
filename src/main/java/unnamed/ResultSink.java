package unnamed;

import android.os.Handler;

/**
 * Receives the outcome of a request, with the Handler the result was meant for.
 */
public interface ResultSink {
    void onSuccess(Object value, Handler handler);

    /**
     * A failure carries only an int code, with no value or exception.
     */
    void onFailure(int code, Handler handler);
}
