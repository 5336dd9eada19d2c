/*
 * Runs the encyclopedia screens for a signed-in owner, starting from home's button44. It covers
 * the recommend, history and favourites tabs, the description screen with its favour button, and
 * the search screen with its system list and result tabs for each type. data() puts every answer
 * these screens request, and a test that needs other articles puts over that answer before start.
 * The checks wait on screen text, on requests in AppDriver's log, or on toasts.
 */
package com.quavora.jcloud.encyclopedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.quavora.jcloud.AppDriver;
import com.quavora.jcloud.R;
import com.quavora.jcloud.inforesources.ResourcesSteps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Encyclopedia: recommend, favourites, history, search by system and keyword,
 * description, favour; against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class EncyclopediaJobsTest {

    private static final String E1 = "{\"id\":\"e1\",\"title\":\"Alarm 401\",\"sys\":\"FANUC\",\"type\":\"fix\",\"kind\":\"Servo\",\"usage\":\"Repair\","
            + "\"url\":\"http://127.0.0.1:8058/baike/e1.html\"}";

    /** A SIEMENS article of a search tab's type (fix, args or hardware). */
    private static String siemens(String id, String title, String type, boolean favored) {
        // favored goes out as a bare JSON boolean; these articles carry no kind or usage, so their
        // rows show only title and system.
        return "{\"id\":\"" + id + "\",\"title\":\"" + title + "\",\"sys\":\"SIEMENS\",\"type\":\"" + type + "\",\"favored\":" + favored + "}";
    }

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** The articles (Alarm 500 favoured), the ids of recommend and history, and the CNC dictionary of the version check. */
    private AppDriver data() throws Exception {
        // The version answer's cncField url leads to dl/cnc.txt, whose sys list fills the search
        // screen's systems; recommend and history name articles from baike.json only by id.
        return app.signIn(ResourcesSteps.OWNER)
                .put("api/v2/app/andriod.json", "{\"ver\":\"3.0\",\"cncField\":{\"ver\":1,\"url\":\"http://127.0.0.1:8058/dl/cnc.txt\"}}")
                .put("dl/cnc.txt", "{\"sys\":[\"FANUC\",\"SIEMENS\"]}")
                .put("api/v2/baike/recommend.json", "[\"e1\"]")
                .put("api/v2/banner/b.json", "[]")
                .put("api/v2/baike/history.json", "[\"e3\"]")
                .put("api/v2/baike.json", "[" + E1 + "," + siemens("e5", "Alarm 500", "fix", true) + ","
                        + siemens("e2", "Alarm 401 spindle", "fix", false) + "," + siemens("e3", "Param 401", "args", false) + "]");
    }

    /** A tab (recommend, history, favourites) of an encyclopedia screen, once its list is answered. */
    private View tab(final Activity main, final Class<?> type) {
        // A one-cell array lets the anonymous Callable hand back the view; a later matching
        // fragment overwrites an earlier one.
        final View[] tab = new View[1];
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
                    tab[0] = type.isInstance(f) ? f.getView() : tab[0];
                }
                // A tab counts as loaded once its progress layout is GONE; while the view is still
                // null, the wait goes on.
                return tab[0] != null && tab[0].findViewById(R.id.circle_progressBar_layout).getVisibility() == View.GONE;
            }
        });
        return tab[0];
    }

    /** Reads the article's page as the description's WebView would (Robolectric's loads nothing). */
    private static void readPage(Activity desc) throws Exception {
        ShadowWebView web = shadowOf((WebView) desc.findViewById(R.id.description));
        // Requests the last loaded url with the extra headers the WebView was given, so the page
        // must be served for the request exactly as the app forms it; any code other than 200
        // fails.
        HttpURLConnection c = (HttpURLConnection) new URL(web.getLastLoadedUrl()).openConnection();
        for (Map.Entry<String, String> header : web.getLastAdditionalHttpHeaders().entrySet()) {
            c.setRequestProperty(header.getKey(), header.getValue());
        }
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }

    private static String favourButton(Activity desc) {
        return ((TextView) desc.findViewById(R.id.submit)).getText().toString();
    }

    /** The search screen, once the system list from the CNC dictionary shows. */
    private Activity openSearch() {
        Activity main = ResourcesSteps.openFromHome(app, R.id.button44);
        // The system list comes from dl/cnc.txt, so search is tapped only after that file has been
        // requested.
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
        // onEditorAction acts like the keyboard's search key and reaches the screen's editor
        // action listener.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void recommendHistoryAndFavourites() throws Exception {
        data().start();
        Activity main = ResourcesSteps.openFromHome(app, R.id.button44);
        ResourcesSteps.waitForText(app, main, "Alarm 401, FANUC, Servo, Repair");
        ResourcesSteps.waitForText(app, main, "Param 401");
        ResourcesSteps.waitForText(app, main, "Alarm 500, SIEMENS");
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_layout);
        // With the empty banner answer, the banner view stays GONE.
        assertEquals(3, tabs.getTabCount());
        assertEquals(View.GONE, main.findViewById(R.id.banner).getVisibility());
    }

    @Test
    public void favourThenUnfavourFromTheFavourites() throws Exception {
        data().start();
        Activity main = ResourcesSteps.openFromHome(app, R.id.button44);
        ResourcesSteps.waitForText(app, main, "Alarm 401");
        ResourcesSteps.clickRow(app, main, "Alarm 401");
        Activity desc = app.next(main);
        assertEquals(EncyclopediaDescActivity.class, desc.getClass());
        assertEquals("Favorite", favourButton(desc));
        desc.findViewById(R.id.submit).performClick();
        // The favour request must carry the article's id before the button turns to Unfavorite.
        app.waitForRequest("PUT /api/v2/baike/e1/favor", "\"id\":\"e1\"");
        ResourcesSteps.waitForText(app, desc, "Unfavorite");

        readPage(desc);

        // read: first in the history, favoured there too; in the favourites; the same request clears it
        main = ResourcesSteps.openFromHome(app, R.id.button44);
        View history = tab(main, EncyclopediaHistoryFragment.class);
        // History lists e1, which was just read, ahead of e3 from the history answer; each row's
        // fields are joined with commas.
        assertEquals("[Alarm 401, FANUC, Servo, Repair, Param 401, SIEMENS]", AppDriver.texts(history).toString());
        assertTrue(AppDriver.texts(tab(main, EncyclopediaCollectFragment.class)).contains("Alarm 401"));
        ResourcesSteps.clickRow(app, history, "Alarm 401");
        desc = app.next(main);
        assertEquals("Unfavorite", favourButton(desc));
        desc.findViewById(R.id.submit).performClick();
        // Waiting for the progress layout to go makes sure the unfavour answer has arrived before
        // the button is read.
        app.waitForGone(desc.findViewById(R.id.circle_progressBar_layout));
        assertEquals("Favorite", favourButton(desc));
        // A freshly opened screen reloads the favourites, which no longer list e1.
        assertFalse(AppDriver.texts(tab(ResourcesSteps.openFromHome(app, R.id.button44), EncyclopediaCollectFragment.class)).contains("Alarm 401"));
    }

    @Test
    public void searchBySystemAndKeyword() throws Exception {
        data().start();
        Activity search = openSearch();
        ResourcesSteps.clickRow(app, search, "SIEMENS");
        submit(search, "401");
        // The chosen system goes out as f and the keyword as s.
        app.waitForRequest("GET /api/v2/baike/sys", "\"f\":\"SIEMENS\"", "\"s\":\"401\"");
        // the SIEMENS articles whose title holds 401, each on its type's tab
        ResourcesSteps.waitForText(app, search, "Solutions (1), Parameters (1)");
        ResourcesSteps.waitForText(app, search, "Alarm 401 spindle");
        // While results show, the system list is hidden.
        assertEquals(View.GONE, search.findViewById(R.id.sys_layout).getVisibility());
        ResourcesSteps.clickRow(app, search, "Alarm 401 spindle");
        assertEquals(EncyclopediaDescActivity.class, app.next(search).getClass());

        // cancel: the system list again, no system chosen
        search.findViewById(R.id.cancel).performClick();
        app.idle();
        assertEquals(View.VISIBLE, search.findViewById(R.id.sys_layout).getVisibility());
        // Cancel also clears the results, so the tab counts fall to zero.
        ResourcesSteps.waitForText(app, search, "Solutions (0)");
        submit(search, "402");
        // With no system chosen, f is sent empty.
        app.waitForRequest("GET /api/v2/baike/sys", "\"f\":\"\"", "\"s\":\"402\"");
    }

    // the screen is made again when the phone turns; its restored tabs then show the results
    @Test
    public void searchAfterTheScreenTurns() throws Exception {
        data().start();
        Activity main = ResourcesSteps.openFromHome(app, R.id.button44);
        main.findViewById(R.id.search).performClick();
        // Builds the search activity from the intent main tried to start, and recreate then
        // destroys and rebuilds it as a configuration change would.
        ActivityController<EncyclopediaSearchActivity> turned = Robolectric.buildActivity(EncyclopediaSearchActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().recreate();
        Activity search = turned.get();
        ResourcesSteps.waitForText(app, search, "SIEMENS");
        submit(search, "401");
        ResourcesSteps.waitForText(app, search, "Alarm 401 spindle");
    }

    @Test
    public void aFullTabShowsFiftyAndFiftyPlus() throws Exception {
        StringBuilder many = new StringBuilder("[" + E1);
        // e1 plus 52 SIEMENS fix articles titled Alarm 0 to Alarm 51; this put replaces the
        // baike.json answer from data() before start.
        for (int i = 0; i < 52; i++) {
            many.append(",").append(siemens("s" + i, "Alarm " + i, "fix", false));
        }
        data().put("api/v2/baike.json", many + "]").start();
        Activity search = openSearch();
        submit(search, "Alarm");
        // 53 found, 51 answered: the tab lists 50 and says "50+"
        ResourcesSteps.waitForText(app, search, "Solutions (50+)");
        int shown = 0;
        for (Fragment f : ((FragmentActivity) search).getSupportFragmentManager().getFragments()) {
            // Results are spread over one list fragment per type, so the rows of all of them are
            // summed.
            shown += f instanceof EncyclopediaSearchListFragment ? ((RecyclerView) f.getView().findViewById(R.id.recycler)).getAdapter().getItemCount() : 0;
        }
        assertEquals(50, shown);
    }

    @Test
    public void searchWithoutResultsSaysSoAndBlankSendsNothing() throws Exception {
        data().start();
        Activity search = openSearch();
        submit(search, "  ");
        app.idle();
        // A blank keyword is dropped, so even after idle the log holds no search request.
        assertTrue(!app.log().contains("/api/v2/baike/sys"));
        submit(search, "999");
        app.waitForRequest("GET /api/v2/baike/sys", "\"s\":\"999\"");
        // No title holds 999, so the search finds nothing and the screen shows this toast.
        ResourcesSteps.waitForToast(app, "No results");
        // When nothing is found, the system list stays visible.
        assertEquals(View.VISIBLE, search.findViewById(R.id.sys_layout).getVisibility());
    }
}
