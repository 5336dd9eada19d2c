/*
 * Checks a guest's registration as a repair agency and its withdrawal, a form submitted
 * incomplete, and the picture preview of a mart task. openRegistration serves the district data
 * and waits until the application holds it, because the form's province, city and area pickers
 * list its levels. A submitted registration is checked by its POST body. The review screen then
 * shows the saved fields read-only, and its withdraw button sends a DELETE for the record's id.
 * The preview test opens the second of two pictures and toggles the app bar by tapping a picture.
 */
package com.quavora.jcloud.repair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.quavora.jcloud.AppDriver;
import com.quavora.jcloud.R;
import com.quavora.jcloud.base.widget.PreviewImageView;
import com.quavora.jcloud.monitor.MonitorManager;
import com.quavora.jcloud.repair.ImagePreviewActivity;
import com.quavora.jcloud.repair.tourist.TouristRegisterActivity;
import com.quavora.jcloud.repair.tourist.TouristRegisterReviewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;

/**
 * A tourist's registration as a repair agency and its review, and the preview of
 * a task's pictures.
 */
@RunWith(RobolectricTestRunner.class)
public class TouristAndPreviewJobTest {

    /**
     * Signed in with only ROLE_USER, this user is offered the agency registration on the Tasks
     * tab.
     */
    static final String GUEST = "{\"user\":{\"name\":\"Guest\",\"roles\":[\"ROLE_USER\"]}}";

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private Activity openRegistration() throws Exception {
        // withDistricts adds the version answer and the district file; an empty task list leaves
        // the mart empty.
        RepairSteps.withDistricts(app).signIn(GUEST).put("api/v2/fix.json", "[]").start();
        Activity main = app.launch();
        // Going on before the districts load would leave the pickers with nothing to list.
        RepairSteps.waitForDistricts(app);
        RepairSteps.tap(app, main, "Repair mart");
        Activity repair = app.next(main);
        RepairSteps.tap(app, repair, "Tasks");
        RepairSteps.tap(app, repair, "Register as a repair agency");
        Activity form = app.next(repair);
        // The registration link must open the agency form.
        assertEquals(TouristRegisterActivity.class, form.getClass());
        return form;
    }

    @Test
    public void touristRegistersAsARepairAgencyAndWithdraws() throws Exception {
        // The back end starts with no registration records.
        app.put("api/v2/reg.json", "[]");
        Activity form = openRegistration();
        ((EditText) form.findViewById(R.id.contact_person)).setText("Zhang");
        ((EditText) form.findViewById(R.id.contact_phone)).setText("13600000000");
        ((EditText) form.findViewById(R.id.agency_name)).setText("Zhang Repairs");
        // Each level in the district file has a single entry under its parent, so item 0 at the
        // three pickers gives the three names that the POST must carry in order.
        form.findViewById(R.id.province_layout).performClick();
        RepairSteps.chooseItem(app, 0);
        form.findViewById(R.id.city_layout).performClick();
        RepairSteps.chooseItem(app, 0);
        form.findViewById(R.id.area_layout).performClick();
        RepairSteps.chooseItem(app, 0);
        ((EditText) form.findViewById(R.id.address)).setText("5 Lane");
        ((CheckBox) form.findViewById(R.id.two_check)).setChecked(true);
        ((EditText) form.findViewById(R.id.description)).setText("Lathes since 2001");
        RepairSteps.tap(app, form, "Submit");
        // The body must carry ROLE_FIX as the role, the agency name as company, the district names
        // from top level down and the street.
        app.waitForRequest("POST /api/v2/reg", "\"role\":\"ROLE_FIX\"", "\"company\":\"Zhang Repairs\"",
                "\"district\":[\"Beijing\",\"Beijing City\",\"Chaoyang\"]", "\"street\":\"5 Lane\"");
        // After submitting, the form closes with RESULT_CANCELED and starts the review screen.
        RepairSteps.waitFinished(app, form, Activity.RESULT_CANCELED);

        Activity review = app.next(form);
        assertEquals(TouristRegisterReviewActivity.class, review.getClass());
        // The review shows what was sent, with the name field disabled and only the ticked service
        // checked.
        assertEquals("Zhang Repairs", ((EditText) review.findViewById(R.id.agency_name)).getText().toString());
        assertFalse(review.findViewById(R.id.agency_name).isEnabled());
        assertTrue(((CheckBox) review.findViewById(R.id.two_check)).isChecked());
        assertFalse(((CheckBox) review.findViewById(R.id.one_check)).isChecked());
        RepairSteps.waitText(app, review, "Chaoyang", "Lathes since 2001");
        // the registration keeps the id of the record that the back end added
        String id = MonitorManager.findRegister("ROLE_FIX").id;
        // Without an id, the DELETE below could not name the record.
        assertNotNull(id);

        // Withdrawing deletes the record by its id, closes the review and leaves no local ROLE_FIX
        // registration.
        RepairSteps.tap(app, review, review.getString(R.string.monitor_unregister));
        app.waitForRequest("DELETE /api/v2/reg/" + id);
        RepairSteps.waitFinished(app, review, Activity.RESULT_CANCELED);
        assertNull(MonitorManager.findRegister("ROLE_FIX"));
    }

    @Test
    public void anIncompleteRegistrationSendsNothing() throws Exception {
        Activity form = openRegistration();
        ((EditText) form.findViewById(R.id.contact_person)).setText("Zhang");
        ((EditText) form.findViewById(R.id.contact_phone)).setText("13600000000");
        ((EditText) form.findViewById(R.id.agency_name)).setText("Zhang Repairs");
        // no district, no service ticked
        RepairSteps.tap(app, form, "Submit");
        // Lets any request from the submit run before the log is read; no registration request may
        // appear and the form must stay open.
        app.idle();
        assertFalse(app.log().contains("/api/v2/reg"));
        assertFalse(form.isFinishing());
    }

    @Test
    public void aTaskPictureOpensInThePreview() throws Exception {
        // The task carries two pictures in pic.
        app.signIn(RepairSteps.COMPANY)
                .put("api/v2/fix.json", "[{\"id\":\"T1\",\"status\":0,\"title\":\"Spindle stops\",\"pic\":[\"/files/p1.jpg\",\"/files/p2.jpg\"]}]")
                .start();
        Activity main = app.launch();
        RepairSteps.tap(app, main, "Repair mart");
        Activity repair = app.next(main);
        RepairSteps.waitText(app, repair, "Spindle stops");
        // Tapping the task's second picture icon opens the preview at index 1 of two.
        RepairSteps.tap(app, repair.findViewById(R.id.two_icon));
        Activity preview = app.next(repair);
        assertEquals(ImagePreviewActivity.class, preview.getClass());
        ViewPager pager = (ViewPager) preview.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // a tap on the picture slides the bar away, another brings it back
        View bar = preview.findViewById(R.id.app_bar_layout);
        // The first picture view the pager holds; any picture takes the tap.
        PreviewImageView image = (PreviewImageView) pager.getChildAt(0);
        image.performClick();
        // A second of main-looper time lets the slide finish, and a negative translation means the
        // bar moved up out of view.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(bar.getTranslationY() < 0);
        image.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The second tap brings the translation back to exactly zero.
        assertEquals(0f, bar.getTranslationY(), 0f);
        RepairSteps.tap(app, preview, "Back");
        // Back closes the preview.
        assertTrue(preview.isFinishing());
    }
}
