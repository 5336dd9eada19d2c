package com.quavora.jcloud.inforesources;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.quavora.jcloud.AppDriver;
import com.quavora.jcloud.R;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * Steps shared by the info resources, spare parts and encyclopedia tests.
 */
public class ResourcesSteps {

    /** A signed-in owner of company c1 (owner of the info resources that c1 publishes). */
    public static final String OWNER = "{\"user\":{\"name\":\"Ann\",\"company\":\"c1\",\"qcode\":\"13900000001\","
            + "\"roles\":[\"ROLE_COMPANY\"]}}";

    /** From the app's start: the home tab's entry button, then the screen that it opens. */
    public static Activity openFromHome(final AppDriver app, final int buttonId) {
        // The entry buttons exist only once the home tab is laid out. Clicking earlier would find
        // null.
        final Activity main = app.launch();
        main.findViewById(R.id.tab_home).performClick();
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(buttonId) != null;
            }
        });
        main.findViewById(buttonId).performClick();
        return app.next(main);
    }

    /** From the app's start: the task resources tab's entry, then the list that it opens. */
    public static Activity openTaskList(AppDriver app, int entryId) {
        Activity main = app.launch();
        main.findViewById(R.id.tab_task_resources).performClick();
        // Lets the tab switch finish before the entry is looked up.
        app.idle();
        main.findViewById(entryId).performClick();
        return app.next(main);
    }

    /** Waits until the screen shows the text somewhere. */
    public static void waitForText(AppDriver app, final Activity activity, final String text) {
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppDriver.screenText(activity).contains(text);
            }
        });
    }

    public static void waitForToast(AppDriver app, final String text) {
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    public static void waitForFinish(AppDriver app, final Activity activity) {
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    /** The visible text view that shows exactly this text. */
    public static TextView findText(View view, String text) {
        // Hidden subtrees are skipped, so a gone or invisible view never matches. The text must
        // match exactly.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the list row that shows the text. */
    public static void clickRow(AppDriver app, Activity activity, String text) {
        clickRow(app, activity.getWindow().getDecorView(), text);
    }

    /** Taps the list row under the view that shows the text. */
    public static void clickRow(AppDriver app, View root, String text) {
        View view = findText(root, text);
        if (view == null) {
            throw new AssertionError("no row " + text + " in " + AppDriver.texts(root));
        }
        // Climbs to the direct child of the RecyclerView, which is the row. If the text is not
        // inside a RecyclerView, the climb runs past the root and fails with a
        // NullPointerException.
        while (!(view.getParent() instanceof RecyclerView)) {
            ViewParent parent = view.getParent();
            view = (View) parent;
        }
        view.performClick();
        app.idle();
    }

    /** Hands the result of a screen started for a result back to the screen that started it. */
    public static void returnResult(AppDriver app, Activity from, Intent started, Activity child) {
        ShadowActivity result = shadowOf(child);
        // The child's setResult code and intent go to the starter as it would receive them.
        shadowOf(from).receiveResult(started, result.getResultCode(), result.getResultIntent());
        app.idle();
    }
}
