package unnamed;

import android.view.View;

import java.util.ArrayList;

/**
 * Fills the view lists for a transition. The caller's lists are changed in place, not copied.
 */
public final class TransitionCompleteRunnable implements Runnable {
    public final Object sharedElement;
    public final FragmentTransitionImpl transitionManager;
    public final View targetView;
    public final TransitionInfo transitionInfo;
    public final ArrayList sharedViews;
    public final ArrayList transitioningViews;
    public final ArrayList hiddenViews;
    public final Object transition;

    public TransitionCompleteRunnable(Object sharedElement, FragmentTransitionImpl transitionManager, View targetView, TransitionInfo transitionInfo, ArrayList sharedViews, ArrayList transitioningViews, ArrayList hiddenViews, Object transition) {
        super();
        this.sharedElement = sharedElement;
        this.transitionManager = transitionManager;
        this.targetView = targetView;
        this.transitionInfo = transitionInfo;
        this.sharedViews = sharedViews;
        this.transitioningViews = transitioningViews;
        this.hiddenViews = hiddenViews;
        this.transition = transition;
    }

    public void run() {
        // The target view stops being a direct target of the shared element. The entering and
        // exiting views worked out from the shared views are appended to transitioningViews.
        if (this.sharedElement != null) {
            this.transitionManager.removeTarget(this.sharedElement, this.targetView);
            ArrayList<View> views = TransitionHelper.configureEnteringExitingViews(this.transitionManager, this.sharedElement, this.transitionInfo, this.sharedViews, this.targetView);
            this.transitioningViews.addAll(views);
        }

        if (this.hiddenViews != null) {
            // The hidden views are swapped for the target view in the transition's targets, but
            // only when a transition exists.
            if (this.transition != null) {
                ArrayList<View> replacementViews = new ArrayList<>();
                replacementViews.add(this.targetView);
                this.transitionManager.replaceTargets(this.transition, this.hiddenViews, replacementViews);
            }

            // Afterwards hiddenViews holds exactly one entry, the target view, whether or not a
            // transition was given.
            this.hiddenViews.clear();
            this.hiddenViews.add(this.targetView);
        }

    }
}
