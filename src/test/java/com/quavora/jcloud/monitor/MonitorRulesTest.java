/*
 * Checks the rules and failure paths behind the monitor flows: tabs by role, polling and its
 * pause, input checks that show a toast and send nothing, each date range the date screen returns,
 * and the registration form's checks and a failed withdrawal. A new AppDriver is used per test, as
 * in MonitorJobsTest. pickDate opens the date screen on a tab, pick sets a picker and returns the
 * date string the request should carry, and finishDate confirms and hands the result back to the
 * group screen.
 */
package com.quavora.jcloud.monitor;

import static com.quavora.jcloud.monitor.MonitorSteps.count;
import static com.quavora.jcloud.monitor.MonitorSteps.json;
import static com.quavora.jcloud.monitor.MonitorSteps.later;
import static com.quavora.jcloud.monitor.MonitorSteps.tab;
import static com.quavora.jcloud.monitor.MonitorSteps.type;
import static com.quavora.jcloud.monitor.MonitorSteps.user;
import static com.quavora.jcloud.monitor.MonitorSteps.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.DatePicker;

import com.quavora.jcloud.AppDriver;
import com.quavora.jcloud.R;
import com.quavora.jcloud.monitor.factory.FactoryRegisterReviewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import androidx.test.platform.app.InstrumentationRegistry;

