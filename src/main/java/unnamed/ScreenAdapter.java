/*
 * Keeps one adapter per process, built from the application context so it holds no activity.
 * Screen sides are taken as long side and short side, so a portrait reading still maps onto the
 * landscape design. adapt walks a view tree and rewrites fixed pixel sizes, margins, paddings and
 * text sizes in place, using the width and height ratios. The weak set lets views be collected
 * after use.
 */
package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Scales sizes written for the design size (1280 x 720) to the screen.
 */
public class ScreenAdapter {
    public static ScreenAdapter instance;
    public ScaleFactory designSize = ScaleFactory.create(1280, 720);
    public int screenWidth;
    public int screenHeight;
    // A view is scaled once, even when a parent and one of its children are both handed in.
    public final Set<View> adapted = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

    public ScreenAdapter(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = Math.max(metrics.widthPixels, metrics.heightPixels);
        screenHeight = Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    public static void init(Context context) {
        getInstance(context);
    }

    public static ScreenAdapter getInstance(Context context) {
        if (instance == null) {
            instance = new ScreenAdapter(context.getApplicationContext());
        }
        return instance;
    }

    public int scaleWidth(int size) {
        // Example on a 1920 x 1080 screen: scaleWidth(100) = round(100 * 1920 / 1280) = 150, and
        // scaleHeight(100) = round(100 * 1080 / 720) = 150.
        return Math.round(size * screenWidth / (float) designSize.width);
    }

    public int scaleHeight(int size) {
        return Math.round(size * screenHeight / (float) designSize.height);
    }

    public float scaleTextSize(int size) {
        // Uses the smaller ratio so text never outgrows either axis; on 1920 x 1200 the ratios are
        // 1.5 and about 1.67, so text scales by 1.5.
        return size * Math.min(screenWidth / (float) designSize.width, screenHeight / (float) designSize.height);
    }

    /**
     * Scales the sizes, margins, paddings and text sizes of the view and all views under it.
     */
    public void adapt(View view) {
        if (!adapted.add(view)) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            // Only positive sizes are scaled; 0, MATCH_PARENT (-1) and WRAP_CONTENT (-2) stay as
            // they are.
            if (lp.width > 0) lp.width = scaleWidth(lp.width);
            if (lp.height > 0) lp.height = scaleHeight(lp.height);
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) lp;
                m.setMargins(scaleWidth(m.leftMargin), scaleHeight(m.topMargin), scaleWidth(m.rightMargin), scaleHeight(m.bottomMargin));
            }
        }
        view.setPadding(scaleWidth(view.getPaddingLeft()), scaleHeight(view.getPaddingTop()),
                scaleWidth(view.getPaddingRight()), scaleHeight(view.getPaddingBottom()));
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // getTextSize is in pixels, so the scaled size is set back in pixels too.
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTextSize(Math.round(text.getTextSize())));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                adapt(group.getChildAt(i));
            }
        }
    }
}
