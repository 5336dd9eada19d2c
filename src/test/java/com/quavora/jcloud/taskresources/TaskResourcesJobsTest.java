package com.quavora.jcloud.taskresources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Point;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;

import com.quavora.jcloud.AppDriver;
import com.quavora.jcloud.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The task resources tab and the lists it opens, against the back end's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskResourcesJobsTest {

    static final String OWNER = "{\"user\":{\"name\":\"Ann Owner\",\"company\":\"c1\",\"roles\":[\"ROLE_OWNER\"]}}";
    public static final String TASKS = "{\"outsource\":{\"publish\":{\"total\":7,\"process\":3},\"bid\":{\"total\":5,\"process\":1},\"msg\":{\"total\":0,\"process\":0}},"
            + "\"needs\":{\"publish\":{\"total\":4,\"process\":2},\"bid\":{\"total\":6,\"process\":0},\"msg\":{\"total\":0,\"process\":0}},"
            + "\"info\":{\"publish\":{\"total\":9,\"process\":0},\"bid\":{\"total\":0,\"process\":0},\"msg\":{\"total\":8,\"process\":0}},"
            + "\"parts\":{\"publish\":{\"total\":0,\"process\":0},\"bid\":{\"total\":0,\"process\":0},\"msg\":{\"total\":11,\"process\":0}}}";

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private Activity openTab() {
        Activity main = app.launch();
        main.findViewById(R.id.tab_task_resources).performClick();
        app.idle();
        return main;
    }

    private void waitForText(final Activity activity, final String text) {
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppDriver.screenText(activity).contains(text);
            }
        });
    }

    @Test
    public void tabShowsCountsOfEachResource() throws Exception {
        app.signIn(OWNER).put("api/v2/task.json", TASKS).start();
        Activity main = openTab();
        waitForText(main, "Total: 11");
        String screen = AppDriver.screenText(main);
        assertTrue(screen, screen.contains("Running: 3, Total: 7"));
        assertTrue(screen, screen.contains("Running: 1, Total: 5"));
        assertTrue(screen, screen.contains("Running: 2, Total: 4"));
        assertTrue(screen, screen.contains("Running: 0, Total: 6"));
        assertTrue(screen, screen.contains("Total: 9"));
        assertTrue(screen, screen.contains("Total: 8"));
    }

    @Test
    public void publishedOutsideProcessingIsSplitIntoThreeStates() throws Exception {
        app.signIn(OWNER).put("api/v2/task.json", TASKS)
                .put("api/v2/outsource/publish.json", "[{\"id\":\"r1\",\"title\":\"Shaft batch\",\"money\":\"500\","
                        + "\"detail\":\"Turn 100 shafts\",\"bidFinish\":\"2030-01-01\"}]")
                .start();
        Activity main = openTab();
        main.findViewById(R.id.out_resources_me_publish).performClick();
        Activity list = app.next(main);
        waitForText(list, "Turn 100 shafts");
        String screen = AppDriver.screenText(list);
        assertTrue(screen, screen.contains("Outside processing I published"));
        assertTrue(screen, screen.contains("Price: 500"));
        assertEquals(3, ((TabLayout) list.findViewById(R.id.tab_layout)).getTabCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.add).getVisibility());
        for (String state : new String[]{"0", "1", "2"}) {
            app.waitForRequest("GET /api/v2/outsource/publish", "\"s\":\"" + state + "\"");
        }
    }

    @Test
    public void serviceAndFollowedListsAskTheirOwnPaths() throws Exception {
        app.signIn(OWNER).put("api/v2/task.json", TASKS)
                .put("api/v2/needs/bid.json", "[{\"id\":\"n1\",\"title\":\"Spindle repair\"}]")
                .put("api/v2/outsource/attend.json", "[{\"id\":\"r2\",\"title\":\"Gear cutting\"}]")
                .start();
        Activity main = openTab();
        main.findViewById(R.id.service_requirements_me_bid).performClick();
        Activity service = app.next(main);
        waitForText(service, "Spindle repair");
        assertTrue(AppDriver.screenText(service).contains("Service requirements I bid on"));
        assertEquals(View.GONE, service.findViewById(R.id.add).getVisibility());

        main.findViewById(R.id.follow_out_resources).performClick();
        Activity followed = app.next(main);
        waitForText(followed, "Gear cutting");
        assertTrue(AppDriver.screenText(followed).contains("Followed outside processing"));
        assertEquals(View.GONE, followed.findViewById(R.id.tab_layout_container).getVisibility());
    }

    @Test
    public void commonListsShowInfoAndSpareParts() throws Exception {
        app.signIn(OWNER).put("api/v2/task.json", TASKS)
                .put("api/v2/info/publish.json", "[{\"id\":\"i1\",\"title\":\"Used lathe for sale\",\"level\":\"Sale\","
                        + "\"owner\":{\"address\":{\"district\":[\"Henan\",\"Zhengzhou\"]}}}]")
                .put("api/v2/parts/attend.json", "[{\"id\":\"p1\",\"title\":\"Servo motor\",\"brand\":\"FANUC\","
                        + "\"sn\":\"A06B\",\"detail\":\"New \",\"money\":\"900\"}]")
                .start();
        Activity main = openTab();
        main.findViewById(R.id.info_resources_me_publish).performClick();
        Activity info = app.next(main);
        waitForText(info, "Used lathe for sale");
        String screen = AppDriver.screenText(info);
        assertTrue(screen, screen.contains("Info I published"));
        assertTrue(screen, screen.contains("Henan-Zhengzhou"));
        assertEquals(View.GONE, info.findViewById(R.id.circle_progressBar_layout).getVisibility());

        main.findViewById(R.id.follow_spareparts).performClick();
        Activity parts = app.next(main);
        waitForText(parts, "FANUC-A06B");
        assertTrue(AppDriver.screenText(parts).contains("Followed spare parts"));
    }

    @Test
    public void followedCompaniesShowInListAndOnMapAndCanBeUnfollowed() throws Exception {
        app.signIn(OWNER).put("api/v2/task.json", TASKS)
                .put("api/v2/attention/company.json", "[{\"id\":\"c7\",\"name\":\"Wu\",\"company\":\"Zhengzhou Tools\","
                        + "\"address\":{\"district\":[\"Henan\"]},\"coord\":{\"x\":113.6,\"y\":34.7}},"
                        + "{\"id\":\"c8\",\"name\":\"Li\",\"company\":\"Nowhere Works\",\"coord\":{\"x\":0,\"y\":0}},"
                        + "{\"id\":\"c9\",\"name\":\"Ma\",\"company\":\"Kaifeng Gears\",\"coord\":{\"x\":114.6,\"y\":34.7}}]")
                .start();
        Activity main = openTab();
        main.findViewById(R.id.follow_users).performClick();
        Activity companies = app.next(main);
        waitForText(companies, "Kaifeng Gears");
        assertTrue(AppDriver.screenText(companies).contains("Zhengzhou Tools"));
        // the camera fits the two companies with a position, not the one at (0, 0)
        assertCameraAt(companies, 34.7, 114.1);

        final android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) companies.findViewById(R.id.recycler);
        findRow(list, "Zhengzhou Tools").findViewById(R.id.cancel_attention).performClick();
        // the answer is the list that is left, shown in the list and on the map
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 2;
            }
        });
        String screen = AppDriver.screenText(companies);
        assertTrue(screen, screen.contains("Nowhere Works") && screen.contains("Kaifeng Gears") && !screen.contains("Zhengzhou Tools"));
        assertCameraAt(companies, 34.7, 114.6);
    }

    private static void assertCameraAt(Activity companies, double latitude, double longitude) {
        MapView map = (MapView) companies.findViewById(R.id.map);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        LatLng center = map.getMap().getProjection().fromScreenLocation(new Point(0, 0));
        assertEquals(latitude, center.latitude, 1e-6);
        assertEquals(longitude, center.longitude, 1e-6);
    }

    @Test
    public void errorAnswersShowTheirMessage() throws Exception {
        app.signIn(OWNER).start();
        Activity main = openTab();
        waitForToast("not found");
        assertEquals("", ((TextView) main.findViewById(R.id.out_resources_publish_total)).getText().toString());

        main.findViewById(R.id.info_resources_me_messaged).performClick();
        final Activity list = app.next(main);
        // the list's own answer hides its progress view; the tab's requests give the same toast
        app.waitForGone(list.findViewById(R.id.circle_progressBar_layout));
        app.waitForRequest("GET /api/v2/info/msg");
        assertEquals("not found", ShadowToast.getTextOfLatestToast());
        assertTrue(AppDriver.screenText(list).contains("Info I left messages on"));
    }

    private void waitForToast(final String text) {
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** The row of a list that shows the text. */
    static View findRow(View list, String text) {
        android.support.v7.widget.RecyclerView recycler = (android.support.v7.widget.RecyclerView) list;
        for (int i = 0; i < recycler.getChildCount(); i++) {
            if (AppDriver.texts(recycler.getChildAt(i)).contains(text)) {
                return recycler.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }
}
