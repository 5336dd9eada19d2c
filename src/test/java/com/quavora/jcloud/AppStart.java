package com.quavora.jcloud;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.quavora.jcloud.base.util.JsonUtil;
import com.quavora.jcloud.common.bean.UserBean;
import com.quavora.jcloud.me.UserManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/**
 * The README's start command (not a test): starts LifeCNCApp and the launcher activity under
 * Robolectric against a running stand-in, prints the screen's texts and saves it as
 * target/screen.png. -Djcloud.token=T signs in with a token the stand-in knows first;
 * -Djcloud.tab=N (0-3) opens a tab of MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void run() throws Exception {
        String token = System.getProperty("jcloud.token");
        if (token != null && !token.isEmpty()) {
            // as LoginActivity does after login: the profile for the token, stored with it
            try (InputStream in = new URL("http://127.0.0.1:8058/api/v1/getuser?userToken=" + token).openStream()) {
                String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
                // The profile is the "data" object of the answer.
                UserBean user = JsonUtil.fromJson2(new JSONObject(body).getJSONObject("data").toString(), UserBean.class);
                user.token = token;
                UserManager.getInstance().saveUser(user);
            }
        }
        AppDriver app = new AppDriver();
        Activity activity = app.launch();
        // A launcher that finished during setup has started another screen; that screen is opened
        // instead, and next fails if none was started.
        if (activity.isFinishing()) {
            activity = app.next(activity);
        }
        String tab = System.getProperty("jcloud.tab");
        int[] tabs = {R.id.tab_home, R.id.tab_task_resources, R.id.tab_diagnose, R.id.tab_me};
        if (tab != null && !tab.isEmpty() && activity instanceof MainActivity) {
            // N indexes the tabs array; a value outside 0-3 throws.
            activity.findViewById(tabs[Integer.parseInt(tab)]).performClick();
        }
        // The main looper runs for 3 s so that answers arrive and the screen draws.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            app.idle();
            Thread.sleep(50);
        }
        System.out.println("SCREEN " + activity.getClass().getSimpleName() + ": " + AppDriver.screenText(activity));
        View root = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a width or height of 0, so an unlaid-out view still gets a
        // 1x1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working folder, and the target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("SCREEN saved target/screen.png");
    }
}
