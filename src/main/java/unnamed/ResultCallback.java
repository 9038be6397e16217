/*
 * Generic one-method callback that receives a single notification object of type T.
 */
package unnamed;

public interface ResultCallback<T> {
    void onResult(T notifyObj);
}
