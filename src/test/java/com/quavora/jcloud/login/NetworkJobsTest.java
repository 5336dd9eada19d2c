package com.quavora.jcloud.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.quavora.jcloud.AppConst;
import com.quavora.jcloud.AppDriver;
import com.quavora.jcloud.MainActivity;
import com.quavora.jcloud.R;
import com.quavora.jcloud.base.util.PrefsUtil;
import com.quavora.jcloud.me.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Login by SMS code, the version check and the forced logout, against the back end's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest {

    /**
     * The JSON user that the login test serves as getuser.json and the other tests pass to signIn.
     * Its name is what the login test reads back from UserManager afterwards.
     */
    private static final String USER = "{\"user\":{\"name\":\"Lee Owner\",\"roles\":[\"ROLE_USER\"]}}";

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        // a new process: no code sent yet
        ReflectionHelpers.setStaticField(LoginActivity.class, "lastCodeSentTime", 0L);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * launch returns the first activity. next returns the activity that it started, which is the
     * login screen while no user is signed in.
     */
    private Activity openLogin() {
        Activity launcher = app.launch();
        return app.next(launcher);
    }

    /**
     * Only the newest toast is compared, so a matching toast that another toast follows does not
     * satisfy the wait.
     */
    private void toastIs(final String text) {
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void loginBySmsCodeSavesUserAndOpensMain() throws Exception {
        // Answers are registered before start, as in every test here, so the user document is
        // served from the first request on.
        app.put("api/v1/getuser.json", USER).start();
        final Activity login = openLogin();
        ((EditText) login.findViewById(R.id.phone_edit)).setText("13900001111");
        login.findViewById(R.id.get_code).performClick();
        // The logged send-code request has to contain the typed phone number as well as the path.
        app.waitForRequest("/api/v1/send-code", "13900001111");
        toastIs("Code sent");
        TextView getCode = (TextView) login.findViewById(R.id.get_code);
        // The button is disabled and its label is replaced by the countdown as soon as the code is
        // sent.
        assertFalse(getCode.isEnabled());
        assertTrue(getCode.getText().toString().startsWith("Resend in "));

        // the countdown resumes when the screen is opened again
        Activity again = app.next(app.launch());
        assertTrue(((TextView) again.findViewById(R.id.get_code)).getText().toString().startsWith("Resend in 5"));

        // The driver logs the code it generated as "SMS CODE <phone> <digits>". The regex takes
        // the digits so that the real code can be typed.
        Matcher code = Pattern.compile("SMS CODE 13900001111 (\\d+)").matcher(app.log());
        assertTrue(code.find());
        ((EditText) login.findViewById(R.id.code_edit)).setText(code.group(1));
        login.findViewById(R.id.login_btn).performClick();
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
        // A successful login finishes the screen, starts MainActivity, stores the served user and
        // keeps the phone under key_login_phone.
        assertEquals(MainActivity.class, app.next(login).getClass());
        assertEquals("Lee Owner", UserManager.getInstance().getUser().info.name);
        assertTrue(UserManager.getInstance().isLoggedIn());
        assertEquals("13900001111", PrefsUtil.getString("key_login_phone"));
    }

    @Test
    public void loginErrorsAreShownAndEmptyFieldsSendNothing() throws Exception {
        app.start();
        Activity login = openLogin();
        // The get-code click comes while the phone field is empty, and the login click while the
        // code field is empty. idle lets any pending work run before the log is checked for both
        // paths.
        login.findViewById(R.id.get_code).performClick();
        ((EditText) login.findViewById(R.id.phone_edit)).setText("13900002222");
        login.findViewById(R.id.login_btn).performClick();
        app.idle();
        assertFalse(app.log().contains("/api/v1/send-code"));
        assertFalse(app.log().contains("/api/v1/login"));

        // the stand-in's error envelope reaches the screen as its message
        ((EditText) login.findViewById(R.id.code_edit)).setText("000000");
        login.findViewById(R.id.login_btn).performClick();
        toastIs("wrong code");
        // After the failed login the spinner layout is hidden again, the screen stays open and no
        // user is stored.
        assertEquals(android.view.View.GONE, login.findViewById(R.id.circle_progressBar_layout).getVisibility());
        assertFalse(login.isFinishing());
        assertFalse(UserManager.getInstance().isLoggedIn());
    }

    @Test
    public void failedRequestReEnablesSendingTheCode() throws Exception {
        // no stand-in is running: the request fails
        Activity login = openLogin();
        ((EditText) login.findViewById(R.id.phone_edit)).setText("13900003333");
        final TextView getCode = (TextView) login.findViewById(R.id.get_code);
        getCode.performClick();
        // The button is disabled as soon as the click is handled, before any answer. The wait
        // passes only once the failure path enables it again, and some toast text must have been
        // shown.
        assertFalse(getCode.isEnabled());
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return getCode.isEnabled();
            }
        });
        assertTrue(ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void versionCheckOffersUpdateAndKeepsDictionaries() throws Exception {
        // signIn makes launch open MainActivity, which runs the version check. The served document
        // names version 3.1 and two dictionaries, versions 2 and 3, whose files the same driver
        // serves.
        app.signIn(USER)
                .put("api/v2/app/andriod.json", "{\"ver\":\"3.1\","
                        + "\"district\":{\"ver\":2,\"url\":\"http://127.0.0.1:8058/files/district.txt\"},"
                        + "\"cncField\":{\"ver\":3,\"url\":\"http://127.0.0.1:8058/files/cnc.txt\"}}")
                .put("files/district.txt", "{\"110000\":{\"110100\":\"Beijing\"}}")
                .put("files/cnc.txt", "{\"sysType\":[\"FANUC\"]}")
                .start();
        app.launch();
        // The dialog and the two stored versions can arrive in any order, so one condition waits
        // for all three before anything is asserted.
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null
                        && PrefsUtil.getInt(AppConst.districtVersionKey, 0) == 2
                        && PrefsUtil.getInt(AppConst.cncFieldVersionKey, 0) == 3;
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Version 3.1 is available. Update now?", shadowOf(dialog).getMessage().toString());
        // The district file is read into nested maps keyed by region code, while the cnc file is
        // kept as its raw JSON text.
        assertEquals("Beijing", com.quavora.jcloud.base.BaseApplication.getInstance().getDistricts().get("110000").get("110100"));
        assertEquals("{\"sysType\":[\"FANUC\"]}", PrefsUtil.getString(AppConst.cncFieldDataKey));
    }

    @Test
    public void sameVersionOffersNothingAndOlderDataIsNotFetchedAgain() throws Exception {
        // The stored district version 5 equals the served one, so its file must not be requested.
        // Per the test's name, the served 3.0 is the app's own version, so no dialog is expected.
        PrefsUtil.putInt(AppConst.districtVersionKey, 5);
        app.signIn(USER)
                .put("api/v2/app/andriod.json", "{\"ver\":\"3.0\","
                        + "\"district\":{\"ver\":5,\"url\":\"http://127.0.0.1:8058/files/district.txt\"}}")
                .start();
        app.launch();
        // With one argument the match is on method and path only. idle then lets the answer be
        // handled before checking that neither a dialog nor a file request followed.
        app.waitForRequest("GET /api/v2/app/andriod");
        app.idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(app.log().contains("/files/district.txt"));
    }

    @Test
    public void unknownTokenForcesLogoutToLogin() throws Exception {
        // tokens.txt lists the tokens the driver accepts. The signed-in user's token is not among
        // them, so MainActivity's requests are refused, and the app clears the user and finishes
        // to the login screen.
        app.signIn(USER).put("tokens.txt", "someone-else\n").start();
        final Activity main = app.launch();
        assertEquals(MainActivity.class, main.getClass());
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.isFinishing();
            }
        });
        assertFalse(UserManager.getInstance().isLoggedIn());
        assertEquals(LoginActivity.class, app.next(main).getClass());
    }
}
