package com.tv.ghost;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import standin.MarketStandIn;
import unnamed.BoundsLayout;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part: runs a screen (GhostAct unless another activity class is named) in Robolectric
 * with the market stand-in up, delivers the keys given (as the second argument, else read from
 * standard input: up down left right ok menu back wait) and after each shows what the screen shows, with a screenshot in target/.
 */
public class Start {
    public static void main(String[] args) throws Exception {
        // The test class runs in Robolectric's own class loader: system properties carry the arguments.
        System.setProperty("start.screen", args.length > 0 && !args[0].isEmpty() ? args[0] : "com.tv.ghost.GhostAct");
        // An empty second argument leaves start.keys unset, so the keys are then read from
        // standard input.
        if (args.length > 1 && !args[1].isEmpty()) {
            System.setProperty("start.keys", args[1]);
        }
        // The program talks to the market; other screens (the widget example) run without it.
        boolean program = System.getProperty("start.screen").equals("com.tv.ghost.GhostAct");
        // Started before the JUnit run so it is up when the screen is created; both paths are
        // relative to the working directory.
        MarketStandIn market = program ? MarketStandIn.start(new File("stubs/market/market.txt"), new File("target/market")) : null;
        // Test failures come back in the Result, not as exceptions, so the market is still stopped
        // below.
        Result result = new JUnitCore().run(Host.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        if (market != null) {
            market.stop();
        }
        // The exit status is the number of failed tests, so 0 means the run passed.
        System.exit(result.getFailureCount());
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Host {
        /**
         * Numbers the screenshots target/screen-0.png, screen-1.png and so on, one per show that
         * had a frame.
         */
        int shot;
        /**
         * The toast count at the last show, so each toast is printed only once.
         */
        int toasts;
        /** The screen that settle draws frames of. */
        static Activity screen;

        @Test
        public void run() throws Exception {
            // A TV has no touch screen: the first focusable view takes focus, as on the device.
            InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
            // setup() takes the activity through create, start and resume, so its window exists
            // before the first settle.
            Activity activity = Robolectric.buildActivity(Class.forName(System.getProperty("start.screen")).asSubclass(Activity.class)).setup().get();
            screen = activity;
            // A longer first wait lets start-up work finish before the first dump.
            settle(1500);
            show(activity, "start");
            String keys = System.getProperty("start.keys");
            BufferedReader in = new BufferedReader(keys != null ? new StringReader(keys) : new InputStreamReader(System.in));
            for (String line; (line = in.readLine()) != null; ) {
                // Several keys may share a line; a blank line splits to one empty word, skipped
                // below.
                for (String key : line.trim().split("\\s+")) {
                    if (key.isEmpty()) continue;
                    // Unknown words, "wait" among them, give 0: no key is sent, but the screen
                    // still settles and is shown.
                    int code = code(key);
                    if (code > 0) {
                        // Taken before the key, so both halves go to the window that was on top
                        // when it was pressed.
                        Dialog dialog = topDialog();
                        long now = SystemClock.uptimeMillis();
                        KeyEvent down = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0);
                        // Same down time, up 50 ms later; only the down's result counts as
                        // handled.
                        KeyEvent up = new KeyEvent(now, now + 50, KeyEvent.ACTION_UP, code, 0);
                        boolean handled;
                        if (dialog != null && dialog.isShowing()) {
                            handled = dialog.dispatchKeyEvent(down);
                            dialog.dispatchKeyEvent(up);
                        } else {
                            handled = activity.dispatchKeyEvent(down);
                            activity.dispatchKeyEvent(up);
                        }
                        // An arrow that no view took moves the focus that way, as the device's view root does.
                        int direction = code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
                                : code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
                        // Checked again after the key: if the key closed the dialog, focus moves
                        // in the activity's window.
                        View focused = (dialog != null && dialog.isShowing() ? dialog.getWindow() : activity.getWindow()).getDecorView().findFocus();
                        // Focus moves only when no view took the down, the key is an arrow and
                        // something has focus.
                        View next = handled || direction == 0 || focused == null ? null : focused.focusSearch(direction);
                        if (next != null) next.requestFocus(direction);
                    }
                    // A key waits 600 ms for its scroll or animation; any other word waits 3000
                    // ms.
                    settle(code > 0 ? 600 : 3000);
                    show(activity, key);
                }
            }
        }

        /**
         * The last dialog in shown order that is still showing counts as the top one; null when
         * none is.
         */
        static Dialog topDialog() {
            Dialog top = null;
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) top = dialog;
            }
            return top;
        }

