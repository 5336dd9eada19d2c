/*
 * Robolectric tests of MainActivity's Me tab. Each test signs in a user given as JSON, starts the
 * driver and clicks the tab. The tests check the text gathered by AppDriver.screenText, which
 * role-dependent entries are gone or visible, and the intents that clicks start, read from the
 * activity's shadow instead of being opened. The update test changes the served version with a
 * POST while the app runs, so one test sees both the newest-version toast and the update dialog.
 */
package com.quavora.jcloud.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.quavora.jcloud.AppDriver;
import com.quavora.jcloud.R;
import com.quavora.jcloud.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

/**
 * The Me tab: who is signed in, the entries that the roles allow, logout, share and update check.
 */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * start is called here, so any put, such as the version document, has to be made before this
     * call.
     */
    private Activity openMe(String user) throws Exception {
        app.signIn(user).start();
        Activity main = app.launch();
        main.findViewById(R.id.tab_me).performClick();
        app.idle();
        return main;
    }

    @Test
    public void meShowsNameRolesSupportAndTheEntriesOfAPlainUser() throws Exception {
        // The version document also carries two support numbers. The Me tab shows both, and
        // tapping the contact entry dials the mobile one.
        app.put("api/v2/app/andriod.json", "{\"ver\":\"3.0\",\"mobile\":\"13800000000\",\"phone\":\"0371-1234\"}");
        final Activity main = openMe("{\"user\":{\"name\":\"Owner Li\",\"roles\":[\"ROLE_USER\"]}}");
        // The support line depends on the version request, so the test waits for it before reading
        // the rest of the screen.
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppDriver.screenText(main).contains("Support: 13800000000 0371-1234");
            }
        });
        String screen = AppDriver.screenText(main);
        // The whole gathered text is the failure message, which shows what was on screen. "Machine
        // owner" is how ROLE_USER appears.
        assertTrue(screen, screen.contains("Owner Li") && screen.contains("Machine owner"));
        // A user with only ROLE_USER sees none of the contact, staff or company entries, but does
        // see the wallet.
        assertEquals(View.GONE, main.findViewById(R.id.contact_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.personal_manager_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.company_info_layout).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.me_wallet_layout).getVisibility());
        main.findViewById(R.id.contact_info).performClick();
        // getNextStartedActivity takes the next started intent off the shadow's list, so each call
        // consumes one. The dial intent carries the mobile number as a tel: URI.
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals("tel:13800000000", dial.getDataString());
    }

    @Test
    public void processorAndRepairerRolesShowTheirEntries() throws Exception {
        Activity main = openMe("{\"user\":{\"name\":\"Maker\",\"roles\":[\"ROLE_PROCESSOR\",\"ROLE_FIX\"],\"company\":\"c1\"}}");
        // ROLE_PROCESSOR appears as Processor and ROLE_FIX as Repair company, joined by a space in
        // the role line.
        assertTrue(AppDriver.screenText(main).contains("Processor Repair company"));
        main.findViewById(R.id.contact_layout).performClick();
        assertEquals(ContactListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.personal_manager_layout).performClick();
        assertEquals(PersonManagerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.company_info_layout).performClick();
        // CompanyInfoActivity is matched by the end of the class name only.
        assertTrue(shadowOf(main).getNextStartedActivity().getComponent().getClassName().endsWith("CompanyInfoActivity"));
    }

    @Test
    public void logoutClearsTheUserAndReturnsToLogin() throws Exception {
        Activity main = openMe("{\"user\":{\"name\":\"Owner\",\"roles\":[\"ROLE_USER\"]}}");
        main.findViewById(R.id.logout).performClick();
        // The logged logout request has to contain the session token that signIn set.
        app.waitForRequest("GET /api/v1/logout", "test-token");
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // NEW_TASK together with CLEAR_TASK puts the login screen in place of the whole back
        // stack, so back cannot return to the signed-out Me tab.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        assertNull(UserManager.getInstance().getUser());
    }

    @Test
    public void shareSendsTheAppNameAndLink() throws Exception {
        Activity main = openMe("{\"user\":{\"name\":\"Owner\",\"roles\":[\"ROLE_USER\"]}}");
        main.findViewById(R.id.share_app).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(main.getString(R.string.app_name), chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser's EXTRA_INTENT is the inner intent, which carries the download link as
        // EXTRA_TEXT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://app.example/download", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void checkUpdateSaysNewestOrOffersTheNewVersion() throws Exception {
        final Activity main = openMe("{\"user\":{\"name\":\"Owner\",\"roles\":[\"ROLE_USER\"]}}");
        final View progress = main.findViewById(R.id.circle_progressBar_layout);
        main.findViewById(R.id.check_update).performClick();
        // The spinner is shown as soon as the click is handled, before any answer. waitForGone
        // then waits for the check to end.
        assertEquals(View.VISIBLE, progress.getVisibility());
        app.waitForGone(progress);
        // The first check runs against the driver's default version document and ends in the
        // newest-version toast. showedToast looks at every toast shown, not only the latest.
        assertTrue(ShadowToast.showedToast("Already the newest version"));

        // The POST replaces the version document on the running driver, so the second click sees
        // 3.1 without a restart.
        post("/api/v2/app/andriod", "{\"ver\":\"3.1\"}");
        main.findViewById(R.id.check_update).performClick();
        app.waitForGone(progress);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Version 3.1 is available. Update now?", shadowOf(dialog).getMessage().toString());
        // Confirming the dialog starts an intent whose data is the apk URL on the same driver.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.idle();
        Intent download = shadowOf(main).getNextStartedActivity();
        assertEquals("http://127.0.0.1:8058/download/jcloud.apk", download.getDataString());
    }

    /** Changes a document of the stand-in as the back end's operators would. */
    private static void post(String path, String json) throws Exception {
        // The driver's fixed host and port. The JSON becomes the new document served at that path.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8058" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode sends the request and reads the status, so anything other than 200 fails
        // the test before the change is relied on.
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }
}
