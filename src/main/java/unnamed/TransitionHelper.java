package unnamed;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class TransitionHelper {
    /**
     * The visible views under view that move in the transition, without the shared ones.
     */
    public static ArrayList<View> configureEnteringExitingViews(FragmentTransitionImpl impl, Object transition, TransitionInfo info, ArrayList sharedViews, View view) {
        ArrayList<View> views = new ArrayList<>();
        captureTransitioningViews(views, view);
        if (sharedViews != null) {
            // removeAll compares with equals, so every listed shared view is dropped; a null list
            // keeps them all.
            views.removeAll(sharedViews);
        }
        return views;
    }

    /**
     * A transition group moves as one view; other groups are searched for their visible children.
     */
    public static void captureTransitioningViews(ArrayList<View> views, View view) {
        // A view that isn't visible hides its whole subtree, so none of it is captured.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A plain view or a transition group is added whole; any other group only passes the
        // search down to its children.
        if (view instanceof ViewGroup && !((ViewGroup) view).isTransitionGroup()) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                captureTransitioningViews(views, group.getChildAt(i));
            }
        } else {
            views.add(view);
        }
    }
}
