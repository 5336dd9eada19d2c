package com.quavora.jcloud.repair;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ListView;
import android.widget.TextView;

import com.quavora.jcloud.AppDriver;
import com.quavora.jcloud.base.BaseApplication;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Small steps shared by the repair tests: find a shown text and tap it as a user would.
 */
class RepairSteps {

    /**
     * The roles decide which tabs and buttons the screens offer; COMPANY's co1 is the bidder id in
     * the owner tests.
     */
    static final String OWNER = "{\"user\":{\"name\":\"Owner\",\"company\":\"own1\",\"roles\":[\"ROLE_PROCESSOR\"]}}";
    static final String COMPANY = "{\"user\":{\"name\":\"Boss\",\"company\":\"co1\",\"roles\":[\"ROLE_FIX\"]}}";

    /** The first shown view whose text is exactly text, or null. */
    static View find(View root, String text) {
        // A hidden view hides its whole subtree, so the search stops there; INVISIBLE and GONE
        // both count as hidden.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Only an exact match counts, and the search is depth-first, so the first match in child
        // order wins.
        if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the shown text, or the nearest view around it that takes taps. */
    static void tap(AppDriver app, Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" on " + AppDriver.screenText(activity));
        }
        tap(app, view);
    }

    static void tap(AppDriver app, View view) {
        View target = view;
        // Labels inside rows and tabs usually have no listener, so the nearest ancestor with one
        // is clicked; if none listens, the root is clicked.
        while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
            ViewParent parent = target.getParent();
            target = (View) parent;
        }
        target.performClick();
        // Runs the work the click posted, so its effects show before the next step.
        app.idle();
    }

    /** Waits until the screen closes, and checks its result code. */
    static void waitFinished(AppDriver app, final Activity child, int code) {
        try {
            app.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return child.isFinishing();
                }
            });
        } catch (AssertionError e) {
            // A timeout is rethrown with the screen's text, to show where it stuck.
            throw new AssertionError(child.getClass().getSimpleName() + " did not finish: " + AppDriver.screenText(child), e);
        }
        // The code is read only after finishing, since a result may be set right before finish.
        if (Shadows.shadowOf(child).getResultCode() != code) {
            throw new AssertionError("result " + Shadows.shadowOf(child).getResultCode());
        }
    }

    /** Hands the result of a screen that closed with RESULT_OK to the screen that started it. */
    static void returnResult(AppDriver app, Activity parent, Activity child) {
        waitFinished(app, child, Activity.RESULT_OK);
        ShadowActivity shadow = Shadows.shadowOf(child);
        // The child's own intent is passed so the parent's request code can be matched to it.
        Shadows.shadowOf(parent).receiveResult(child.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        // some screens reload a moment after a result
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * Sets fields of a document of the running stand-in through its own API (a JSON body keeps
     * objects whole), as when the back end's data changes while a screen shows it.
     */
    static void serverPut(String path, String json) throws IOException {
        // The same fixed port as the district URL in withDistricts.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8058/" + path).openConnection();
        connection.setRequestMethod("PUT");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // Any answer but 200 is an IOException; the body is still opened and closed so the request
        // completes.
        if (connection.getResponseCode() != 200) {
            throw new IOException("stand-in answered " + connection.getResponseCode());
        }
        connection.getInputStream().close();
    }

    /** Picks an item of the dialog shown last (a list of items or of single choices). */
    static void chooseItem(AppDriver app, int index) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog may be the support or the platform AlertDialog; both give a ListView.
        ListView list = dialog instanceof android.support.v7.app.AlertDialog
                ? ((android.support.v7.app.AlertDialog) dialog).getListView()
                : ((android.app.AlertDialog) dialog).getListView();
        // Position and id are both the index; no row view is needed.
        list.performItemClick(null, index, index);
        app.idle();
    }

    /** The district data that the version check downloads: codes to names, level by level. */
    static AppDriver withDistricts(AppDriver app) throws IOException {
        // One entry per level, 100000 to 110000 to 110100 to 110105, so index 0 at each picker
        // gives Beijing, Beijing City, Chaoyang.
        return app.put("api/v2/app/andriod.json", "{\"ver\":\"3.0\",\"district\":{\"ver\":1,\"url\":\"http://127.0.0.1:8058/files/district.txt\"}}")
                .put("files/district.txt", "{\"100000\":{\"110000\":\"Beijing\"},\"110000\":{\"110100\":\"Beijing City\"},"
                        + "\"110100\":{\"110105\":\"Chaoyang\"}}");
    }

    static void waitForDistricts(AppDriver app) {
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return BaseApplication.getInstance().getDistricts() != null;
            }
        });
    }

    /** Waits until the latest toast holds the text. */
    static void waitToast(AppDriver app, final String text) {
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the latest toast counts; a match in an earlier one that was followed by
                // another toast is missed.
                String toast = ShadowToast.getTextOfLatestToast();
                return toast != null && toast.contains(text);
            }
        });
    }

    /** Waits until the screen shows all the texts. */
    static void waitText(AppDriver app, final Activity activity, final String... texts) {
        try {
            app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String screen = AppDriver.screenText(activity);
                for (String text : texts) {
                    if (!screen.contains(text)) {
                        return false;
                    }
                }
                return true;
            }
            });
        } catch (AssertionError e) {
            throw new AssertionError("screen: " + AppDriver.screenText(activity), e);
        }
    }
}