/**
 * The rules, branches and error paths that the monitor jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class MonitorRulesTest {
    AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Compares only the latest toast, so it must follow right after the action that should show
     * it.
     */
    private static void assertToast(Activity activity, int text) {
        assertEquals(activity.getString(text), ShadowToast.getTextOfLatestToast());
    }

    // A processor's group has a video tab instead of the map; a failed real-time answer is said
    // on screen and polling goes on every 2 s, but not while the screen is paused.
    @Test
    public void processorGroupTabsAndPolling() throws Exception {
        // No group real-time answer is registered, so that request fails, and the screen must say
        // the network is poor.
        app.signIn(user("'ROLE_PROCESSOR'"))
                .put("api/v1/group/g1/video.json", json("{'accessToken':'tok','list':[{'name':'Door camera'}]}")).start();
        Activity group = MonitorSteps.home(app, R.id.button11);
        TabLayout tabs = (TabLayout) group.findViewById(R.id.tab_layout);
        // A processor's group has four tabs, real time first and video last.
        assertEquals(4, tabs.getTabCount());
        assertEquals(group.getString(R.string.monitor_real_time), tabs.getTabAt(0).getText().toString());
        assertEquals(group.getString(R.string.monitor_video), tabs.getTabAt(3).getText().toString());
        waitText(app, group, group.getString(R.string.monitor_network_not_good));
        later(app, 2000);
        // Polling goes on after the failure: 2000 ms later the second request is made.
        MonitorSteps.waitCount(app, "GET /api/v2/group/g1/realtime", 2);

        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // While paused, 6000 ms would allow three polls at 2 s, yet the count must stay at 2.
        instrumentation.callActivityOnPause(group);
        later(app, 6000);
        assertEquals(2, count(app, "GET /api/v2/group/g1/realtime"));
        instrumentation.callActivityOnResume(group);
        app.idle();

        tab(app, group, 3);
        waitText(app, group, "Door camera");
    }

    // For a manufacturer: a failed map answer shows its message; the analysis offers items a and b
    // only and needs an item and a device; the count filter has no item b and keeps at least one;
    // a group needs a name. None of these sends anything.
    @Test
    public void errorsAndEmptyChoices() throws Exception {
        // No map answer is registered, so the map request fails with the "not found" toast.
        app.signIn(user("'ROLE_MANUFACTURER'"))
                .put("api/v2/group/g1/cnc.json", json("{'list':[{'id':'m1','name':'Lathe 1'}]}"))
                .put("api/v2/group/g1/statistical.json", "{}")
                .put("api/v1/group/list.json", json("[{'id':'g2','name':'Plant A'}]"))
                .put("api/v2/group/cnc.json", "{}")
                .start();
        // This home button opens the group's analysis tab, which lists the devices from cnc.json.
        Activity group = MonitorSteps.home(app, R.id.button13);
        MonitorSteps.waitToast(app, "not found");

        waitText(app, group, "Lathe 1");
        // Item c's switch is hidden, so the analysis offers items a and b only.
        assertFalse(group.findViewById(R.id.toggle_c_layout).isShown());
        // The checks run in order: first a device, then an item, each with its own toast.
        group.findViewById(R.id.submit).performClick();
        assertToast(group, R.string.monitor_analysis_device_is_null);
        ((CompoundButton) group.findViewById(R.id.device_status_toggle)).setChecked(false);
        group.findViewById(R.id.submit).performClick();
        assertToast(group, R.string.monitor_analysis_items_is_null);

        tab(app, group, 2);
        app.waitForRequest("GET /api/v2/group/g1/statistical");
        group.findViewById(R.id.edit_layout).performClick();
        app.idle();
        Dialog filter = ShadowDialog.getLatestDialog();
        ViewGroup items = (ViewGroup) filter.findViewById(R.id.drag_container);
        // The count filter shows four items, and item b is not among them.
        assertEquals(4, items.getChildCount());
        assertFalse(AppDriver.texts(items).contains(group.getString(R.string.monitor_count_b)));
        // Turning off the first item leaves none chosen, so OK is refused and the dialog stays
        // open.
        items.getChildAt(0).findViewById(R.id.toggle).performClick();
        filter.findViewById(R.id.ok).performClick();
        assertToast(group, R.string.monitor_analysis_items_is_null);
        assertTrue(filter.isShowing());

        group.findViewById(R.id.title).performClick();
        Activity list = app.next(group);
        waitText(app, list, "Plant A");
        MonitorSteps.clickText(list, "Add");
        Activity add = MonitorSteps.nextWhenStarted(app, list);
        add.findViewById(R.id.save).performClick();
        // Saving a new group with an empty name is refused.
        assertToast(add, R.string.monitor_group_name_null);
        app.idle();
        // None of the refused actions may have sent its request.
        for (String sent : new String[]{"GET /api/v1/group/create", "GET /api/v2/group/g1/analyze", "GET /api/v1/behavior"}) {
            assertEquals(sent, 0, count(app, sent));
        }
    }

    // Each date tab returns its own range: a day, a year, a custom span; the month tab needs a
    // month; the last and next day buttons move by one day but not past today.
    @Test
    public void dateChoices() throws Exception {
        // An almost empty statistics answer is enough, because only the requests' date parameters
        // are checked.
        app.signIn(user("'ROLE_PROCESSOR'")).put("api/v2/group/g1/statistical.json", json("{'index':{}}")).start();
        Activity group = MonitorSteps.home(app, R.id.button12);
        app.waitForRequest("GET /api/v2/group/g1/statistical");
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        String today = day.format(calendar.getTime());
        calendar.add(Calendar.DATE, -2);
        String twoDaysAgo = day.format(calendar.getTime());

        // One step back lands two days ago, so the screen opens on yesterday.
        group.findViewById(R.id.last_date_layout).performClick();
        app.waitForRequest("GET /api/v2/group/g1/statistical", json("'startTime':'" + twoDaysAgo + "'"), json("'timeType':'d'"));
        // Three steps forward reach yesterday and then today; the third is refused, so the count
        // is the first load plus three = 4.
        for (int i = 0; i < 3; i++) {
            group.findViewById(R.id.next_date_layout).performClick();
        }
        app.waitForRequest("GET /api/v2/group/g1/statistical", json("'startTime':'" + today + "'"));
        app.idle();
        assertEquals(4, count(app, "GET /api/v2/group/g1/statistical"));

        Activity dates = pickDate(group, 1);
        dates.findViewById(R.id.ok).performClick();
        // The month tab refuses OK when no month is picked, and the screen stays open.
        assertToast(dates, R.string.monitor_selected_month_null);
        assertFalse(dates.isFinishing());

        dates = pickDate(group, 0);
        // A day 40 days back gives a one-day range: start and end are the same date, with type d.
        String picked = pick((DatePicker) dates.findViewById(R.id.date_picker), -40);
        finishDate(group, dates);
        app.waitForRequest("GET /api/v2/group/g1/statistical", json("'startTime':'" + picked + "','endTime':'" + picked + "','timeType':'d'"));

        dates = pickDate(group, 2);
        ((RecyclerView) dates.findViewById(R.id.recycler)).getChildAt(0).performClick();
        finishDate(group, dates);
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        app.waitForRequest("GET /api/v2/group/g1/statistical", json("'startTime':'" + year + "','endTime':'" + year + "','timeType':'y'"));

        dates = pickDate(group, 3);
        // A custom span from 60 to 30 days back is sent with type x and shown as start~end.
        String start = pick((DatePicker) dates.findViewById(R.id.start_date_picker), -60);
        String end = pick((DatePicker) dates.findViewById(R.id.end_date_picker), -30);
        finishDate(group, dates);
        app.waitForRequest("GET /api/v2/group/g1/statistical", json("'startTime':'" + start + "','endTime':'" + end + "','timeType':'x'"));
        waitText(app, group, start + "~" + end);
    }

    /**
     * Opens the date screen from the group and switches it to the given tab.
     */
    private Activity pickDate(Activity group, int tab) {
        group.findViewById(R.id.date_layout).performClick();
        Activity dates = app.next(group);
        tab(app, dates, tab);
        return dates;
    }

    /**
     * OK must finish the date screen before its result is handed back to the group.
     */
    private void finishDate(Activity group, Activity dates) {
        dates.findViewById(R.id.ok).performClick();
        assertTrue(dates.isFinishing());
        MonitorSteps.returnResult(app, group, dates);
    }

    /** Sets a picker to a day this many days from today; returns it as the app writes it. */
    private static String pick(DatePicker picker, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, days);
        // Calendar months and DatePicker.updateDate both count from 0, so the month passes
        // unchanged.
        picker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Written without zero padding, as "yyyy-M-d", to match the request's date parameters.
        return new SimpleDateFormat("yyyy-M-d").format(calendar.getTime());
    }

    // The processor form checks its fields in order and sends the device count, and its review
    // withdraws it; the withdrawal of a stored registration that the back end no longer has shows
    // its message and keeps the review and the stored registration.
    @Test
    public void processorRegistration() throws Exception {
        // Cuts the user JSON's last character, its closing brace, and appends a stored
        // manufacturer registration r0, then closes it again.
        String user = user("'ROLE_USER'");
        app.signIn(user.substring(0, user.length() - 1) + json(",'reg':[{'id':'r0','role':'ROLE_MANUFACTURER','company':'Old Co','sysType':[]}]}"))
                .put("api/v1/manufacturer/realtime.json", "{}").start();
        Activity entry = MonitorSteps.home(app, R.id.button10);
        entry.findViewById(R.id.factory_register).performClick();
        Activity form = app.next(entry);
        form.findViewById(R.id.submit).performClick();
        // The form checks company first, then device count, then system type, so each submit shows
        // only the first missing field.
        assertToast(form, R.string.monitor_company_is_null);
        type(form, R.id.factory_name_edit, "Plant Co");
        form.findViewById(R.id.submit).performClick();
        assertToast(form, R.string.monitor_cnc_is_null);
        type(form, R.id.device_number_edit, "3");
        type(form, R.id.contact_edit, "Wang");
        type(form, R.id.phone_edit, "13900000000");
        form.findViewById(R.id.submit).performClick();
        assertToast(form, R.string.monitor_sys_type_is_null);

        // a count too large for an int is refused as well
        MonitorSteps.clickText(form, MonitorJobsTest.FANUC);
        // 99999999999 is above the int limit of 2147483647, so the count is refused with the same
        // message as an empty one.
        type(form, R.id.device_number_edit, "99999999999");
        form.findViewById(R.id.submit).performClick();
        assertToast(form, R.string.monitor_cnc_is_null);
        app.idle();
        // No refused submit may have sent a register request.
        assertEquals(0, count(app, "GET /api/v1/role/register"));

        type(form, R.id.device_number_edit, "3");
        form.findViewById(R.id.submit).performClick();
        // The device count is sent as the string "3".
        app.waitForRequest("GET /api/v1/role/register", json("'role':'ROLE_PROCESSOR','company':'Plant Co','cnc':'3'"));
        Activity review = MonitorSteps.nextWhenStarted(app, form);
        assertEquals(FactoryRegisterReviewActivity.class, review.getClass());
        assertTrue(AppDriver.screenText(review).contains("Plant Co"));

        // Reads the id that MonitorManager kept from the register answer, so the delete path can
        // be checked.
        String id = MonitorManager.findRegister("ROLE_PROCESSOR").id;
        review.findViewById(R.id.submit).performClick();
        app.waitForRequest("DELETE /api/v2/reg/" + id);
        MonitorSteps.waitFinished(app, review);
        assertEquals(null, MonitorManager.findRegister("ROLE_PROCESSOR"));

        // The stored r0 registration opens its review from the monitor's Manufacturer link.
        entry.findViewById(R.id.manufacturer_monitor).performClick();
        Activity monitor = app.next(entry);
        waitText(app, monitor, "Manufacturer");
        MonitorSteps.clickText(monitor, "Manufacturer");
        Activity stale = app.next(monitor);
        assertTrue(AppDriver.screenText(stale).contains("Old Co"));
        stale.findViewById(R.id.submit).performClick();
        // No answer covers r0's delete, so it fails.
        app.waitForRequest("DELETE /api/v2/reg/r0");
        // Waits for the progress layout to hide, which marks the end of the failed request.
        app.waitForGone(stale.findViewById(R.id.circle_progressBar_layout));
        assertTrue(ShadowToast.showedToast("not found"));
        assertFalse(stale.isFinishing());
        // After the failure, the review stays open and the stored registration is kept.
        assertEquals("r0", MonitorManager.findRegister("ROLE_MANUFACTURER").id);
    }
}
