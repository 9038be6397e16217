package unnamed;

public class IndexUtil {
    public static int[] indexCache;

    /**
     * Maps a one-based index to zero-based, so 5 becomes 4. Zero throws NullPointerException.
     */
    public static int toZeroBased(int index) {
        if (index == 0) {
            // zero is not a valid value
            throw null;
        } else {
            return index - 1;
        }
    }
}
