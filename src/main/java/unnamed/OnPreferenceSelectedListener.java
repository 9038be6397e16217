package unnamed;

/**
 * Listener type that ButtonPreference.setOnPreferenceSelectedListener accepts; ButtonPreference
 * keeps none and calls none, so it declares nothing.
 */
public interface OnPreferenceSelectedListener {
}
