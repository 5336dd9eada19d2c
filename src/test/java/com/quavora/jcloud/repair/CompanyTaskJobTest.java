/*
 * Drives a repair company's task screens through Robolectric. Each test signs in as the company,
 * serves one task from the fix endpoint, and opens it from one of Home's task entries through its
 * list. It then taps through the dispatch, report, grab, comment and diagnosis screens. A fresh
 * AppDriver per test answers requests with the JSON put on it and records the requests that the
 * tests wait for. openTask must run before reopen, because it stores the list activity that reopen
 * taps again.
 */
package com.quavora.jcloud.repair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.quavora.jcloud.AppDriver;
import com.quavora.jcloud.R;
import com.quavora.jcloud.repair.company.AddReportActivity;
import com.quavora.jcloud.repair.company.AssignActivity;
import com.quavora.jcloud.repair.company.CompanyTaskDescActivity;
import com.quavora.jcloud.repair.company.DiagnosisActivity;
import com.quavora.jcloud.repair.company.ReportActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * A repair company's task, from Home's task entries through the repair main's lists.
 */
@RunWith(RobolectricTestRunner.class)
public class CompanyTaskJobTest {

    /**
     * Holds the task's fields without the outer braces, so tests can join a status and other
     * fields and wrap the result in braces. The no-address test also strips both address objects
     * from it with String.replace.
     */
    static final String BASE = "\"id\":\"T1\",\"title\":\"Spindle stops\",\"detail\":\"Stops at high speed\","
            + "\"cnc\":{\"id\":\"c1\",\"name\":\"Lathe One\"},"
            + "\"owner\":{\"name\":\"Owner\",\"mobile\":\"13800000000\",\"company\":\"Own Works\",\"address\":{\"street\":\"1 Road\"}},"
            + "\"dealer\":{\"name\":\"Boss\",\"company\":\"Fix Co\",\"address\":{\"street\":\"9 Fix St\"}}";
    /**
     * Holds the report object that is joined into a task body; its pictures are given as paths,
     * which the report request is later expected to send back unchanged.
     */
    static final String REPORT = "\"report\":{\"warranty\":\"In warranty\",\"method\":\"On site\",\"finish\":\"Complete\","
            + "\"free\":\"Free\",\"fee\":0,\"phenomenon\":\"Spindle stalls\",\"reason\":\"Worn belt\",\"detail\":\"Belt replaced\","
            + "\"change\":\"Parts replaced\",\"parts\":\"Belt B-12\","
            + "\"pic\":[\"/upload/files/r1.jpg\",\"/upload/files/r2.jpg\"]}";

    /**
     * Holds the driver for the current test; it is created in setUp and stopped in tearDown, so no
     * served answer or log carries over between tests.
     */
    private AppDriver app;
    /**
     * Set by openTask and read by reopen, so reopen only works after openTask has run in the same
     * test.
     */
    private Activity list;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Home's entry, the task list of the repair main and the task. */
    private Activity openTask(String entry, String task) throws Exception {
        // Answers must be put before start, so the fix list is registered together with the
        // company sign-in before the app launches; the list holds just the given task.
        app.signIn(RepairSteps.COMPANY).put("api/v2/fix.json", "[" + task + "]").start();
        Activity main = app.launch();
        RepairSteps.waitText(app, main, entry);
        RepairSteps.tap(app, main, entry);
        list = app.next(main);
        // Waiting for the CNC name means the list has its answer before the row is tapped.
        RepairSteps.waitText(app, list, "Lathe One");
        return reopen();
    }

    /** Opens the task from its list. */
    private Activity reopen() {
        RepairSteps.tap(app, list, "Lathe One");
        Activity desc = app.next(list);
        // The task page is ready once the task's detail text appears.
        assertEquals(CompanyTaskDescActivity.class, desc.getClass());
        RepairSteps.waitText(app, desc, "Stops at high speed");
        return desc;
    }

