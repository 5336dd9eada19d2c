package com.quavora.jcloud.repair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.quavora.jcloud.AppDriver;
import com.quavora.jcloud.R;
import com.quavora.jcloud.register.RegisterManagerActivity;
import com.quavora.jcloud.repair.company.CompanyTaskDescActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 16: the repair main screen from Home, its mart and task tabs for each kind of user.
 */
@RunWith(RobolectricTestRunner.class)
public class RepairMainJobTest {

    static final String TASKS = "[{\"id\":\"T1\",\"status\":0,\"title\":\"Spindle stops\",\"time\":\"2024-05-01 10:00\","
            + "\"detail\":\"Stops at high speed\",\"hot\":2,\"cnc\":{\"id\":\"c1\",\"name\":\"Lathe One\"},"
            + "\"owner\":{\"name\":\"Owner\",\"company\":\"Own Works\",\"address\":{\"district\":[\"Beijing\",\"Chaoyang\"],\"street\":\"1 Road\"}},"
            + "\"worker\":[{\"id\":\"w1\",\"name\":\"Wang\"}]}]";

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
        app.signIn(user).put("api/v2/fix.json", TASKS).start();
        Activity main = app.launch();
        RepairSteps.waitText(app, main, entry);
        RepairSteps.tap(app, main, entry);
        return app.next(main);
    }

    @Test
    public void companySeesTheMartAndItsTaskTabs() throws Exception {
        Activity repair = openRepairMain(RepairSteps.COMPANY, "Repair mart");
        RepairSteps.waitText(app, repair, "Spindle stops", "Stops at high speed", "Beijing-Chaoyang");
        app.waitForRequest("GET /api/v2/fix", "\"f\":\"m\"", "\"s\":\"0\"");
        RepairSteps.tap(app, repair, "Tasks");
        RepairSteps.waitText(app, repair, "New", "In repair", "Finished", "Lathe One", "Own Works");
        assertNull(RepairSteps.find(repair.getWindow().getDecorView(), "Cancelled"));
        app.waitForRequest("GET /api/v2/fix", "\"f\":\"f\"", "\"s\":\"1\"");
        // the repair of a company has no owner's buttons
        assertFalse(repair.findViewById(R.id.alarm_repair).isShown());
        RepairSteps.tap(app, repair, "Lathe One");
        assertEquals(CompanyTaskDescActivity.class, app.next(repair).getClass());
    }

    @Test
    public void aUserWithoutRoleIsOfferedRegistration() throws Exception {
        Activity repair = openRepairMain("{\"user\":{\"name\":\"Guest\",\"roles\":[\"ROLE_USER\"]}}", "Repair mart");
        RepairSteps.tap(app, repair, "Tasks");
        RepairSteps.tap(app, repair, "Register as a repairer");
        assertEquals(RegisterManagerActivity.class, app.next(repair).getClass());
    }

    @Test
    public void aFixWorkerAskingForNewTasksGetsTheMart() throws Exception {
        Activity repair = openRepairMain("{\"user\":{\"name\":\"Wang\",\"roles\":[\"ROLE_FIX_WORKER\"]}}", "New tasks");
        RepairSteps.waitText(app, repair, "Spindle stops");
        assertTrue(repair.findViewById(R.id.mart).isSelected());
        // a worker's task tabs start at the repairs in progress
        RepairSteps.tap(app, repair, "Tasks");
        RepairSteps.waitText(app, repair, "In repair", "Wang");
        assertNull(RepairSteps.find(repair.getWindow().getDecorView(), "New"));
        app.waitForRequest("GET /api/v2/fix", "\"f\":\"fw\"", "\"s\":\"1\"");
    }
}
