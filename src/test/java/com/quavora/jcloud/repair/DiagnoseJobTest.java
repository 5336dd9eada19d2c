/*
 * Checks the Diagnose tab against canned server replies: machine rows and their alarms, alarm
 * details, each machine's live diagnosis, a repair application that goes to the machine's earlier
 * recipients, and list reloads. Tests sign in through AppDriver, put JSON replies keyed by request
 * path, launch the main activity and move between activities with app.next. RepairSteps finds
 * views by their text, taps them and waits for text to appear. openDiagnosis reaches a row's
 * diagnose button through the row's parent, and pull drags with raw touch events, then ends the
 * refresh spinner's animation by reflection.
 */
package com.quavora.jcloud.repair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.quavora.jcloud.AppDriver;
import com.quavora.jcloud.R;
import com.quavora.jcloud.repair.company.DiagnosisActivity;
import com.quavora.jcloud.repair.diagnose.ApplyRepairFormActivity;
import com.quavora.jcloud.repair.diagnose.DiagnoseActivity;
import com.quavora.jcloud.repair.diagnose.DiagnoseAlarmDetailsActivity;
import com.quavora.jcloud.repair.diagnose.DiagnoseFragment;
import com.quavora.jcloud.repair.user.UserTaskDescActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

/**
 * The Diagnose tab's machines, their alarms' details, each machine's live diagnosis and an
 * application for repair that becomes the machine's task.
 */
@RunWith(RobolectricTestRunner.class)
public class DiagnoseJobTest {

    /**
     * Diagnose list reply for the first and last tests: machines c1 and c2 with one alarm each.
     */
    static final String MACHINES = "[{\"id\":\"c1\",\"name\":\"Lathe One\",\"state\":3,"
            + "\"alarm\":[{\"id\":\"a1\",\"code\":\"E100\",\"msg\":\"Spindle overload\",\"duration\":\"5 min\"}]},"
            + "{\"id\":\"c2\",\"name\":\"Mill Two\",\"state\":1,"
            + "\"alarm\":[{\"id\":\"a2\",\"code\":\"E200\",\"msg\":\"Door open\",\"duration\":\"1 min\"}]}]";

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
    public void aMachineShowsItsAlarmDetailsAndDiagnosisAndAppliesForRepair() throws Exception {
        // c1/a1 answers the alarm details, cnc/c1 and cnc/c2 the live diagnoses, and c2 the repair
        // form data, whose send entry s1 must come back in the fix request.
        app.signIn(RepairSteps.OWNER)
                .put("api/v2/diagnose.json", MACHINES)
                .put("api/v2/diagnose/c1/a1.json", "{\"cnc\":{\"id\":\"c1\",\"name\":\"Lathe One\"},"
                        + "\"alarm\":{\"id\":\"a1\",\"code\":\"E100\",\"msg\":\"Spindle overload\"},\"content\":\"Lower the feed rate\"}")
                .put("api/v2/diagnose/cnc/c1.json", "{\"id\":\"c1\",\"name\":\"Lathe One\",\"state\":3,\"tool\":\"T3\"}")
                .put("api/v2/diagnose/cnc/c2.json", "{\"id\":\"c2\",\"name\":\"Mill Two\",\"state\":1,\"tool\":\"T7\",\"fault\":\"Door open\"}")
                .put("api/v2/diagnose/c2.json", "{\"cnc\":{\"id\":\"c2\",\"brand\":\"Haas\",\"madeSN\":\"VF-2\"},"
                        + "\"alarm\":[{\"id\":\"a2\",\"code\":\"E200\",\"msg\":\"Door open\"}],"
                        + "\"contact\":{\"address\":{\"district\":[\"Beijing\"],\"street\":\"2 Mill Road\"}},\"send\":[{\"id\":\"s1\"}]}")
                .start();
        Activity main = app.launch();
        main.findViewById(R.id.tab_diagnose).performClick();
        app.idle();
        RepairSteps.waitText(app, main, "Lathe One", "Mill Two");
        // both machines open: each shows its alarm under it
        RepairSteps.tap(app, main, "Lathe One");
        RepairSteps.tap(app, main, "Mill Two");
        RepairSteps.waitText(app, main, "E100", "Spindle overload", "E200", "Door open");
        // an alarm row opens the alarm's details with the advice
        RepairSteps.tap(app, main, "Spindle overload");
        Activity details = app.next(main);
        assertEquals(DiagnoseAlarmDetailsActivity.class, details.getClass());
        // The details screen asks for the advice with a POST naming both the alarm and the
        // machine.
        app.waitForRequest("POST /api/v2/diagnose ", "\"alarm\":\"a1\"", "\"cnc\":\"c1\"");
        RepairSteps.waitText(app, details, "Lathe One", "E100", "Lower the feed rate");
        // each machine's diagnose action opens its own live diagnosis
        RepairSteps.waitText(app, openDiagnosis(main, "Lathe One"), "Lathe One", "T3");
        Activity diagnosis = openDiagnosis(main, "Mill Two");
        // Mill Two's reply carries a fault, and its screen offers Apply for repair.
        RepairSteps.waitText(app, diagnosis, "Mill Two", "T7", "Door open", "Apply for repair");
        // its application starts from the machine's form and goes again to whom it went before
        RepairSteps.tap(app, diagnosis, "Apply for repair");
        Activity form = app.next(diagnosis);
        assertEquals(ApplyRepairFormActivity.class, form.getClass());
        // The form is filled from the c2 reply: the machine's brand and serial, the alarm code and
        // the contact address.
        RepairSteps.waitText(app, form, "Haas", "VF-2", "E200", "Beijing", "2 Mill Road");
        ((EditText) form.findViewById(R.id.title_edit)).setText("Door fault");
        ((EditText) form.findViewById(R.id.detail_edit)).setText("The door does not close");
        RepairSteps.tap(app, form, "Submit");
        // The earlier recipient s1 is sent again along with the machine's brand and alarm code.
        app.waitForRequest("POST /api/v2/fix ", "\"send\":[\"s1\"]", "\"brand\":\"Haas\"", "\"code\":\"E200\"");
        // the machine's diagnosis, loaded again, leads to its new task
        RepairSteps.returnResult(app, diagnosis, form);
        app.waitForGone(diagnosis.findViewById(R.id.repair_layout));
        RepairSteps.tap(app, diagnosis, "Repair task");
        Activity task = app.next(diagnosis);
        assertEquals(UserTaskDescActivity.class, task.getClass());
        RepairSteps.waitText(app, task, "The door does not close");
        // the task's owner is at the address that the request was sent with
        RepairSteps.tap(app, task, "Edit");
        // The edit screen shows the address the application went out with.
        RepairSteps.waitText(app, app.next(task), "Beijing", "2 Mill Road");
    }

