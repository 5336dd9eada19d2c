package com.quavora.jcloud.encyclopedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.quavora.jcloud.AppDriver;
import com.quavora.jcloud.R;
import com.quavora.jcloud.inforesources.ResourcesSteps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Encyclopedia (job 33): recommend, favourites, history, search by system and keyword,
 * description, favour; against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class EncyclopediaJobsTest {

    private static final String E1 = "{\"id\":\"e1\",\"title\":\"Alarm 401\",\"sys\":\"FANUC\",\"kind\":\"Servo\",\"usage\":\"Repair\","
            + "\"url\":\"http://127.0.0.1:8058/baike/e1.html\"}";

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Lists of the three tabs, and the CNC dictionary downloaded at the version check. */
    private AppDriver data() throws Exception {
        return app.signIn(ResourcesSteps.OWNER)
                .put("api/v2/app/andriod.json", "{\"ver\":\"3.0\",\"cncField\":{\"ver\":1,\"url\":\"http://127.0.0.1:8058/dl/cnc.txt\"}}")
                .put("dl/cnc.txt", "{\"sys\":[\"FANUC\",\"SIEMENS\"]}")
                .put("api/v2/baike/recommend.json", "[" + E1 + "]")
                .put("api/v2/banner/b.json", "[]")
                .put("api/v2/baike/history.json", "[" + E1.replace("Alarm 401", "Alarm 410") + "]")
                .put("api/v2/baike/favor.json", "[" + E1.replace("Alarm 401", "Alarm 500").replace("FANUC", "SIEMENS") + "]");
    }

    /** The search screen, once the system list from the CNC dictionary shows. */
    private Activity openSearch() {
        Activity main = ResourcesSteps.openFromHome(app, R.id.button44);
        app.waitForRequest("GET /dl/cnc.txt");
        ResourcesSteps.waitForText(app, main, "Alarm 401");
        main.findViewById(R.id.search).performClick();
        Activity search = app.next(main);
        ResourcesSteps.waitForText(app, search, "SIEMENS");
        return search;
    }

    private static void submit(Activity search, String keyword) {
        EditText edit = (EditText) search.findViewById(R.id.search_edit);
        edit.setText(keyword);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void recommendHistoryAndFavourites() throws Exception {
        data().start();
        Activity main = ResourcesSteps.openFromHome(app, R.id.button44);
        ResourcesSteps.waitForText(app, main, "Alarm 401, FANUC, Servo, Repair");
        ResourcesSteps.waitForText(app, main, "Alarm 410");
        ResourcesSteps.waitForText(app, main, "Alarm 500, SIEMENS");
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertEquals(View.GONE, main.findViewById(R.id.banner).getVisibility());
    }

    @Test
    public void descriptionAndFavour() throws Exception {
        data().put("api/v2/baike/e1/favor.json", "{\"favored\":true}").start();
        Activity main = ResourcesSteps.openFromHome(app, R.id.button44);
        ResourcesSteps.waitForText(app, main, "Alarm 401");
        ResourcesSteps.clickRow(app, main, "Alarm 401");
        Activity desc = app.next(main);
        assertEquals(EncyclopediaDescActivity.class, desc.getClass());
        assertTrue(AppDriver.screenText(desc).contains("Favorite"));
        desc.findViewById(R.id.submit).performClick();
        app.waitForRequest("PUT /api/v2/baike/e1/favor", "\"id\":\"e1\"");
        ResourcesSteps.waitForToast(app, "Done");
        ResourcesSteps.waitForText(app, desc, "Unfavorite");
    }

    @Test
    public void searchBySystemAndKeyword() throws Exception {
        data().put("api/v2/baike/sys.json", "{\"fix\":[" + E1 + "],\"args\":[],\"hardware\":[]}").start();
        Activity search = openSearch();
        ResourcesSteps.clickRow(app, search, "SIEMENS");
        submit(search, "401");
        app.waitForRequest("GET /api/v2/baike/sys", "\"f\":\"SIEMENS\"", "\"s\":\"401\"");
        ResourcesSteps.waitForText(app, search, "Solutions (1), Parameters (0)");
        ResourcesSteps.waitForText(app, search, "Alarm 401");
        assertEquals(View.GONE, search.findViewById(R.id.sys_layout).getVisibility());
        ResourcesSteps.clickRow(app, search, "Alarm 401");
        assertEquals(EncyclopediaDescActivity.class, app.next(search).getClass());

        // cancel: the system list again, no system chosen
        search.findViewById(R.id.cancel).performClick();
        app.idle();
        assertEquals(View.VISIBLE, search.findViewById(R.id.sys_layout).getVisibility());
        ResourcesSteps.waitForText(app, search, "Solutions (0)");
        submit(search, "402");
        app.waitForRequest("GET /api/v2/baike/sys", "\"f\":\"\"", "\"s\":\"402\"");
    }

    @Test
    public void searchWithoutResultsSaysSoAndBlankSendsNothing() throws Exception {
        data().put("api/v2/baike/sys.json", "{\"fix\":[],\"args\":[],\"hardware\":[]}").start();
        Activity search = openSearch();
        submit(search, "  ");
        app.idle();
        assertTrue(!app.log().contains("/api/v2/baike/sys"));
        submit(search, "999");
        app.waitForRequest("GET /api/v2/baike/sys", "\"s\":\"999\"");
        ResourcesSteps.waitForToast(app, "No results");
        assertEquals(View.VISIBLE, search.findViewById(R.id.sys_layout).getVisibility());
    }
}
