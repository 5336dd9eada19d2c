package com.quavora.jcloud.monitor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quavora.jcloud.AppDriver;
import com.quavora.jcloud.R;

import java.time.Duration;
import java.util.concurrent.Callable;

import androidx.test.platform.app.InstrumentationRegistry;

/**
 * Steps shared by the monitor tests: users, the home entry buttons, tabs, taps, drags and results.
 */
final class MonitorSteps {

    private MonitorSteps() {
    }

    /** JSON written with single quotes, for short test data. */
    static String json(String text) {
        // Every single quote becomes a double quote, so values cannot hold an apostrophe. For
        // example, {'a':'b'} gives {"a":"b"}.
        return text.replace('\'', '"');
    }

    /** A stored user of company c1 with these roles (e.g. "'ROLE_USER'") and the default group g1. */
    static String user(String roles) {
        // The group is itself a JSON string. Each \' turns into \" after json(), so behavior.group
        // holds the text {"groupId":"g1","groupName":"Plant A"} rather than a nested object.
        return json("{'user':{'name':'Owner','company':'c1','roles':[" + roles + "],"
                + "'behavior':{'group':'{\\'groupId\\':\\'g1\\',\\'groupName\\':\\'Plant A\\'}'}}}");
    }

    /** Starts the app and taps one of the home tab's entry buttons; returns the screen it opens. */
    static Activity home(AppDriver app, final int buttonId) {
        // The button may not exist right after launch; clicking before the wait could hit a null
        // view.
        final Activity main = app.launch();
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(buttonId) != null;
            }
        });
        main.findViewById(buttonId).performClick();
        return app.next(main);
    }

    static void waitText(AppDriver app, final Activity activity, final String text) {
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppDriver.screenText(activity).contains(text);
            }
        });
    }

    /** Lets the app's clock run on, so delayed tasks (polling, camera moves, frames) come due. */
    static void later(AppDriver app, long millis) {
        // idleFor advances the main looper's clock by millis and runs the tasks that come due.
        // app.idle() then settles whatever those tasks posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        app.idle();
    }

    static void tab(AppDriver app, Activity activity, int index) {
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(index).select();
        app.idle();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** A tap at a point of a view, as a finger gives it. */
    static void tap(AppDriver app, View view, float x, float y) {
        // DOWN and UP share one downTime, with UP 50 ms later, well under the long-press timeout,
        // so the view sees a tap.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        app.idle();
    }

    /** Drags a child of a layout by its centre, dy pixels up (negative) or down, in ten moves. */
    static void drag(AppDriver app, ViewGroup layout, View child, int dy) {
        // The centre is in the layout's coordinates. getLeft and getTop are relative to the
        // parent, so child must be a direct child of layout.
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The moves come 10 ms apart, each dy/10 further. For dy = -300 the finger is at y-30,
        // y-60 … y-300, with the app idled after each move.
        for (int step = 1; step <= 10; step++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 10, MotionEvent.ACTION_MOVE, x, y + dy * step / 10f, 0));
            app.idle();
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, x, y + dy, 0));
        app.idle();
    }

    /**
     * Hands the result of a finished screen back to the one that started it, which pauses while
     * the other is shown and resumes after.
     */
    static void returnResult(AppDriver app, Activity caller, Activity callee) {
        // Pause, result, resume follows the platform order: onActivityResult runs while the caller
        // is paused. Whatever onResume does then sees the result already applied.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(caller);
        // The callee's own starting intent is passed so Robolectric can match it to the request
        // the caller made. That call must have been a startActivityForResult from caller.
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        instrumentation.callActivityOnResume(caller);
        app.idle();
    }

    /** The first view of a type under root, in layout order. */
    static <T extends View> T find(View root, Class<T> type) {
        // Depth-first, root itself first. Hidden views are searched too, unlike in clickText.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the shown view whose text is exactly this. */
    static void clickText(Activity activity, String text) {
        View view = findText(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no " + text + " in " + AppDriver.screenText(activity));
        }
        view.performClick();
    }

    private static View findText(View view, String text) {
        // An invisible view hides its whole subtree, so its children are never searched. The match
        // is on exact text, not containment.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The intent of the screen this one starts once an answer comes. */
    static Intent nextIntent(AppDriver app, final Activity from) {
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peek leaves the intent in place; getNextStartedActivity below consumes it, so
                // the next call waits for a later start.
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(from).getNextStartedActivity();
    }

    /** Opens the screen this one starts once an answer comes. */
    static Activity nextWhenStarted(AppDriver app, Activity from) {
        return app.open(nextIntent(app, from));
    }

    static void waitFinished(AppDriver app, final Activity activity) {
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    /** How many requests of the stand-in's log start with this. */
    static int count(AppDriver app, String request) {
        int n = 0;
        for (String line : app.log().split("\n")) {
            // The trailing space makes the prefix end exactly there. "GET /a" counts "GET /a {..}"
            // but not "GET /a/1 {..}".
            if (line.startsWith(request + " ")) {
                n++;
            }
        }
        return n;
    }

    static void waitCount(final AppDriver app, final String request, final int n) {
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait needs exactly n. Once the count passes n it never holds again.
                return count(app, request) == n;
            }
        });
    }

    /** Waits for a toast with this text. */
    static void waitToast(AppDriver app, final String text) {
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the latest toast is read. A matching toast followed by another never
                // satisfies this.
                return text.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
