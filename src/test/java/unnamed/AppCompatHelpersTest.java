/*
 * Runs small UI helpers under Robolectric and checks what they change on real framework views. The
 * helpers are a menu presenter's sub-menu callback, a toolbar navigation click listener and the
 * task that shows an action-mode popup and fades its view in. It also covers a runnable that sorts
 * a root's children into view lists, and two helpers that read button and progress drawables and
 * tints from attribute sets. Each test builds views from the application context, drives one
 * helper directly, then asserts on the views or lists afterwards. Several cases also pass null or
 * empty input and expect the existing state to stay as it was.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Menu presenter and toolbar, action-mode popup, transition lists, tints. */
@RunWith(RobolectricTestRunner.class)
public class AppCompatHelpersTest {
    /**
     * The Robolectric application is enough to build plain views; only the popup test builds an
     * activity, because it needs a real window.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void menuPresenterAsksItsCallbackOnSubMenu() {
        // An anonymous subclass with zero for both ids; with no callback set, onSubMenuSelected is
        // expected to answer false rather than throw.
        BaseMenuPresenter presenter = new BaseMenuPresenter(context, 0, 0) { };
        assertFalse(presenter.onSubMenuSelected(new SubMenuBuilder()));
        SubMenuBuilder sub = new SubMenuBuilder();
        // The callback answers true only for this exact instance, so a true result proves the
        // presenter hands the selected sub-menu through and returns the callback's answer.
        presenter.setCallback(subMenu -> subMenu == sub);
        assertTrue(presenter.onSubMenuSelected(sub));
    }

    @Test
    public void toolbarNavigationClickCollapsesTheExpandedItem() {
        Toolbar toolbar = new Toolbar();
        ToolbarNavigationClickListener listener = new ToolbarNavigationClickListener(toolbar);
        // The first click has no expanded-menu presenter and the second has a presenter with no
        // expanded item; both must simply return, as nothing is asserted between them.
        listener.onClick(null);
        toolbar.mExpandedMenuPresenter = new Toolbar.ExpandedActionViewMenuPresenter();
        listener.onClick(null);

        // The search view is expanded and holds a query, so collapsing has three visible effects
        // to check: hidden, iconified and an empty query.
        SearchView search = new SearchView(context);
        search.onActionViewExpanded();
        search.setQuery("player", false);
        MenuItemImpl item = new MenuItemImpl();
        item.actionView = search;
        toolbar.mExpandedMenuPresenter.mCurrentExpandedItem = item;
        listener.onClick(search);
        assertEquals(View.GONE, search.getVisibility());
        assertTrue(search.isIconified());
        assertEquals("", search.getQuery().toString());
    }

    /**
     * Builds a delegate whose 400 by 60 popup wraps an invisible text view, runs the show task
     * synchronously and requires the popup to be showing; the subDecor argument decides whether a
     * fade is queued.
     */
    private static ActionModeDelegate showActionMode(View subDecor) {
        ActionModeDelegate delegate = new ActionModeDelegate();
        delegate.subDecor = subDecor;
        delegate.actionModeView = new TextView(RuntimeEnvironment.getApplication());
        // Starting INVISIBLE lets the callers see the task switch the view to VISIBLE.
        delegate.actionModeView.setVisibility(View.INVISIBLE);
        delegate.actionModePopup = new PopupWindow(delegate.actionModeView, 400, 60);
        new PopupShowTask(delegate).run();
        assertTrue(delegate.actionModePopup.isShowing());
        return delegate;
    }

    @Test
    public void popupShowTaskFadesTheViewInOnceContentIsLaidOut() {
        // A set-up activity supplies a real decor view for the popup to show against.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActionModeDelegate delegate = showActionMode(activity.getWindow().getDecorView());
        // Right after the show task, alpha is 0 and the animator is held, so the fade starts from
        // fully transparent.
        assertEquals(0f, delegate.actionModeView.getAlpha(), 0f);
        assertNotNull(delegate.fadeAnim);
        // One second of looper time lets the fade finish; its end must leave alpha at 1, the view
        // visible and fadeAnim cleared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1f, delegate.actionModeView.getAlpha(), 0f);
        assertEquals(View.VISIBLE, delegate.actionModeView.getVisibility());
        assertNull(delegate.fadeAnim);

        // With no decor view nothing is animated: the view is opaque and visible at once and
        // fadeAnim stays null.
        delegate = showActionMode(null);
        assertEquals(1f, delegate.actionModeView.getAlpha(), 0f);
        assertEquals(View.VISIBLE, delegate.actionModeView.getVisibility());
        assertNull(delegate.fadeAnim);
    }

