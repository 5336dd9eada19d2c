/*
 * Launches the app under Robolectric through AppDriver and checks where it lands. With no stored
 * user, the launcher finishes and starts LoginActivity. With a stored user, it opens MainActivity,
 * and each of its four tab buttons brings its own fragment to the front.
 */
package com.quavora.jcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.quavora.jcloud.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void freshInstallShowsLogin() throws Exception {
        app.start();
        Activity launcher = app.launch();
        // The launcher shows nothing itself, and next gives the activity it started.
        assertTrue(launcher.isFinishing());
        assertEquals(LoginActivity.class, app.next(launcher).getClass());
    }

    @Test
    public void storedUserShowsMainWithItsFourTabs() throws Exception {
        app.signIn("{\"user\":{\"name\":\"Demo Owner\",\"roles\":[\"ROLE_USER\"]}}").start();
        Activity main = app.launch();
        assertEquals(MainActivity.class, main.getClass());
        int[] tabs = {R.id.tab_home, R.id.tab_task_resources, R.id.tab_diagnose, R.id.tab_me};
        String[] fragments = {"HomeFragment", "TaskResourcesFragment", "DiagnoseFragment", "MeFragment"};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            app.idle();
            // The manager can hold several tab fragments at once, so the loop keeps the last one
            // that is not hidden; if every one were hidden, shown would stay null and the
            // assertion below would throw.
            android.support.v4.app.Fragment shown = null;
            for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) main).getSupportFragmentManager().getFragments()) {
                if (!f.isHidden()) {
                    shown = f;
                }
            }
            assertEquals(fragments[i], shown.getClass().getSimpleName());
            assertTrue(shown.getView().isShown());
        }
    }
}
