/*
 * Checks the repair main screen reached from Home's entries for a company, an owner, a fix worker
 * and a user with no repair role. Each test serves the same five-task list and opens the screen
 * through openRepairMain. It then checks which tab is selected, which state tabs are shown, what
 * each tab's list holds and which list request each tab sends. page finds a tab's page by the
 * status its TaskListView holds. listRequests counts list requests in the driver's log, so a
 * reload shows up as a higher count.
 */
package com.quavora.jcloud.repair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quavora.jcloud.AppDriver;
import com.quavora.jcloud.R;
import com.quavora.jcloud.base.eventcenter.EventCenter;
import com.quavora.jcloud.base.eventcenter.EventName;
import com.quavora.jcloud.base.recyclerview.LoadMoreAdapter;
import com.quavora.jcloud.register.RegisterManagerActivity;
import com.quavora.jcloud.repair.company.CompanyTaskDescActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;
import java.util.regex.Pattern;

/**
 * The repair main screen from Home, its mart and task tabs for each kind of user.
 */
@RunWith(RobolectricTestRunner.class)
public class RepairMainJobTest {

    /** Tasks in the four states; two in repair, each by its own worker. */
    static final String TASKS = "[{\"id\":\"T1\",\"status\":0,\"title\":\"Spindle stops\",\"time\":\"2024-05-01 10:00\","
            + "\"detail\":\"Stops at high speed\",\"hot\":2,\"cnc\":{\"id\":\"c1\",\"name\":\"Lathe One\"},"
            + "\"owner\":{\"name\":\"Owner\",\"company\":\"Own Works\",\"address\":{\"district\":[\"Beijing\",\"Chaoyang\"],\"street\":\"1 Road\"}}},"
            + "{\"id\":\"T3\",\"status\":1,\"title\":\"Belt slips\",\"worker\":[{\"id\":\"w2\",\"name\":\"Li\",\"qcode\":\"q-li\"}]},"
            + "{\"id\":\"T2\",\"status\":1,\"title\":\"Door jams\",\"worker\":[{\"id\":\"w1\",\"name\":\"Wang\",\"qcode\":\"q-wang\"}]},"
            + "{\"id\":\"T4\",\"status\":2,\"title\":\"Coolant leak\"},{\"id\":\"T5\",\"status\":3,\"title\":\"Axis drift\"}]";

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private Activity openRepairMain(String user, String entry) throws Exception {
        // Every user is served the same five tasks; the signed-in user's JSON, with its roles,
        // sets which tabs and lists appear.
        app.signIn(user).put("api/v2/fix.json", TASKS).start();
        Activity main = app.launch();
        RepairSteps.waitText(app, main, entry);
        RepairSteps.tap(app, main, entry);
        // The screen that the tapped Home entry started.
        return app.next(main);
    }

    @Test
    public void companySeesTheMartAndItsTaskTabs() throws Exception {
        Activity repair = openRepairMain(RepairSteps.COMPANY, "Repair mart");
        // A mart row shows the task's district levels joined by a dash.
        RepairSteps.waitText(app, repair, "Spindle stops", "Stops at high speed", "Beijing-Chaoyang");
        // The mart's list asks with f set to m and status 0.
        app.waitForRequest("GET /api/v2/fix", "\"f\":\"m\"", "\"s\":\"0\"");
        RepairSteps.tap(app, repair, "Tasks");
        // A company's task tabs are New, In repair and Finished, and each row shows the machine
        // and the owner's company.
        RepairSteps.waitText(app, repair, "New", "In repair", "Finished", "Lathe One", "Own Works");
        // find returns null when no shown TextView has exactly this text, so a company gets no
        // Cancelled tab.
        assertNull(RepairSteps.find(repair.getWindow().getDecorView(), "Cancelled"));
        // The company's task tabs ask with f set to f, here for status 1.
        app.waitForRequest("GET /api/v2/fix", "\"f\":\"f\"", "\"s\":\"1\"");
        // the repair of a company has no owner's buttons
        assertFalse(repair.findViewById(R.id.alarm_repair).isShown());
        RepairSteps.tap(app, repair, "Lathe One");
        // A row on a company's task tabs opens the company's details screen.
        assertEquals(CompanyTaskDescActivity.class, app.next(repair).getClass());
    }

