package com.quavora.jcloud.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.quavora.jcloud.AppDriver;
import com.quavora.jcloud.R;

import com.quavora.jcloud.encyclopedia.EncyclopediaMainActivity;
import com.quavora.jcloud.inforesources.InfoResActivity;
import com.quavora.jcloud.inforesources.InfoResSearchActivity;
import com.quavora.jcloud.monitor.MonitorMainActivity;
import com.quavora.jcloud.monitor.group.GroupMonitorActivity;
import com.quavora.jcloud.outsideprocess.OutsideProcessAddActivity;
import com.quavora.jcloud.outsideprocess.OutsideProcessMarketActivity;
import com.quavora.jcloud.repair.RepairMainActivity;
import com.quavora.jcloud.repair.diagnose.DiagnoseActivity;
import com.quavora.jcloud.spareparts.SparePartsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * The first banner's url in the first test's answer; the news screen's WebView must end up
     * loading exactly this URL after that banner is clicked.
     */
    private static final String NEWS = "http://127.0.0.1:8058/news/1.html";

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        // A new driver for each test, so answers registered by one test never reach another.
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test whether it passed or not, so the driver is stopped each
        // time.
        app.stop();
    }

    @Test
    public void homeShowsBannersNoticesAndOutsideWorkAndABannerOpensItsPage() throws Exception {
        // Two banners, one notice and one outside job; with one job the list holds 3 items, and
        // the refresh test below reaches 4 after one more job, so each job adds one row.
        app.signIn("{\"user\":{\"name\":\"Owner\",\"roles\":[\"ROLE_USER\"]}}")
                .put("api/v1/banner/list.json", "[{\"url\":\"" + NEWS + "\",\"cover\":\"http://127.0.0.1:8058/c.png\"},"
                        + "{\"url\":\"http://127.0.0.1:8058/news/2.html\",\"cover\":\"http://127.0.0.1:8058/d.png\"}]")
                .put("api/v2/msg/important.json", "[{\"msg\":\"Plant closed Friday\"}]")
                .put("api/v2/outsource.json", "[{\"id\":\"o1\",\"title\":\"Turn 200 shafts\"}]")
                .start();
        final Activity main = app.launch();
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler);
        final ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
        // All three conditions come from separate answers that can arrive in any order, so the
        // poll waits for all of them together.
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the list, the notices and the banners' own answers
                return list.getAdapter().getItemCount() == 3 && AppDriver.screenText(main).contains("Notice: Plant closed Friday")
                        && pager.getAdapter().getCount() > 0;
            }
        });
        // Scrolls to the job's row so that its view is bound and its title can be read from the
        // screen text.
        list.scrollToPosition(2);
        app.idle();
        assertTrue(AppDriver.screenText(main).contains("Turn 200 shafts"));

        list.scrollToPosition(0);
        app.idle();
        // the banners turn by themselves every 3 s
        int first = pager.getCurrentItem();
        // Advances the main looper's clock by 3 s; with a 3 s turn exactly one step runs, so the
        // page index goes from first to first + 1.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals(first + 1, pager.getCurrentItem());
        // Goes back to the starting page without animation, so its view sits at the pager's scroll
        // offset where bannerImage looks; that page is expected to open NEWS.
        pager.setCurrentItem(first, false);
        app.idle();
        bannerImage(pager).performClick();
        // app.next takes the activity that main started from the banner's click.
        Activity news = app.next(main);
        assertEquals(NewsDescActivity.class, news.getClass());
        WebView web = (WebView) news.findViewById(R.id.web_view);
        // The shadow records the last URL handed to the WebView, so this checks the banner's url
        // was passed through unchanged.
        assertEquals(NEWS, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void pullToRefreshReloadsTheLists() throws Exception {
        // No banners here, so only the list's row count matters for the waits.
        app.signIn("{\"user\":{\"name\":\"Owner\",\"roles\":[\"ROLE_USER\"]}}")
                .put("api/v1/banner/list.json", "[]")
                .put("api/v2/msg/important.json", "[{\"msg\":\"Plant closed Friday\"}]")
                .put("api/v2/outsource.json", "[{\"id\":\"o1\",\"title\":\"Turn 200 shafts\"}]")
                .start();
        final Activity main = app.launch();
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler);
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 3;
            }
        });
        // the back end gets a new outside job
        post("/api/v2/outsource", "{\"id\":\"o2\",\"title\":\"Mill 40 plates\"}");

        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.swipe_refresh);
        // Sets the spinner on and calls the screen's listener, the same two things a finished pull
        // does.
        pullToRefresh(swipe);
        // The spinner must still be on before the reload has answered.
        assertTrue(swipe.isRefreshing());
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both conditions are needed: the count proves the new job arrived, and the
                // spinner check proves the screen turned the refresh off once the reload finished.
                return list.getAdapter().getItemCount() == 4 && !swipe.isRefreshing();
            }
        });
        // Row 3 is the newly posted job; scrolling there binds it so its title shows.
        list.scrollToPosition(3);
        app.idle();
        assertTrue(AppDriver.screenText(main).contains("Mill 40 plates"));
    }

    @Test
    public void entryButtonsOpenTheFirstScreenOfTheirAreas() throws Exception {
        // The behavior's group is a JSON object held as a string value, hence the double escaping:
        // Java escapes for the JSON, JSON escapes for the inner object, which carries group id g1.
        app.signIn("{\"user\":{\"name\":\"Owner\",\"roles\":[\"ROLE_USER\"],"
                + "\"behavior\":{\"group\":\"{\\\"groupId\\\":\\\"g1\\\",\\\"groupName\\\":\\\"Hall\\\"}\"}}}").start();
        Activity main = app.launch();
        // Pairs of button id and expected activity class; several buttons share a target, and some
        // of those are then told apart by the extras checked after the loop.
        Object[][] entries = {
                {R.id.button10, MonitorMainActivity.class}, {R.id.button11, GroupMonitorActivity.class},
                {R.id.button12, GroupMonitorActivity.class}, {R.id.button13, GroupMonitorActivity.class},
                {R.id.button14, DiagnoseActivity.class}, {R.id.button20, OutsideProcessMarketActivity.class},
                {R.id.button22, OutsideProcessMarketActivity.class}, {R.id.button23, OutsideProcessMarketActivity.class},
                {R.id.button24, OutsideProcessMarketActivity.class}, {R.id.button30, RepairMainActivity.class},
                {R.id.button31, RepairMainActivity.class}, {R.id.button32, RepairMainActivity.class},
                {R.id.button33, RepairMainActivity.class}, {R.id.button34, RepairMainActivity.class},
                {R.id.button40, InfoResActivity.class}, {R.id.button41, InfoResSearchActivity.class},
                {R.id.button42, InfoResSearchActivity.class}, {R.id.button43, SparePartsActivity.class},
                {R.id.button44, EncyclopediaMainActivity.class}};
        // Each click is followed by app.next so the started activity is taken before the next
        // click; isFinishing must be false so a screen that closes itself right after opening
        // counts as a failure.
        for (Object[] entry : entries) {
            main.findViewById((Integer) entry[0]).performClick();
            Activity area = app.next(main);
            assertEquals(entry[1], area.getClass());
            assertFalse(area.isFinishing());
        }
        main.findViewById(R.id.button11).performClick();
        // getNextStartedActivity reads the intent that the click started, so its extras can be
        // checked without opening the screen.
        assertEquals("TYPE_REAL_TIME", shadowOf(main).getNextStartedActivity().getStringExtra("KEY_TYPE"));
        main.findViewById(R.id.button33).performClick();
        Intent tasks = shadowOf(main).getNextStartedActivity();
        assertEquals(1, tasks.getIntExtra("KEY_TAB", -1));
        assertEquals("1", tasks.getStringExtra("KEY_TASK_TYPE"));
        main.findViewById(R.id.button41).performClick();
        // The search entry carries its query as the intent's data rather than as an extra.
        assertEquals("Outside factories", shadowOf(main).getNextStartedActivity().getData().toString());
        // a plain user is asked to register before publishing
        main.findViewById(R.id.button21).performClick();
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void entriesFollowTheProcessorRole() throws Exception {
        // Same group as the plain user, only the role differs, so every difference below comes
        // from the role.
        app.signIn("{\"user\":{\"name\":\"Maker\",\"roles\":[\"ROLE_PROCESSOR\"],"
                + "\"behavior\":{\"group\":\"{\\\"groupId\\\":\\\"g1\\\",\\\"groupName\\\":\\\"Hall\\\"}\"}}}").start();
        Activity main = app.launch();
        main.findViewById(R.id.button10).performClick();
        // The monitor entry passes on the group id taken from the signed-in user's behavior JSON.
        assertEquals("g1", app.next(main).getIntent().getStringExtra("KEY_GROUP_ID"));
        main.findViewById(R.id.button21).performClick();
        // For this role the publish button opens the add screen, where for the plain user nothing
        // was started.
        assertEquals(OutsideProcessAddActivity.class, app.next(main).getClass());
        assertTrue(AppDriver.screenText(main).contains("Report a repair"));
        main.findViewById(R.id.button31).performClick();
        Intent tasks = shadowOf(main).getNextStartedActivity();
        assertEquals(1, tasks.getIntExtra("KEY_TAB", -1));
        // Task type "0" for this entry and role, where the plain user's button33 gave "1".
        assertEquals("0", tasks.getStringExtra("KEY_TASK_TYPE"));
    }

    @Test
    public void failedAndEmptyAnswersShowTheMessageHideNoticesAndStopTheSpinner() throws Exception {
        // No outside-job answer is registered, so the list's request gets the "not found" toast
        // awaited below, while banners and notices answer with empty arrays.
        app.signIn("{\"user\":{\"name\":\"Owner\",\"roles\":[\"ROLE_USER\"]}}")
                .put("api/v1/banner/list.json", "[]")
                .put("api/v2/msg/important.json", "[]")
                .start();
        final Activity main = app.launch();
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the failed list's toast, and the empty notices' own answer
                return ShadowToast.showedToast("not found")
                        && main.findViewById(R.id.info_bar).getVisibility() == View.GONE;
            }
        });
        // A refresh after a failed load must still turn the spinner off, which the wait below
        // checks.
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.swipe_refresh);
        pullToRefresh(swipe);
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !swipe.isRefreshing();
            }
        });
    }

    /**
     * Pulls the list down as a user does: the library shows its spinner and calls the screen's
     * listener when the pull ends (its end animation does not run under Robolectric).
     */
    static void pullToRefresh(SwipeRefreshLayout swipe) throws Exception {
        // Reads the library's private listener field by reflection; it depends on the field being
        // named mListener in the support library in use.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The spinner goes on before the listener runs, as in a real pull, so the screen sees
        // itself refreshing when onRefresh is called.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** Sends a change to the stand-in as another client would. */
    private static void post(String path, String json) throws Exception {
        // Same host and port as the URLs in the registered answers.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8058" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // Checking for 200 here makes a rejected post stop the test at this point instead of
        // showing up later as a wrong row count.
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }

    /** The banner image shown now. */
    private static View bannerImage(ViewPager pager) {
        // The pager keeps pages beside the current one as children too, so each child is tested.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The page whose left edge equals the scroll offset is the one in view; the banner tag
            // leaves out children that are not banner pages; null is returned when none matches.
            if (page.getLeft() - pager.getScrollX() == 0 && page.getTag(R.id.banner_item_tag) != null) {
                return page;
            }
        }
        return null;
    }

}
