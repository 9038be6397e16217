package unnamed;

/**
 * The design size that layouts are written for.
 */
public class ScaleFactory {
    public final int width;
    public final int height;

    public ScaleFactory(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Builds a new instance on each call; both sizes are kept as given.
     */
    public static ScaleFactory create(int width, int height) {
        return new ScaleFactory(width, height);
    }
}
