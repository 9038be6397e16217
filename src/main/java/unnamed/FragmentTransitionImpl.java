package unnamed;

import android.view.View;

import java.util.ArrayList;

/**
 * The caller's access to its transition objects: which views a transition targets.
 */
public interface FragmentTransitionImpl {
    void removeTarget(Object transition, View view);

    void replaceTargets(Object transition, ArrayList<View> oldTargets, ArrayList<View> newTargets);
}