        static int code(String key) {
            switch (key) {
                case "up": return KeyEvent.KEYCODE_DPAD_UP;
                case "down": return KeyEvent.KEYCODE_DPAD_DOWN;
                case "left": return KeyEvent.KEYCODE_DPAD_LEFT;
                case "right": return KeyEvent.KEYCODE_DPAD_RIGHT;
                case "ok": return KeyEvent.KEYCODE_DPAD_CENTER;
                case "menu": return KeyEvent.KEYCODE_MENU;
                case "back": return KeyEvent.KEYCODE_BACK;
                default: return 0;
            }
        }

        /**
         * Lets background work and the main thread run for about the given time; the clock goes on
         * with it and the screen draws a frame each step, as on the device (scrolls and animations
         * step on in frames).
         */
        static void settle(long millis) throws InterruptedException {
            // Each step sleeps 50 ms of real time and moves the main looper's clock by 50 ms, so
            // the clock moves by at most the given time: settle(600) runs at most 12 steps.
            for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                frame();
                // The real sleep lets background threads progress between steps.
                Thread.sleep(50);
            }
            // Runs whatever is due now, without moving the clock further.
            shadowOf(Looper.getMainLooper()).idle();
        }

        void show(Activity activity, String key) throws Exception {
            System.out.println("=== after " + key + (activity.isFinishing() ? " (finished)" : "") + " ===");
            // The activity must have set a content view: its first child is what gets dumped.
            View root = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            System.out.println("screen: " + dump(root, new ArrayList<>()));
            // The set drops a dialog listed twice and keeps the order they were shown in.
            for (Dialog dialog : new LinkedHashSet<>(ShadowDialog.getShownDialogs())) {
                if (dialog.isShowing()) {
                    System.out.println("dialog: " + dump(dialog.getWindow().getDecorView(), new ArrayList<>()));
                }
            }
            // Only the latest toast's text is printed, even when several came since the last show.
            if (ShadowToast.shownToastCount() > toasts) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            toasts = ShadowToast.shownToastCount();
            // getNextStartedActivity takes each started intent off the queue, so each is printed
            // once.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                System.out.println("started: " + i.getAction() + " " + (i.getData() != null ? i.getData() : i.getComponent()));
            }
            // A window not yet laid out gives no frame, so no screenshot is written and no shot
            // number is used.
            Bitmap bitmap = frame();
            if (bitmap != null) {
                // target/ must already exist; FileOutputStream does not create directories.
                File file = new File("target/screen-" + (shot++) + ".png");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("screenshot: " + file);
            }
        }

        /** The screen as the device shows it: the activity's window with each open dialog over it where its window sits. */
        static Bitmap frame() {
            View root = screen.getWindow().getDecorView();
            // Bitmap.createBitmap rejects a zero width or height.
            if (root.getWidth() == 0 || root.getHeight() == 0) return null;
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            draw(root, canvas);
            for (Dialog dialog : new LinkedHashSet<>(ShadowDialog.getShownDialogs())) {
                if (!dialog.isShowing()) continue;
                View decor = dialog.getWindow().getDecorView();
                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                Rect where = new Rect();
                // Gravity 0 is taken as centred. A 400 x 300 dialog centred on a 1280 x 720 window
                // lands at (440, 210), then is shifted by the window's x and y.
                Gravity.apply(params.gravity != 0 ? params.gravity : Gravity.CENTER, decor.getWidth(), decor.getHeight(),
                        new Rect(0, 0, root.getWidth(), root.getHeight()), params.x, params.y, where);
                // Save and restore so each dialog's offset starts from the screen origin, not from
                // the previous dialog's.
                canvas.save();
                canvas.translate(where.left, where.top);
                draw(decor, canvas);
                canvas.restore();
            }
            return bitmap;
        }

        /** Draws a window's views at the clock's time, as the device's view root sets the drawing time before each frame. */
        static void draw(View root, Canvas canvas) {
            // View animations step by the drawing time; without this they would be drawn at a
            // stale time and not move between frames.
            ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            root.draw(canvas);
        }

        /** The texts of the visible views (* marks the focused one), the selections of lists and grids, and focus frames. */
        static List<String> dump(View view, List<String> out) {
            // An invisible or gone view hides its whole subtree as well.
            if (view.getVisibility() != View.VISIBLE) {
                return out;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                out.add("[" + ((TextView) view).getText() + (view.isFocused() ? "*" : "") + "]");
            }
            if (view instanceof AdapterView) {
                // -1 when the list has nothing selected.
                out.add("(" + view.getClass().getSimpleName() + " selected " + ((AdapterView<?>) view).getSelectedItemPosition() + ")");
            }
            if (view instanceof BoundsLayout && ((BoundsLayout) view).getBounds() != null) {
                out.add("(frame " + ((BoundsLayout) view).getBounds().toShortString() + ")");
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    dump(((ViewGroup) view).getChildAt(i), out);
                }
            }
            return out;
        }
    }
}
