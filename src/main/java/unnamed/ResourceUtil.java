package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.tv.ghost.R;
import com.tv.ghost.application.APPGlobal;

import java.io.OutputStream;

/**
 * Shared helpers: the app's channel, toasts, focus frames and their animations, shell commands
 * and drawable tints.
 */
public class ResourceUtil {
    // The CHANNEL meta-data of the manifest, filled by APPGlobal.
    public static String channel;

    public static void showToast(Context context, String text) {
        showToastWithDuration(context, text, Toast.LENGTH_SHORT);
    }

    /** Shows the toast on the main thread, whichever thread asks. */
    public static void showToastWithDuration(final Context context, final String text, final int duration) {
        // Posting also delays a call made on the main thread; the toast shows after the current
        // work ends.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, duration).show();
            }
        });
    }

    /**
     * The view's rectangle in the coordinates of its BoundsLayout, or of its root view when it has
     * none.
     */
    public static Rect getViewRect(View view) {
        if (view == null) {
            return null;
        }
        // The rect starts at the view's own origin and size; the offset below moves it into the
        // parent's coordinates.
        Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
        ViewParent parent = (ViewParent) findBoundsLayout(view);
        if (parent == null) {
            // Without a BoundsLayout the root view is used, but only when it is a ViewGroup;
            // otherwise the rect stays local.
            parent = view.getRootView() instanceof ViewGroup ? (ViewParent) view.getRootView() : null;
        }
        // A detached view is its own root, so it keeps its local rect.
        if (parent != null && parent != view) {
            ((ViewGroup) parent).offsetDescendantRectToMyCoords(view, rect);
        }
        return rect;
    }

    /**
     * Grows or shrinks the rectangle in place about its centre.
     */
    public static void scaleRect(Rect rect, float scale) {
        // Example: width 100 and scale 1.1 give dx 5, so the rect grows 5 px on each side; a scale
        // below 1 shrinks it.
        int dx = Math.round(rect.width() * (scale - 1) / 2);
        int dy = Math.round(rect.height() * (scale - 1) / 2);
        rect.inset(-dx, -dy);
    }

    public static BoundsLayout findBoundsLayout(View view) {
        ViewParent parent = view.getParent();
        // Walks up until a BoundsLayout; returns null when no ancestor is one.
        while (parent != null && !(parent instanceof BoundsLayout)) {
            parent = parent.getParent();
        }
        return (BoundsLayout) parent;
    }

    public static Drawable createFocusDrawable(Resources resources) {
        return resources.getDrawable(R.drawable.focus_frame_default);
    }

    /**
     * Grows a focused item to the given scale about its centre, and keeps it there.
     */
    public static Animation createScaleAnimation(float scale) {
        // Pivots at half of the view's own size, so the centre stays still.
        Animation animation = new ScaleAnimation(1f, scale, 1f, scale,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(150);
        // Fill-after keeps the scaled look after the 150 ms end; the view's real bounds do not
        // change.
        animation.setFillAfter(true);
        return animation;
    }

    /**
     * A short shake toward the key's direction, played when the key meets an edge.
     */
    public static Animation createKeyAnimation(int keyCode) {
        int dx = 0;
        int dy = 0;
        switch (keyCode) {
            // Shifts 10 px toward the key's direction.
            case KeyEvent.KEYCODE_DPAD_LEFT: dx = -10; break;
            case KeyEvent.KEYCODE_DPAD_RIGHT: dx = 10; break;
            case KeyEvent.KEYCODE_DPAD_UP: dy = -10; break;
            case KeyEvent.KEYCODE_DPAD_DOWN: dy = 10; break;
            // Any other key gives null, so callers check before starting it.
            default: return null;
        }
        Animation animation = new TranslateAnimation(0, dx, 0, dy);
        // CycleInterpolator(2) swings out and back twice over 300 ms and ends where it began.
        animation.setInterpolator(new CycleInterpolator(2));
        animation.setDuration(300);
        return animation;
    }

    /**
     * Tells the rest of the system that a listed app changed state (for example that its download
     * started).
     */
    public static void setAppState(boolean installed, Object extra, int progress, String packageName) {
        Intent intent = new Intent("com.calvatix.ghost.app.state");
        intent.putExtra("package", packageName);
        intent.putExtra("installed", installed);
        intent.putExtra("progress", progress);
        APPGlobal.instance.sendBroadcast(intent);
    }

    public static String toEventType(int type) {
        // Example: 3 gives "event_3".
        return "event_" + type;
    }

    /**
     * The project keeps some strings encoded; the encoding is not part of this code, so the text is
     * handed on unchanged.
     */
    public static String convert(String text) {
        return text;
    }

    /**
     * Runs the command in the given shell (for example "su"). With wait set, returns the shell's
     * exit code, else 0 once it started; -1 when it could not run.
     */
    public static int runCommand(String shell, boolean wait, String command) {
        try {
            // The command goes to the shell's stdin, followed by exit, so the shell ends and
            // waitFor can return.
            Process process = new ProcessBuilder(shell).redirectErrorStream(true).start();
            OutputStream in = process.getOutputStream();
            in.write((command + "\nexit\n").getBytes());
            in.close();
            // Without wait the process is left running, and 0 only means it started.
            return wait ? process.waitFor() : 0;
        } catch (Exception e) {
            e.printStackTrace();
            // -1 covers a missing shell binary as well as an interrupted wait.
            return -1;
        }
    }

    public static Drawable getButtonDrawable(CompoundButton button) {
        return button.getButtonDrawable();
    }

    public static Drawable wrapDrawable(Drawable drawable) {
        // Returned as is, so the tints below go to this same drawable.
        return drawable;
    }

    public static void setTintList(Drawable drawable, ColorStateList tint) {
        drawable.setTintList(tint);
    }

    public static void setTintMode(Drawable drawable, PorterDuff.Mode mode) {
        drawable.setTintMode(mode);
    }
}