    @Test
    public void theTaskListRefreshEventReloadsEachOfTheCompanysTaskTabs() throws Exception {
        Activity repair = openRepairMain(RepairSteps.COMPANY, "Tasks in progress");
        final ViewPager pager = (ViewPager) repair.findViewById(R.id.view_pager);
        final int[] counts = {1, 2, 1}; // the company's tasks of status 0 to 2
        // Each status's request count is taken once all three lists have loaded; the refresh has
        // to push each count above its own value.
        final int[] before = new int[counts.length];
        // each page's first list has come in, so no page is still loading
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // s is both the index into counts and the status string that page matches.
                for (int s = 0; s < counts.length; s++) {
                    RecyclerView list = (RecyclerView) page(pager, String.valueOf(s)).findViewById(R.id.recycler);
                    // A page whose first list has not arrived holds a different count, so the wait
                    // goes on.
                    if (((LoadMoreAdapter<?>) list.getAdapter()).getContentCount() != counts[s]) {
                        return false;
                    }
                }
                return true;
            }
        });
        // Counting only after the first loads keeps a late first request from passing for a
        // reload.
        for (int s = 0; s < counts.length; s++) {
            before[s] = listRequests(s);
        }
        // as UserTaskDescActivity and ApplyRepairFormActivity post it after a change
        EventCenter.getInstance().post(EventName.repair_refresh_task_list);
        // Every status must have sent at least one more list request than before the event.
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int s = 0; s < counts.length; s++) {
                    if (listRequests(s) <= before[s]) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    /** How many times the company's task tabs have asked the stand-in for the list of status s. */
    private int listRequests(int s) {
        // Splitting the log on the literal request prefix gives one more piece than there are
        // matches. For example, two status-1 requests split the log into three pieces and give 2.
        // Pattern.quote stops the braces and quotes from being read as regex, and the closing
        // quote after the status keeps status 1 from also counting a status such as 10.
        return app.log().split(Pattern.quote("GET /api/v2/fix {\"f\":\"f\",\"s\":\"" + s + "\"")).length - 1;
    }

    @Test
    public void eachOfTheOwnersTaskTabsListsOnlyItsOwnTasks() throws Exception {
        Activity repair = openRepairMain(RepairSteps.OWNER, "New tasks");
        ViewPager pager = (ViewPager) repair.findViewById(R.id.view_pager);
        String[] tabs = {"New", "In repair", "Finished", "Cancelled"};
        // The title of one task of each status that must show on that status's page.
        String[] titles = {"Spindle stops", "Belt slips", "Coolant leak", "Axis drift"};
        int[] counts = {1, 2, 1, 1}; // the tasks of status 0 to 3
        for (int s = 0; s < tabs.length; s++) {
            ((View) RepairSteps.find(repair.getWindow().getDecorView(), tabs[s]).getParent()).performClick();
            // Lets the tab click settle so that the pager has made the chosen page before page
            // looks it up.
            app.idle();
            // Held in final locals so the anonymous Callable can read them.
            final View page = page(pager, String.valueOf(s));
            final String own = titles[s];
            app.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return AppDriver.texts(page).contains(own);
                }
            });
            RecyclerView list = (RecyclerView) page.findViewById(R.id.recycler);
            // The tab name is the assertion message, so a failure names the tab whose count is
            // wrong.
            assertEquals(tabs[s], counts[s], ((LoadMoreAdapter<?>) list.getAdapter()).getContentCount());
        }
    }

    /** The page of the task tabs that lists the status. */
    private static View page(ViewPager pager, String status) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // getS is the status that the page lists, compared as a string.
            if (((TaskListView) pager.getChildAt(i)).getS().equals(status)) {
                return pager.getChildAt(i);
            }
        }
        // Throws instead of returning null, so a missing page fails with the status it lacked.
        throw new AssertionError("no page of status " + status);
    }

    @Test
    public void aUserWithoutRoleIsOfferedRegistration() throws Exception {
        // A user whose only role is ROLE_USER is offered registration on the Tasks tab.
        Activity repair = openRepairMain("{\"user\":{\"name\":\"Guest\",\"roles\":[\"ROLE_USER\"]}}", "Repair mart");
        RepairSteps.tap(app, repair, "Tasks");
        RepairSteps.tap(app, repair, "Register as a repairer");
        assertEquals(RegisterManagerActivity.class, app.next(repair).getClass());
    }

    @Test
    public void aFixWorkerAskingForNewTasksGetsTheMart() throws Exception {
        // A fix worker's New tasks entry lands on the mart tab, not on task tabs.
        Activity repair = openRepairMain("{\"user\":{\"name\":\"Wang\",\"qcode\":\"q-wang\",\"roles\":[\"ROLE_FIX_WORKER\"]}}", "New tasks");
        RepairSteps.waitText(app, repair, "Spindle stops");
        assertTrue(repair.findViewById(R.id.mart).isSelected());
        // a worker's task tabs start at the repairs in progress, and list only his own
        RepairSteps.tap(app, repair, "Tasks");
        // Rows name their assigned worker, and only this worker's task in repair is listed.
        RepairSteps.waitText(app, repair, "In repair", "Door jams", "Worker: Wang");
        // A worker has no New tab.
        assertNull(RepairSteps.find(repair.getWindow().getDecorView(), "New"));
        assertFalse(AppDriver.screenText(repair).contains("Belt slips"));
        // The worker's list asks with f set to fw and status 1.
        app.waitForRequest("GET /api/v2/fix", "\"f\":\"fw\"", "\"s\":\"1\"");
    }
}
