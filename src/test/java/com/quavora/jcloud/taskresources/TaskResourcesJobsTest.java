/*
 * Checks the task resources tab of MainActivity and the lists it opens, with requests answered
 * from JSON put on a fresh AppDriver per test. Tests sign in as an owner of company c1, open the
 * tab, and read its counts, the per-state list pages and the followed companies. order builds the
 * order records, pages reads each state tab's titles in state order, and assertCameraAt reads
 * where the map has settled. One test leaves MainActivity before its counts arrive and passes as
 * long as their late arrival throws nothing.
 */
package com.quavora.jcloud.taskresources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Point;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;

import com.quavora.jcloud.AppDriver;
import com.quavora.jcloud.MainActivity;
import com.quavora.jcloud.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

/**
 * The task resources tab and the lists it opens, against the back end's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskResourcesJobsTest {

    /**
     * Signs in as a user of company c1, so records whose owner id is c1, or whose bid list holds
     * c1, count as the user's.
     */
    static final String OWNER = "{\"user\":{\"name\":\"Ann Owner\",\"company\":\"c1\",\"roles\":[\"ROLE_OWNER\"]}}";
    /**
     * A message entry carrying the signed-in user's name; i1 and p1 hold it in msgs and are the
     * records expected in the messaged totals.
     */
    static final String ME = "{\"userInfo\":{\"name\":\"Ann Owner\",\"mobile\":\"\"}}";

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
        // The tab click is followed by idle so the tab's views and requests are under way before
        // the caller waits on them.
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

    /** An order titled by its id, of a company, in a state, with a bid of c1 or none, followed or not. */
    static String order(String id, String owner, String status, boolean c1Bid, boolean followed) {
        // Builds the order's JSON by string joins; the bid array is empty unless c1Bid is set, and
        // isAttended takes the boolean as JSON true or false.
        return "{\"id\":\"" + id + "\",\"title\":\"" + id + "\",\"status\":\"" + status + "\",\"owner\":{\"id\":\"" + owner
                + "\"},\"isAttended\":" + followed + ",\"bid\":[" + (c1Bid ? "{\"id\":\"c1\"}" : "") + "]}";
    }

    @Test
    public void tabCountsAndListsKeepOnlyTheUsersRecords() throws Exception {
        // The three status strings the orders carry; which order carries which one decides the
        // counts and state pages checked below.
        String bidding = "\u62a2\u5355\u4e2d", running = "\u8fdb\u884c\u4e2d", done = "\u5b8c\u6210";
        app.signIn(OWNER)
                .put("api/v2/outsource.json", "[" + order("mine0", "c1", bidding, false, false) + "," + order("mine1", "c1", running, false, false)
                        + "," + order("mine2", "c1", done, false, false) + "," + order("bid1", "c9", running, true, false)
                        + "," + order("other0", "c9", bidding, false, true) + "]")
                .put("api/v2/needs.json", "[" + order("need0", "c1", bidding, false, false) + "," + order("bidNeed0", "c9", bidding, true, false)
                        + "," + order("bidNeed2", "c9", done, true, false) + "," + order("otherNeed", "c9", running, false, false) + "]")
                .put("api/v2/info.json", "[{\"id\":\"i1\",\"title\":\"Used lathe for sale\",\"level\":\"Sale\",\"msgs\":[" + ME + "],"
                        + "\"owner\":{\"id\":\"c1\",\"address\":{\"district\":[\"Henan\",\"Zhengzhou\"]}}},"
                        + "{\"id\":\"i2\",\"title\":\"Old mill\",\"owner\":{\"id\":\"c9\"}}]")
                .put("api/v2/parts.json", "[{\"id\":\"p1\",\"title\":\"Servo motor\",\"brand\":\"FANUC\",\"sn\":\"A06B\",\"detail\":\"New \",\"isAttended\":true,"
                        + "\"msgs\":[" + ME + "]},{\"id\":\"p2\",\"brand\":\"SIEMENS\",\"sn\":\"1FK7\"}]")
                .start();
        final Activity main = openTab();
        // parts_messaged_total is the last count read below, so the test takes its having text as
        // the sign that the counts have arrived.
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) main.findViewById(R.id.parts_messaged_total)).length() > 0;
            }
        });
        // running and total: published and bid outside processing, then service requirements; info and parts totals
        assertEquals("[Running: 1, Total: 3, Running: 1, Total: 1, Running: 0, Total: 1, Running: 0, Total: 2, Total: 1, Total: 1, Total: 1]",
                texts(main, R.id.out_resources_publish_running, R.id.out_resources_publish_total, R.id.out_resources_bid_running,
                        R.id.out_resources_bid_total, R.id.needs_publish_running, R.id.needs_publish_total, R.id.needs_bid_running,
                        R.id.needs_bid_total, R.id.info_publish_total, R.id.info_messaged_total, R.id.parts_messaged_total));

        // each state tab lists only the user's records in its state
        Activity published = openList(main, R.id.out_resources_me_publish);
        assertTrue(AppDriver.screenText(published).contains("Outside processing I published"));
        // Lists of the user's own publications offer the add button; the bid list below hides it.
        assertEquals(View.VISIBLE, published.findViewById(R.id.add).getVisibility());
        // One page per state, ordered by state, each holding the order in that state.
        assertEquals("[[mine0], [mine1], [mine2]]", pages(published));
        assertEquals("[[], [bid1], []]", pages(openList(main, R.id.out_resources_me_bid)));
        Activity service = openList(main, R.id.service_requirements_me_bid);
        assertTrue(AppDriver.screenText(service).contains("Service requirements I bid on"));
        assertEquals(View.GONE, service.findViewById(R.id.add).getVisibility());
        assertEquals("[[bidNeed0], [], [bidNeed2]]", pages(service));
        Activity followed = openList(main, R.id.follow_out_resources);
        assertTrue(AppDriver.screenText(followed).contains("Followed outside processing"));
        // The followed list has a single page, so its state tabs are hidden.
        assertEquals(View.GONE, followed.findViewById(R.id.tab_layout_container).getVisibility());
        assertEquals("[[other0]]", pages(followed));

        // the common lists: info that the user published, spare parts that the user follows
        Activity info = openList(main, R.id.info_resources_me_publish);
        // The info row shows the owner's district entries joined with a hyphen.
        waitForText(info, "Henan-Zhengzhou");
        String screen = AppDriver.screenText(info);
        assertTrue(screen, screen.contains("Info I published") && !screen.contains("Old mill"));
        Activity parts = openList(main, R.id.follow_spareparts);
        // Part rows show brand and sn joined with a hyphen.
        waitForText(parts, "FANUC-A06B");
        screen = AppDriver.screenText(parts);
        assertTrue(screen, screen.contains("Followed spare parts") && !screen.contains("SIEMENS"));
    }

    @Test
    public void countsThatComeAfterTheAppIsLeftAreDropped() throws Exception {
        app.signIn(OWNER).start();
        // Builds MainActivity directly instead of through the driver, so the test can pause, stop
        // and destroy it itself.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.tab_task_resources).performClick();
        // the user leaves before the tab's counts come back
        main.pause().stop().destroy();
        app.waitForRequest("GET /api/v2/task ");
        // After the counts request is seen, all answers are let finish and the main looper is
        // drained, so any late handling runs against the destroyed activity.
        app.awaitRequests();
        app.idle();
    }

    private Activity openList(Activity main, int entry) {
        main.findViewById(entry).performClick();
        // Returns the activity started by the click.
        return app.next(main);
    }

    /** The titles that each state tab of a list shows, once each tab has its own answer. */
    private String pages(Activity list) {
        // Keyed by each page's state argument, so the result is in state order whatever order the
        // fragment manager returns the pages in.
        Map<Integer, List<String>> pages = new TreeMap<>();
        for (Fragment page : ((FragmentActivity) list).getSupportFragmentManager().getFragments()) {
            final View progress = page.getView().findViewById(R.id.circle_progressBar_layout);
            final RecyclerView rows = (RecyclerView) page.getView().findViewById(R.id.recycler);
            app.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // A page counts as loaded once its progress layout is gone and every adapter
                    // item has a laid-out row, so no title is read before its row exists.
                    return progress.getVisibility() == View.GONE && rows.getChildCount() == rows.getAdapter().getItemCount();
                }
            });
            List<String> titles = new ArrayList<>();
            for (int i = 0; i < rows.getChildCount(); i++) {
                titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.title)).getText().toString());
            }
            pages.put(page.getArguments().getInt("state"), titles);
        }
        // The lists joined in ascending state order, such as [[], [bid1], []].
        return pages.values().toString();
    }

    private static String texts(Activity activity, int... ids) {
        List<String> out = new ArrayList<>();
        for (int id : ids) {
            // Each id must name a TextView, or the cast fails.
            out.add(((TextView) activity.findViewById(id)).getText().toString());
        }
        return out.toString();
    }

    @Test
    public void followedCompaniesShowInListAndOnMapAndCanBeUnfollowed() throws Exception {
        // c8 sits at (0, 0) and has no address; the other two companies have both.
        app.signIn(OWNER).put("api/v2/attention/company.json", "[{\"id\":\"c7\",\"name\":\"Wu\",\"company\":\"Zhengzhou Tools\","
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

        final RecyclerView list = (RecyclerView) companies.findViewById(R.id.recycler);
        // Unfollows the first row that shows Zhengzhou Tools.
        findRow(list, "Zhengzhou Tools").findViewById(R.id.cancel_attention).performClick();
        // the answer is the list that is left, shown in the list and on the map
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The answer to the unfollow is the list that is left, so the adapter dropping to
                // two items shows it has been applied.
                return list.getAdapter().getItemCount() == 2;
            }
        });
        String screen = AppDriver.screenText(companies);
        assertTrue(screen, screen.contains("Nowhere Works") && screen.contains("Kaifeng Gears") && !screen.contains("Zhengzhou Tools"));
        // Only Kaifeng Gears is left with a position, so the expected longitude becomes its own
        // 114.6.
        assertCameraAt(companies, 34.7, 114.6);
    }

    private static void assertCameraAt(Activity companies, double latitude, double longitude) {
        MapView map = (MapView) companies.findViewById(R.id.map);
        // Advances the main looper by 200 ms so the camera move has finished before the position
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The expected centre is read as the map point that the projection gives for screen point
        // (0, 0).
        LatLng center = map.getMap().getProjection().fromScreenLocation(new Point(0, 0));
        assertEquals(latitude, center.latitude, 1e-6);
        assertEquals(longitude, center.longitude, 1e-6);
    }

    /** The row of a list that shows the text. */
    static View findRow(View list, String text) {
        RecyclerView recycler = (RecyclerView) list;
        for (int i = 0; i < recycler.getChildCount(); i++) {
            // Returns the first laid-out row whose texts include the given text.
            if (AppDriver.texts(recycler.getChildAt(i)).contains(text)) {
                return recycler.getChildAt(i);
            }
        }
        // Fails the test when no laid-out row shows the text.
        throw new AssertionError("no row shows " + text);
    }
}
