package com.quavora.jcloud;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavora.jcloud.common.bean.UserBean;
import com.quavora.jcloud.me.UserManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import server.ApiServer;

/**
 * Runs the app as its users do: the back end's stand-in on data that a test gives it, then
 * LifeCNCApp and the manifest's launcher activity, then the app's own navigation.
 */
public class AppDriver {

    public final Path data;
    private ApiServer server;
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private PrintStream originalOut;

    public AppDriver() throws IOException {
        data = Files.createTempDirectory("jcloud-data");
        put("api/v2/app/andriod.json", "{\"ver\":\"3.0\"}");
    }

    /** Writes a file of the stand-in's data folder (before start). */
    public AppDriver put(String path, String text) throws IOException {
        Path file = data.resolve(path);
        Files.createDirectories(file.getParent());
        Files.write(file, text.getBytes(StandardCharsets.UTF_8));
        return this;
    }

    /** Starts the stand-in; its log is kept for the test and still printed. */
    public AppDriver start() throws IOException {
        originalOut = System.out;
        final PrintStream tee = new PrintStream(new java.io.OutputStream() {
            @Override
            public void write(int b) {
                log.write(b);
                originalOut.write(b);
            }
        }, true);
        System.setOut(tee);
        server = ApiServer.start(data);
        return this;
    }

    public void stop() {
        if (server != null) {
            awaitRequests();
            server.stop();
        }
        if (originalOut != null) {
            System.setOut(originalOut);
        }
    }

    /**
     * Lets the requests in flight get their answers, so that none fails on the stopped stand-in and
     * reaches the main looper of the next test; the answers wait on the main looper.
     */
    public void awaitRequests() {
        try {
            java.lang.reflect.Field field = com.quavora.jcloud.base.okhttp.BaseRequest.class.getDeclaredField("client");
            field.setAccessible(true);
            okhttp3.Dispatcher dispatcher = ((okhttp3.OkHttpClient) field.get(null)).dispatcher();
            long end = System.currentTimeMillis() + 5000;
            while (dispatcher.runningCallsCount() > 0 && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    public String log() {
        return new String(log.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Stores a signed-in user whose token the stand-in knows. */
    public AppDriver signIn(String userJson) throws IOException {
        put("tokens.txt", "test-token\n");
        put("api/v1/getuser.json", userJson);
        UserBean user = com.quavora.jcloud.base.util.JsonUtil.fromJson2(userJson, UserBean.class);
        user.token = "test-token";
        UserManager.getInstance().saveUser(user);
        return this;
    }

    /** Starts the launcher activity of the manifest, as the home screen does. */
    public Activity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return open(intent);
    }

    /** Opens the activity that an intent names, through its whole start. */
    @SuppressWarnings("unchecked")
    public Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the activity that this one started last. */
    public Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity started from " + from.getClass().getSimpleName());
        }
        return open(intent);
    }

    /** Lets the main looper run until the condition holds (answers come from other threads). */
    public void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out; stand-in log:\n" + log());
                }
                idle();
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the view is hidden, as a screen's progress view is by its own answer. */
    public void waitForGone(final View view) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.getVisibility() == View.GONE;
            }
        });
    }

    /** Runs the main looper's due tasks; bounded, as a view that animates for ever keeps posting frames. */
    public void idle() {
        org.robolectric.shadows.ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 2000 && !looper.isIdle(); i++) {
            looper.runOneTask();
        }
    }

    /** Waits until the stand-in has logged a line holding all the parts. */
    public void waitForRequest(final String... parts) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (String line : log().split("\n")) {
                    boolean all = true;
                    for (String part : parts) {
                        all &= line.contains(part);
                    }
                    if (all) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /** The texts that the visible views of a screen show, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    public static String screenText(Activity activity) {
        return texts(activity.getWindow().getDecorView()).toString();
    }

    public static File tempFile(String name) {
        return new File(System.getProperty("java.io.tmpdir"), name);
    }
}