    /** The diagnose action of the machine's row: its live diagnosis. */
    private Activity openDiagnosis(Activity main, String machine) {
        // The text found for the machine name and its diagnose_group button share a parent, so the
        // search goes through that parent and picks this row's button rather than another row's.
        View row = RepairSteps.find(main.getWindow().getDecorView(), machine);
        RepairSteps.tap(app, ((View) row.getParent()).findViewById(R.id.diagnose_group));
        Activity diagnosis = app.next(main);
        assertEquals(DiagnosisActivity.class, diagnosis.getClass());
        return diagnosis;
    }

    @Test
    public void theListReloadsOnPullAndWhenShownAgain() throws Exception {
        app.signIn(RepairSteps.OWNER).put("api/v2/diagnose.json", "[]").start();
        Activity main = app.launch();
        main.findViewById(R.id.tab_diagnose).performClick();
        app.idle();
        RepairSteps.waitText(app, main, "No diagnoses");
        // The machine is added on the server after the first load, so only a reload can show it.
        RepairSteps.serverPut("api/v2/diagnose", "{\"id\":\"c1\",\"name\":\"Lathe One\"}");
        // The swipe layout is looked up in the DiagnoseFragment, found by its class name used as
        // the fragment tag.
        pull(((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag(DiagnoseFragment.class.getName())
                .getView().findViewById(R.id.swipe_refresh));
        RepairSteps.waitText(app, main, "Lathe One");
        RepairSteps.serverPut("api/v2/diagnose", "{\"id\":\"c2\",\"name\":\"Mill Two\"}");
        // Leaving the tab and coming back must fetch again, which picks up c2 as well.
        main.findViewById(R.id.tab_home).performClick();
        main.findViewById(R.id.tab_diagnose).performClick();
        app.idle();
        RepairSteps.waitText(app, main, "Lathe One", "Mill Two");
        assertTrue(!AppDriver.screenText(main).contains("No diagnoses"));
    }

    @Test
    public void homesDiagnoseEntryShowsTheSameList() throws Exception {
        app.signIn(RepairSteps.OWNER).put("api/v2/diagnose.json", MACHINES).start();
        Activity main = app.launch();
        RepairSteps.waitText(app, main, "Diagnose");
        RepairSteps.tap(app, main, "Diagnose");
        Activity diagnose = app.next(main);
        assertEquals(DiagnoseActivity.class, diagnose.getClass());
        RepairSteps.waitText(app, diagnose, "Lathe One", "Mill Two");
        RepairSteps.tap(app, diagnose, "Back");
        // Back finishes the screen that holds the list.
        assertTrue(diagnose.isFinishing());
    }

    /** A finger drags the list down from its top and lets go. */
    private void pull(View layout) throws Exception {
        // All events share one down time; the ten moves come 10 ms apart, each 80 px lower, so the
        // finger reaches y 810 at 100 ms and lifts there at 120 ms.
        long time = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, x, 10 + i * 80, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 120, MotionEvent.ACTION_UP, x, 810, 0));
        // the spinner's animation ends in a drawn frame, which this host does not draw
        View spinner = null;
        // Keeps the last child whose class's simple name is CircleImageView; if none matches,
        // spinner stays null and the invoke below throws.
        for (int i = 0; i < ((ViewGroup) layout).getChildCount(); i++) {
            if (((ViewGroup) layout).getChildAt(i).getClass().getSimpleName().equals("CircleImageView")) {
                spinner = ((ViewGroup) layout).getChildAt(i);
            }
        }
        // onAnimationEnd is protected in View, so it is called by reflection, and invoke still
        // runs the spinner's own override.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(spinner);
        // Lets the refresh that the ended animation starts run its request before the list is
        // checked.
        app.idle();
    }
}