    @Test
    public void companyAssignsTwoWorkersAndFinishesWithAReport() throws Exception {
        app.put("api/v2/worker.json", "[{\"id\":\"w1\",\"name\":\"Wang\",\"mobile\":\"13700000001\"},"
                + "{\"id\":\"w2\",\"name\":\"Li\",\"mobile\":\"13700000002\"}]")
                .put("api/v2/worker/fix.json", "[{\"id\":\"w1\",\"name\":\"Wang\",\"nameString\":\"Wang (engineer)\",\"mobile\":\"13700000001\","
                + "\"jobs\":\"2\",\"coord\":{\"x\":116.4,\"y\":39.9}},{\"id\":\"w2\",\"name\":\"Li\",\"nameString\":\"Li (engineer)\","
                + "\"mobile\":\"13700000002\",\"jobs\":\"0\",\"coord\":{\"x\":116.5,\"y\":39.8}}]");
        Activity desc = openTask("Tasks in progress", "{" + BASE + ",\"status\":1,\"finishReq\":\"未申请\"," + REPORT + "}");
        // The list request for this entry is expected to carry f=f and s=1; the served task's
        // status is also 1.
        app.waitForRequest("GET /api/v2/fix", "\"f\":\"f\"", "\"s\":\"1\"");
        RepairSteps.waitText(app, desc, "Dispatch", "Write report", "Own Works");

        RepairSteps.tap(app, desc, "Dispatch");
        Activity assign = app.next(desc);
        assertEquals(AssignActivity.class, assign.getClass());
        RepairSteps.waitText(app, assign, "Wang (engineer)", "Li (engineer)");
        // a worker's row brings the map to the worker's marker
        RepairSteps.tap(app, assign, "Li (engineer)");
        // Reads the markers that are currently on screen: after the row tap only one is expected,
        // titled with the worker's name rather than the row's nameString.
        List<Marker> shown = ((MapView) assign.findViewById(R.id.map)).getMap().getMapScreenMarkers();
        assertEquals(1, shown.size());
        assertEquals("Li", shown.get(0).getTitle());
        RepairSteps.tap(app, assign, "Ok");
        // Pressing Ok with no worker ticked must only raise this toast; the PUT awaited below
        // comes after both rows are ticked.
        assertEquals("Please choose a worker", ShadowToast.getTextOfLatestToast());
        toggle(assign, "Wang (engineer)");
        toggle(assign, "Li (engineer)");
        RepairSteps.tap(app, assign, "Ok");
        // The ids go out in the order the rows were ticked, w1 then w2.
        app.waitForRequest("PUT /api/v2/fix/T1", "\"worker\":[\"w1\",\"w2\"]");
        // Delivers the assign screen's result back to the task page, which then reloads the task
        // and shows both workers' mobiles.
        RepairSteps.returnResult(app, desc, assign);
        // the task keeps the workers that the ids name
        RepairSteps.waitText(app, desc, "13700000001", "13700000002");

        RepairSteps.tap(app, desc, "Write report");
        Activity report = app.next(desc);
        assertEquals(AddReportActivity.class, report.getClass());
        // The report form opens filled from the task's report, so the phenomenon and parts are
        // already present and only the reason is edited.
        RepairSteps.waitText(app, report, "Spindle stalls", "Belt B-12");
        ((EditText) report.findViewById(R.id.error_reason_edit)).setText("Worn belt, loose pulley");
        RepairSteps.tap(app, report, "Save and finish");
        // the report's pictures, answered as full addresses, go back as the paths that the task keeps
        app.waitForRequest("PUT /api/v2/fix/T1/report", "\"reason\":\"Worn belt, loose pulley\"",
                "\"pic\":[\"/upload/files/r1.jpg\",\"/upload/files/r2.jpg\"]");
        // A second PUT on the task itself is awaited after the report's; it keeps status 1 and
        // changes finishReq from the value the task was served with to another value.
        app.waitForRequest("PUT /api/v2/fix/T1 ", "\"status\":1", "\"finishReq\":\"确认中\"");
        RepairSteps.returnResult(app, desc, report);
        // waiting for the owner: the report that the task keeps can be read, the workers stay
        RepairSteps.waitText(app, desc, "Read report", "13700000001", "13700000002");
        // Once finishReq has changed, the write action must be gone and only the read action is
        // offered.
        assertFalse(AppDriver.screenText(desc).contains("Write report"));
        RepairSteps.tap(app, desc, "Read report");
        Activity read = app.next(desc);
        assertEquals(ReportActivity.class, read.getClass());
        RepairSteps.waitText(app, read, "Worn belt, loose pulley", "Belt B-12");
    }

    /** Ticks the worker's row of the assign list. */
    private void toggle(Activity assign, String worker) {
        // The worker's name view sits two levels below the row that holds the toggle, so the code
        // climbs two parents and then finds R.id.toggle inside that row; a different row layout
        // depth would break this.
        RepairSteps.tap(app, ((android.view.ViewGroup) RepairSteps.find(assign.getWindow().getDecorView(), worker)
                .getParent().getParent()).findViewById(R.id.toggle));
    }