    @Test
    public void transitionRunnableFillsTheViewLists() {
        List<String> calls = new ArrayList<>();
        // The fake records only the two calls the runnable makes, with the transition object and
        // the list sizes, so both order and arguments can be compared as strings.
        FragmentTransitionImpl impl = new FragmentTransitionImpl() {
            @Override
            public void removeTarget(Object transition, View view) {
                calls.add("remove " + transition);
            }

            @Override
            public void replaceTargets(Object transition, ArrayList<View> oldTargets, ArrayList<View> newTargets) {
                calls.add("replace " + transition + " " + oldTargets.size() + " by " + newTargets.size());
            }
        };
        FrameLayout root = new FrameLayout(context);
        // Three children: one plain, one that also sits in the shared-element list, and one set to
        // GONE.
        View moving = new View(context), shared = new View(context), hidden = new View(context);
        hidden.setVisibility(View.GONE);
        root.addView(moving);
        root.addView(shared);
        root.addView(hidden);
        ArrayList<View> transitioning = new ArrayList<>();
        // hiddenViews starts with two entries; the runnable replaces its contents, as the
        // assertions below show.
        ArrayList<View> hiddenViews = new ArrayList<>(Arrays.asList(hidden, shared));
        // Traced: moving is the one child that is neither GONE nor shared, and transitioning ends
        // as [moving]. hiddenViews ends as [root]. The enter transition has a target removed, and
        // the exit transition's targets go from a two-view list to a one-view list.
        new TransitionCompleteRunnable("enter", impl, root, new TransitionInfo(),
                new ArrayList<>(Arrays.asList(shared)), transitioning, hiddenViews, "exit").run();
        assertEquals(Arrays.asList(moving), transitioning);
        assertEquals(Arrays.asList(root), hiddenViews);
        assertEquals(Arrays.asList("remove enter", "replace exit 2 by 1"), calls);

        // With every optional argument null the runnable must do nothing: no further fake calls,
        // and transitioning keeps its single entry.
        new TransitionCompleteRunnable(null, impl, root, null, null, transitioning, null, null).run();
        assertEquals(2, calls.size());
        assertEquals(1, transitioning.size());
    }

    @Test
    public void compoundButtonTakesButtonAndTintFromAttributes() {
        // CompoundButton is abstract, hence the empty anonymous subclass.
        CompoundButton button = new CompoundButton(context) { };
        // The tint and tint-mode attributes come from the app's own R class, so the helper must
        // resolve them as well as the framework's button attribute.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.button, "@android:drawable/btn_star")
                .addAttribute(com.tv.ghost.R.attr.buttonTint, "#ff0000")
                .addAttribute(com.tv.ghost.R.attr.buttonTintMode, "multiply")
                .build();
        new CompoundButtonTintHelper(button).loadFromAttributes(attrs, 0);
        assertNotNull(button.getButtonDrawable());
        assertEquals(Color.RED, button.getButtonTintList().getDefaultColor());
        assertEquals(PorterDuff.Mode.MULTIPLY, button.getButtonTintMode());

        CheckBox box = new CheckBox(context);
        Drawable drawable = box.getButtonDrawable();
        assertNotNull(drawable);
        ColorStateList tint = box.getButtonTintList();
        // An empty attribute set must leave the check box's theme-given drawable and tint list as
        // the very same instances, so the helper changes only what attributes supply.
        new CompoundButtonTintHelper(box).loadFromAttributes(Robolectric.buildAttributeSet().build(), 0);
        assertSame(drawable, box.getButtonDrawable());
        assertSame(tint, box.getButtonTintList());
    }

    @Test
    public void progressBarTinterRebuildsDrawablesFromAttributes() {
        ProgressBar bar = new ProgressBar(context);
        // Both drawables are given as attributes; init is expected to rebuild them so the
        // indeterminate animation's frames and the progress layer are ClipDrawables and the
        // background layer is a ShapeDrawable.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.indeterminateDrawable, "@android:drawable/progress_indeterminate_horizontal")
                .addAttribute(android.R.attr.progressDrawable, "@*android:drawable/ratingbar_small_holo_dark")
                .build();
        new ProgressBarTinter(bar).init(attrs, 0);
        AnimationDrawable frames = (AnimationDrawable) bar.getIndeterminateDrawable();
        assertTrue(frames.getFrame(0) instanceof ClipDrawable);
        LayerDrawable layers = (LayerDrawable) bar.getProgressDrawable();
        assertTrue(layers.findDrawableByLayerId(android.R.id.background) instanceof ShapeDrawable);
        assertTrue(layers.findDrawableByLayerId(android.R.id.progress) instanceof ClipDrawable);

        // The horizontal style provides a default progress drawable; init with null attributes
        // must keep that same instance.
        ProgressBar plain = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        Drawable progress = plain.getProgressDrawable();
        assertNotNull(progress);
        new ProgressBarTinter(plain).init(null, 0);
        assertSame(progress, plain.getProgressDrawable());
    }
}
