/*
 * Wraps text in a new StringBuilder; a null text throws NullPointerException.
 */
package unnamed;

public class TextUtils2 {
    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }
}
