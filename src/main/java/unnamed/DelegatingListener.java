/*
 * Keeps an AnimHolder delegate for a CompatCallbackHolder callback and declares no methods.
 */
package unnamed;

public class DelegatingListener implements CompatCallbackHolder.Callback {
    public final AnimHolder delegate;

    public DelegatingListener(AnimHolder delegate) {
        this.delegate = delegate;
    }
}