    @Test
    public void companyGrabsANewTaskWithItsArrivalDays() throws Exception {
        Activity desc = openTask("New tasks", "{" + BASE + ",\"status\":0}");
        RepairSteps.tap(app, desc, "Grab order");
        // The first tap, made with the days field empty, must only raise the toast.
        assertEquals("Please enter the days until arrival", ShadowToast.getTextOfLatestToast());
        ((EditText) desc.findViewById(R.id.grab_order_arrival_time)).setText("2");
        // The dialog's negative button is pressed here, and the bid request carrying days "2" is
        // awaited right after it.
        RepairSteps.tap(app, desc, "Grab order");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        app.waitForRequest("PUT /api/v2/fix/T1/bid", "\"days\":\"2\"");
        RepairSteps.waitText(app, desc, "Exit grab order");
        // After the grab, the days field's layout is hidden and the exit action replaces it.
        assertFalse(desc.findViewById(R.id.grab_order_layout).isShown());
        // Counts the bid requests in the log by splitting on the request line: a log that holds it
        // once in its middle splits into two pieces, so 2 - 1 = 1.
        assertEquals(1, app.log().split("PUT /api/v2/fix/T1/bid").length - 1);
        // the same request gives the order up, from the task opened anew: the grab is offered again
        desc.finish();
        desc = reopen();
        RepairSteps.waitText(app, desc, "Exit grab order");
        RepairSteps.tap(app, desc, "Exit grab order");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The exit button disappearing is the sign that the give-up answer has been handled.
        app.waitForGone(desc.findViewById(R.id.exit_grab_order));
        assertTrue(desc.findViewById(R.id.grab_order_layout).isShown());
        // A second bid request means giving up uses the same endpoint as grabbing.
        assertEquals(2, app.log().split("PUT /api/v2/fix/T1/bid").length - 1);
    }

    @Test
    public void companyOpensATaskWhoseOwnerHasNoAddress() throws Exception {
        // owner and dealer come without an address: the headers still show them, with no address
        Activity desc = openTask("Finished tasks", "{" + BASE.replace(",\"address\":{\"street\":\"1 Road\"}", "")
                .replace(",\"address\":{\"street\":\"9 Fix St\"}", "") + ",\"status\":2," + REPORT + "}");
        // The owner's company appearing shows that the page has rendered the task without its
        // addresses.
        RepairSteps.waitText(app, desc, "Own Works");
        View header = desc.findViewById(R.id.address_info_header);
        assertTrue(header.isShown());
        assertEquals("Owner", ((TextView) header.findViewById(R.id.name)).getText().toString());
        // A missing address must come out as an empty text rather than a placeholder.
        assertEquals("", ((TextView) header.findViewById(R.id.address)).getText().toString());
        RepairSteps.tap(app, desc, "Read report");
        Activity read = app.next(desc);
        RepairSteps.waitText(app, read, "Own Works", "Fix Co", "Belt B-12");
        // The report page also leaves the user's address empty while still showing both companies.
        assertEquals("", ((TextView) read.findViewById(R.id.user_address)).getText().toString());
    }

    @Test
    public void companyCommentsAFinishedTaskAndReadsItsReportAndDiagnosis() throws Exception {
        // These serve the CNC summary and its alarm list under the task's cnc id c1, which the
        // diagnosis screen loads.
        app.put("api/v2/diagnose/cnc/c1.json", "{\"id\":\"c1\",\"name\":\"Lathe One\",\"state\":1,\"tool\":\"T7\"}")
                .put("api/v2/diagnose/alarm/c1.json", "{\"alarm\":[{\"id\":\"a1\",\"code\":\"E100\",\"msg\":\"Spindle overload\",\"duration\":\"5 min\"}]}");
        Activity desc = openTask("Finished tasks", "{" + BASE + ",\"status\":2," + REPORT + "}");
        RepairSteps.tap(app, desc, "Comment");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Pressing the positive button with the comment box still empty must leave the dialog open
        // and send nothing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("an empty comment keeps the dialog", dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.comment_edit)).setText("Quick to pay");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The comment is sent as a field of the task's own PUT.
        app.waitForRequest("PUT /api/v2/fix/T1", "\"comment\":\"Quick to pay\"");
        RepairSteps.waitToast(app, "Comment sent");

        RepairSteps.tap(app, desc, "Read report");
        Activity read = app.next(desc);
        assertEquals(ReportActivity.class, read.getClass());
        RepairSteps.waitText(app, read, "Spindle stalls", "Belt replaced", "Belt B-12");

        // Diagnose is tapped on the task page itself, after the report screen has been opened from
        // it.
        RepairSteps.tap(app, desc, "Diagnose");
        Activity diagnosis = app.next(desc);
        assertEquals(DiagnosisActivity.class, diagnosis.getClass());
        RepairSteps.waitText(app, diagnosis, "Lathe One", "T7", "E100", "Spindle overload");
        // The alarm request asks for page 0 of c1's alarms.
        app.waitForRequest("GET /api/v2/diagnose/alarm", "\"cncId\":\"c1\"", "\"page\":\"0\"");
    }
}
