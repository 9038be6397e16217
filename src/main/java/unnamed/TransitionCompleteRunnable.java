package unnamed;

import android.view.View;

import java.util.ArrayList;

/**
 * Fills the view lists for a transition. The caller's lists are changed in place, not copied.
 */
public final class TransitionCompleteRunnable implements Runnable {
    public final Object enterTransition;
    public final FragmentTransitionImpl transitionManager;
    public final View targetView;
    public final TransitionInfo transitionInfo;
    public final ArrayList sharedViews;
    public final ArrayList transitioningViews;
    public final ArrayList hiddenViews;
    public final Object exitTransition;

    public TransitionCompleteRunnable(Object enterTransition, FragmentTransitionImpl transitionManager, View targetView, TransitionInfo transitionInfo, ArrayList sharedViews, ArrayList transitioningViews, ArrayList hiddenViews, Object exitTransition) {
        super();
        this.enterTransition = enterTransition;
        this.transitionManager = transitionManager;
        this.targetView = targetView;
        this.transitionInfo = transitionInfo;
        this.sharedViews = sharedViews;
        this.transitioningViews = transitioningViews;
        this.hiddenViews = hiddenViews;
        this.exitTransition = exitTransition;
    }

    public void run() {
        // The target view stops being a direct target of the enter transition. The entering and
        // exiting views worked out from the shared views are appended to transitioningViews.
        if (this.enterTransition != null) {
            this.transitionManager.removeTarget(this.enterTransition, this.targetView);
            ArrayList<View> views = TransitionHelper.configureEnteringExitingViews(this.transitionManager, this.enterTransition, this.transitionInfo, this.sharedViews, this.targetView);
            this.transitioningViews.addAll(views);
        }

        if (this.hiddenViews != null) {
            // The hidden views are swapped for the target view in the exit transition's targets,
            // but only when an exit transition exists.
            if (this.exitTransition != null) {
                ArrayList<View> replacementViews = new ArrayList<>();
                replacementViews.add(this.targetView);
                this.transitionManager.replaceTargets(this.exitTransition, this.hiddenViews, replacementViews);
            }

            // Afterwards hiddenViews holds exactly one entry, the target view, whether or not an
            // exit transition was given.
            this.hiddenViews.clear();
            this.hiddenViews.add(this.targetView);
        }

    }
}
