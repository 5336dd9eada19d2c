/*
 * Drives the app under Robolectric to check role registrations reached from the Me tab's device
 * manager screen. Each test builds a fresh AppDriver and MeSteps, signs in with user JSON whose
 * roles and reg list decide each role row's status icon, and starts the driver, in the first test
 * after putting canned server replies. It then moves between activities with app.next, clicking
 * views and waiting for the requests the app sends. Assertions read status icons through the
 * resource id the drawable was created from, toasts through ShadowToast, and the state kept in
 * MonitorManager and UserManager. tearDown stops the driver after every test.
 */
package com.quavora.jcloud.register;

import static com.quavora.jcloud.me.MeSteps.text;
import static com.quavora.jcloud.me.MeSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.quavora.jcloud.AppDriver;
import com.quavora.jcloud.R;
import com.quavora.jcloud.me.MeSteps;
import com.quavora.jcloud.me.UserManager;
import com.quavora.jcloud.monitor.MonitorManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


/**
 * Registrations for a role from the Me tab: the four roles' states, register, review, withdraw.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobsTest {

    /**
     * Driver for the app and its test server; setUp makes a new one for each test.
     */
    private AppDriver app;
    /**
     * Me-tab helper steps bound to the same driver, so both act on one app session.
     */
    private MeSteps steps;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        steps = new MeSteps(app);
    }

    @After
    public void tearDown() {
        // Ends the session setUp began, so the next test starts from a new AppDriver.
        app.stop();
    }

    /**
     * Gives the resource id the ImageView's current drawable was created from, so a status icon
     * can be compared with an R.drawable constant; id must name an ImageView or the cast throws.
     */
    private static int icon(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void registerARoleReviewItAndWithdraw() throws Exception {
        // A plain ROLE_USER with no reg entries leaves every role open to registration; the id r1
        // in the POST reply is the one the later DELETE path carries.
        steps.withDistricts().signIn("{\"user\":{\"name\":\"Owner\",\"roles\":[\"ROLE_USER\"]}}")
                .put("api/v2/reg.json", "{\"id\":\"r1\"}")
                .put("api/v2/reg/r1.json", "{}").start();
        Activity main = steps.openMe();
        // The address picker in the form relies on the downloaded districts, so the test waits for
        // them before going on.
        steps.waitForDistricts();
        main.findViewById(R.id.me_device_manager_layout).performClick();
        Activity manager = app.next(main);
        app.idle();
        // With no vendor role and no registration, the vendor row offers to register.
        assertEquals(R.drawable.register_register, icon(manager, R.id.vendor_status));

        manager.findViewById(R.id.vendor_layout).performClick();
        Activity form = app.next(manager);
        assertEquals("Register as Dealer", text(form, R.id.register_menu_title));
        // A new form has nothing to withdraw, so delete is hidden.
        assertEquals(View.GONE, form.findViewById(R.id.delete).getVisibility());
        type(form, R.id.contact_person, "Zhao");
        type(form, R.id.contact_phone, "13700000001");
        type(form, R.id.agency_name, "Parts Trade");
        // Fills province, city and district, which the POST must carry as the three-level list
        // Henan, Zhengzhou, Jinshui.
        steps.pickAddress(form);
        type(form, R.id.address, "3 Lane");
        type(form, R.id.description, "CNC parts");
        form.findViewById(R.id.submit).performClick();
        // One request must contain every fragment; the space after the path keeps the match off
        // longer paths such as /api/v2/reg/r1.
        app.waitForRequest("POST /api/v2/reg ", "\"role\":\"ROLE_VENDOR\"", "\"name\":\"Zhao\"", "\"mobile\":\"13700000001\"",
                "\"company\":\"Parts Trade\"", "\"district\":[\"Henan\",\"Zhengzhou\",\"Jinshui\"]", "\"detail\":\"CNC parts\"");
        steps.finished(form);
        assertEquals("Registration submitted", ShadowToast.getTextOfLatestToast());

        // the role is under review; its form shows the registration and offers to withdraw it
        main.findViewById(R.id.me_device_manager_layout).performClick();
        manager = app.next(main);
        app.idle();
        // The registration kept from the reply now marks the vendor row as under review.
        assertEquals(R.drawable.register_review, icon(manager, R.id.vendor_status));
        manager.findViewById(R.id.vendor_layout).performClick();
        Activity review = app.next(manager);
        assertEquals(R.drawable.register_info_status_2, icon(review, R.id.status_icon));
        assertEquals("Parts Trade", text(review, R.id.agency_name));
        assertEquals("Jinshui", text(review, R.id.area));
        // Under review the form shows the saved data and offers delete in place of submit.
        assertEquals(View.GONE, review.findViewById(R.id.submit).getVisibility());
        review.findViewById(R.id.delete).performClick();
        // The path uses r1, the id the POST reply gave the registration.
        app.waitForRequest("DELETE /api/v2/reg/r1");
        // After withdrawal the form turns back into a new registration, so its submit button with
        // the text Submit comes back.
        steps.waitForText(review, "Submit");
        assertEquals("Registration withdrawn", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.register_info_status_1, icon(review, R.id.status_icon));
        // Withdrawal must clear the registration from MonitorManager and from the signed-in user's
        // reg list alike.
        assertNull(MonitorManager.findRegister("ROLE_VENDOR"));
        assertEquals(0, UserManager.getInstance().getUser().reg.size());
    }

    @Test
    public void grantedRolesExcludeOthersAndPendingOnesShowUnderReview() throws Exception {
        // The user holds ROLE_PROCESSOR_WORK and a pending ROLE_VENDOR registration r9, so the
        // four rows read verified, disabled, disabled and under review.
        app.signIn("{\"user\":{\"name\":\"Owner\",\"roles\":[\"ROLE_PROCESSOR_WORK\"]},"
                + "\"reg\":[{\"id\":\"r9\",\"role\":\"ROLE_VENDOR\",\"company\":\"Old Trade\"}]}").start();
        Activity main = steps.openMe();
        main.findViewById(R.id.me_device_manager_layout).performClick();
        Activity manager = app.next(main);
        assertEquals(R.drawable.register_verified, icon(manager, R.id.process_status));
        assertEquals(R.drawable.register_disable, icon(manager, R.id.manufacturer_status));
        assertEquals(R.drawable.register_disable, icon(manager, R.id.repair_status));
        assertEquals(R.drawable.register_review, icon(manager, R.id.vendor_status));

        // a granted role only says so; a role it excludes does nothing
        manager.findViewById(R.id.process_layout).performClick();
        assertEquals("Already approved", ShadowToast.getTextOfLatestToast());
        manager.findViewById(R.id.manufacturer_layout).performClick();
        manager.findViewById(R.id.repair_layout).performClick();
        // The manufacturer and repair rows are disabled, so clicking them starts no activity and
        // getNextStartedActivity stays null.
        assertNull(shadowOf(manager).getNextStartedActivity());
        manager.findViewById(R.id.vendor_layout).performClick();
        // The pending row opens its saved registration, showing the company from the sign-in data.
        assertEquals("Old Trade", text(app.next(manager), R.id.agency_name));
    }

    @Test
    public void formWithAnEmptyFieldSendsNothingAndAFailedWithdrawKeepsTheRegistration() throws Exception {
        // The only registration, r9, is for ROLE_FIX and so belongs to the repair row; the
        // manufacturer row opens a new form.
        app.signIn("{\"user\":{\"name\":\"Owner\",\"roles\":[\"ROLE_USER\"]},"
                + "\"reg\":[{\"id\":\"r9\",\"role\":\"ROLE_FIX\",\"company\":\"Old Fix\"}]}").start();
        Activity main = steps.openMe();
        main.findViewById(R.id.me_device_manager_layout).performClick();
        Activity manager = app.next(main);
        manager.findViewById(R.id.manufacturer_layout).performClick();
        Activity form = app.next(manager);
        type(form, R.id.contact_person, "Zhao");
        type(form, R.id.contact_phone, "13700000001");
        // Company is left empty, so submit stops at validation with a toast and sends no POST, as
        // the log check at the end confirms.
        form.findViewById(R.id.submit).performClick();
        assertEquals("Please enter the company", ShadowToast.getTextOfLatestToast());

        // the stand-in has no such registration: its message shows and the form stays as it was
        manager.findViewById(R.id.repair_layout).performClick();
        final Activity review = app.next(manager);
        // Clearing toasts makes sure the next check reads a toast from the withdrawal and not the
        // earlier validation message.
        ShadowToast.reset();
        review.findViewById(R.id.delete).performClick();
        app.waitForRequest("DELETE /api/v2/reg/r9");
        // Waiting for the progress overlay to go makes sure the DELETE reply has been handled
        // before the checks.
        app.waitForGone(review.findViewById(R.id.circle_progressBar_layout));
        // With no reply put for reg/r9, the server's not found message is shown, delete stays
        // visible and r9 stays in MonitorManager.
        assertEquals("not found", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, review.findViewById(R.id.delete).getVisibility());
        assertEquals("r9", MonitorManager.findRegister("ROLE_FIX").id);
        // Neither the invalid form nor the failed withdrawal may have sent a registration POST.
        assertFalse(app.log().contains("POST /api/v2/reg"));
    }
}
