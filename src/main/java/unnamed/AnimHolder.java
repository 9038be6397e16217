package unnamed;

import android.graphics.Rect;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * State of one focus frame move: the frame goes from startRect to endRect (dLeft..dBottom apart)
 * over duration ms from startTime, eased by interpolator; currentRect is where it is now.
 */
public class AnimHolder {
    public Rect currentRect = new Rect();
    public Rect startRect = new Rect();
    public Rect endRect = new Rect();
    public int dLeft;
    public int dTop;
    public int dRight;
    public int dBottom;
    public int duration;
    public long startTime;
    // Nothing is moving until a move is set up.
    public boolean finished = true;
    /**
     * Decelerating: the frame moves fastest at the start and slows as it reaches endRect.
     */
    public Interpolator interpolator = new DecelerateInterpolator();
}
