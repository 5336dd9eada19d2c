/*
 * Drives the owner's side of one repair task under Robolectric. Each test signs in as the owner,
 * serves a one-task list and walks Home, then the task list, then the task's details screen
 * through openTask. It then acts on that screen and checks both the request bodies the app sends
 * and what the screen shows afterwards. Documents a test needs beyond the list, such as the
 * company record, are put before openTask starts the back end. Each test builds its own AppDriver
 * in setUp and stops it in tearDown.
 */
package com.quavora.jcloud.repair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.RadioButton;

import com.quavora.jcloud.AppDriver;
import com.quavora.jcloud.R;
import com.quavora.jcloud.repair.user.CancelRepairTaskActivity;
import com.quavora.jcloud.repair.user.CompanyInfoActivity;
import com.quavora.jcloud.repair.user.RatingRepairTaskActivity;
import com.quavora.jcloud.repair.user.UserTaskDescActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The owner's task, from Home's task entries through the repair main's task list.
 */
@RunWith(RobolectricTestRunner.class)
public class OwnerTaskJobTest {

    /**
     * A JSON fragment that begins with its key rather than a whole object, so it can be spliced
     * into both task documents between their other fields.
     */
    static final String OWNER = "\"owner\":{\"name\":\"Owner\",\"mobile\":\"13800000000\",\"company\":\"Own Works\","
            + "\"address\":{\"district\":[\"Beijing\",\"Beijing\"],\"street\":\"1 Road\"}}";
    /**
     * A new task (status 0) with one bid from company co1 and no dealer; the bid's street is the
     * text the first test taps to open the company screen.
     */
    static final String BID_TASK = "{\"id\":\"T1\",\"status\":0,\"title\":\"Spindle stops\",\"detail\":\"Stops at high speed\","
            + "\"finishReq\":\"未申请\",\"cnc\":{\"id\":\"c1\",\"name\":\"Lathe One\",\"brand\":\"Acme\"}," + OWNER + ","
            + "\"bid\":[{\"id\":\"co1\",\"name\":\"Fix Co\",\"address\":{\"street\":\"9 Fix St\"},\"star\":4,\"days\":3}]}";
    /**
     * A task in repair (status 1) with a dealer, one worker and a finishReq value marking a finish
     * that waits for the owner, so the details screen offers Finish, Reject and Report.
     */
    static final String CONFIRMING_TASK = "{\"id\":\"T1\",\"status\":1,\"title\":\"Spindle stops\",\"detail\":\"Stops at high speed\","
            + "\"finishReq\":\"确认中\"," + OWNER + ",\"dealer\":{\"id\":\"co1\",\"name\":\"Mr Fix\",\"company\":\"Fix Co\","
            + "\"address\":{\"street\":\"9 Fix St\"}},\"worker\":[{\"id\":\"w1\",\"name\":\"Wang\",\"mobile\":\"13700000000\"}]}";

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop(); // the back end is gone: the request fails
    }

    /** Home's entry, the task list and the task. */
    private Activity openTask(String entry, String task) throws Exception {
        // Wraps the single task in a JSON array so it is served as the whole task list.
        app.signIn(RepairSteps.OWNER).put("api/v2/fix.json", "[" + task + "]").start();
        Activity main = app.launch();
        // Waits for the entry first, because tap throws an AssertionError when no shown view has
        // the exact text.
        RepairSteps.waitText(app, main, entry);
        RepairSteps.tap(app, main, entry);
        // The screen the Home entry started, the repair main with its task list.
        Activity repair = app.next(main);
        RepairSteps.waitText(app, repair, "Spindle stops");
        RepairSteps.tap(app, repair, "Spindle stops");
        Activity desc = app.next(repair);
        assertEquals(UserTaskDescActivity.class, desc.getClass());
        // The detail text appears only once the task has loaded, so the returned screen is ready
        // for taps.
        RepairSteps.waitText(app, desc, "Stops at high speed");
        return desc;
    }

    @Test
    public void ownerAgreesToABidderAfterReadingItsCompany() throws Exception {
        // Put before openTask, so the company's record can be fetched when the bid's street is
        // tapped.
        app.put("api/v2/company/co1.json", "{\"id\":\"co1\",\"company\":\"Fix Co\",\"name\":\"Mr Fix\","
                + "\"mobile\":\"13900000000\",\"detail\":\"Lathes and mills\",\"tag\":[\"FANUC\"],\"address\":{\"street\":\"9 Fix St\"}}");
        Activity desc = openTask("New tasks", BID_TASK);
        // The owner's list of new tasks is asked for with f set to u and status 0.
        app.waitForRequest("GET /api/v2/fix", "\"f\":\"u\"", "\"s\":\"0\"");
        // Before dispatch, the screen lists the bid and offers both Edit and Cancel task.
        RepairSteps.waitText(app, desc, "Fix Co", "9 Fix St", "Edit", "Cancel task");
        RepairSteps.tap(app, desc, "9 Fix St");
        Activity company = app.next(desc);
        assertEquals(CompanyInfoActivity.class, company.getClass());
        RepairSteps.waitText(app, company, "Lathes and mills", "Mr Fix", "FANUC");
        // Agreeing must close the company screen with RESULT_OK, since returnResult fails on any
        // other code before passing the result back.
        company.findViewById(R.id.agree).performClick();
        RepairSteps.returnResult(app, desc, company);
        // Agreeing dispatches the task: the PUT names co1 as dealer and moves the status to 1.
        app.waitForRequest("PUT /api/v2/fix/T1", "\"dealer\":\"co1\"", "\"status\":1");
        // dispatched to the company: no more bids or cancel, the finish waits for the company
        RepairSteps.waitText(app, desc, "Mr Fix", "13900000000", "Waiting for the company to finish");
        assertFalse(AppDriver.screenText(desc).contains("Cancel task"));
    }

    @Test
    public void ownerCancelsWithAReason() throws Exception {
        Activity desc = openTask("New tasks", BID_TASK);
        RepairSteps.tap(app, desc, "Cancel task");
        Activity cancel = app.next(desc);
        assertEquals(CancelRepairTaskActivity.class, cancel.getClass());
        // The chosen reason goes out as cancelReason together with status 3, the cancelled state.
        RepairSteps.tap(app, cancel, "Solved already");
        RepairSteps.tap(app, cancel, "Submit");
        app.waitForRequest("PUT /api/v2/fix/T1", "\"cancelReason\":\"Solved already\"", "\"status\":3");
        // The result is handed back only after the PUT has been seen, so the details screen
        // reloads a task that is already cancelled.
        RepairSteps.returnResult(app, desc, cancel);
        RepairSteps.waitText(app, desc, "Repair again");
        assertFalse(AppDriver.screenText(desc).contains("Cancel task"));
    }

    @Test
    public void aFailedCancelShowsItsMessageAndStays() throws Exception {
        Activity desc = openTask("New tasks", BID_TASK);
        RepairSteps.tap(app, desc, "Cancel task");
        Activity cancel = app.next(desc);
        RepairSteps.tap(app, cancel, "Other");
        app.stop(); // the back end is gone: the request fails
        RepairSteps.tap(app, cancel, "Submit");
        // The failed request surfaces as a toast carrying the connection error's text, and the
        // cancel screen does not close.
        RepairSteps.waitToast(app, "127.0.0.1");
        assertFalse(cancel.isFinishing());
    }

    @Test
    public void ownerConfirmsTheFinishAndRatesTheCompany() throws Exception {
        Activity desc = openTask("Tasks in progress", CONFIRMING_TASK);
        // A confirming task shows its worker and the three finish actions.
        RepairSteps.waitText(app, desc, "Wang", "Finish", "Reject", "Report");
        RepairSteps.tap(app, desc, "Finish");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's positive button sends status 2 together with the finished finishReq value.
        app.waitForRequest("PUT /api/v2/fix/T1", "\"status\":2", "\"finishReq\":\"完成\"");
        // The rating screen is started after the PUT returns, so the test waits for a started
        // intent before taking the screen with next.
        app.waitFor(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return org.robolectric.Shadows.shadowOf(desc).peekNextStartedActivity() != null;
            }
        });
        Activity rating = app.next(desc);
        assertEquals(RatingRepairTaskActivity.class, rating.getClass());
        ((RadioButton) rating.findViewById(R.id.resolved_yes)).setChecked(true);
        RepairSteps.tap(app, rating, "Submit");
        // Rating goes to the task's star path, with fixed set to true by the checked resolved-yes
        // button.
        app.waitForRequest("PUT /api/v2/fix/T1/star", "\"fixed\":true", "\"method\":\"On site\"");
        RepairSteps.returnResult(app, desc, rating);
        // finished: rating and report stay offered
        RepairSteps.waitText(app, desc, "Rate", "Report");
    }
}
