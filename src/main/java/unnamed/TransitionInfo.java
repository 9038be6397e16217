package unnamed;

/**
 * The transition whose view lists a TransitionCompleteRunnable fills; TransitionHelper gathers the
 * views from the view it is given, not from here.
 */
public class TransitionInfo {
}
