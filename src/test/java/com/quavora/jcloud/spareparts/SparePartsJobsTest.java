/*
 * Checks the spare parts screens opened from Home. It covers the level tabs and their pages, a
 * search for a level's child with a letter side index, a part's details with follow, unfollow and
 * messages, and the search screen's history. Every test starts from data(), which serves the same
 * levels, an empty banner list and three parts. A test may replace one document with put before
 * starting the back end and opening the screen through ResourcesSteps. openDetails opens a part
 * from the search results and waits for its owner's contact, so later steps act on a loaded
 * details screen.
 */
package com.quavora.jcloud.spareparts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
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
 * Spare parts: level tabs with pages, search with a letter side index, details and
 * messages, follow, leave a message; against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SparePartsJobsTest {

    /**
     * Two levels whose children are grouped by field; only Bearing has an icon, which the first
     * test waits to see fetched.
     */
    private static final String LEVELS = "[{\"name\":\"Spindle\",\"child\":["
            + "{\"name\":\"Bearing\",\"field\":\"Mechanical\",\"icon\":\"http://127.0.0.1:8058/img/b.png\"},"
            + "{\"name\":\"Motor\",\"field\":\"Electrical\"}]},"
            + "{\"name\":\"Control\",\"child\":[{\"name\":\"Servo drive\",\"field\":\"Drives\"},{\"name\":\"Encoder\",\"field\":\"Drives\"}]}]";
    /** Parts whose field Mechanical holds Bearing, and a motor. */
    private static final String PARTS = "[{\"id\":\"p2\",\"sn\":\"B200\",\"title\":\"Bearing B\",\"brand\":\"NSK\",\"detail\":\" Big \","
            + "\"money\":\"90\",\"createAt\":\"2024-02-01\",\"Mechanical\":\"Bearing\"},"
            + "{\"id\":\"m1\",\"sn\":\"M300\",\"title\":\"Motor M\",\"brand\":\"ABB\",\"detail\":\"Servo\",\"Electrical\":\"Motor\"},"
            + "{\"id\":\"p1\",\"sn\":\"A100\",\"title\":\"Bearing A\",\"brand\":\"SKF\",\"detail\":\"Small\",\"createAt\":\"2024-02-02\","
            + "\"Mechanical\":\"Bearing\",\"url\":\"http://127.0.0.1:8058/page/p1\",\"owner\":{\"name\":\"Dan\",\"mobile\":\"13900000004\"},"
            + "\"msgs\":[{\"msg\":\"Two please\",\"amount\":2,\"time\":\"2024-02-03\",\"userInfo\":{\"name\":\"Eve\",\"mobile\":\"139\"}}]}]";

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private AppDriver data() throws Exception {
        // Returns the driver unstarted, so a test can still replace a document with put before
        // calling start.
        return app.signIn(ResourcesSteps.OWNER)
                .put("api/v2/parts/level.json", LEVELS)
                .put("api/v1/banner/list.json", "[]")
                .put("api/v2/parts.json", PARTS);
    }

    private static View tab(Activity activity, String title) {
        // The parent of a tab's title text is the view the tests click and check for selection.
        return (View) ResourcesSteps.findText(activity.findViewById(R.id.parts_tab_layout), title).getParent();
    }

    private Activity openDetails(Activity search) {
        // clickRow needs the row shown, so the wait comes first.
        ResourcesSteps.waitForText(app, search, "Bearing A");
        ResourcesSteps.clickRow(app, search, "Bearing A");
        Activity details = app.next(search);
        // Only part p1 has an owner, so the owner's mobile shows once its details have loaded.
        ResourcesSteps.waitForText(app, details, "13900000004");
        return details;
    }

    @Test
    public void levelTabsWithPagesThenSearchOfAChild() throws Exception {
        // Glide keeps what it loaded for the whole run: a picture that no other test loads
        data().put("api/v2/parts/level.json", LEVELS.replace("b.png", "parts-levels.png")).start();
        // Opens the spare parts screen through Home's button43.
        Activity parts = ResourcesSteps.openFromHome(app, R.id.button43);
        // Both level names show as tabs, in the order they are served.
        ResourcesSteps.waitForText(app, parts, "Spindle, Control");
        ViewPager pager = (ViewPager) parts.findViewById(R.id.parts_view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(tab(parts, "Spindle").isSelected());
        // An empty banner list hides the banner.
        assertEquals(View.GONE, parts.findViewById(R.id.banner).getVisibility());

        tab(parts, "Control").performClick();
        app.idle();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(tab(parts, "Control").isSelected());
        // one group per field, its children in a grid
        assertTrue(AppDriver.screenText(parts).contains("Drives, Servo drive, Encoder"));
        tab(parts, "Spindle").performClick();
        app.idle();
        assertEquals(0, pager.getCurrentItem());
        // Back on the first tab, the Bearing icon is fetched under the renamed picture.
        app.waitForRequest("GET /img/parts-levels.png");

        ResourcesSteps.clickRow(app, parts, "Bearing");
        Activity search = app.next(parts);
        // The search sends the child's field as t and its name as s; the trailing space keeps the
        // path from also matching longer ones such as parts/level.
        app.waitForRequest("GET /api/v2/parts ", "\"t\":\"Mechanical\"", "\"s\":\"Bearing\"");
        // the parts whose field holds the name, sorted by sn: A100 before B200, whatever the order of the answer
        ResourcesSteps.waitForText(app, search, "Bearing A, SKF-A100, Small, 2024-02-02, Bearing B, NSK-B200, Big, Price: 90");
        // The motor's field is Electrical, not Mechanical, so it stays out.
        assertFalse(AppDriver.screenText(search).contains("Motor M"));
    }

    @Test
    public void sideIndexJumpsToTheLetter() throws Exception {
        // Twelve parts, A10 to A21, come before one B part, so B1 is not on the first screen.
        StringBuilder many = new StringBuilder("[");
        for (int i = 10; i < 22; i++) {
            many.append("{\"id\":\"a").append(i).append("\",\"sn\":\"A").append(i).append("\",\"title\":\"Part A")
                    .append(i).append("\",\"detail\":\"x\",\"Mechanical\":\"Bearing\"},");
        }
        many.append("{\"id\":\"b1\",\"sn\":\"B1\",\"title\":\"Part B1\",\"detail\":\"x\",\"Mechanical\":\"Bearing\"}]");
        data().put("api/v2/parts.json", many.toString()).start();
        Activity parts = ResourcesSteps.openFromHome(app, R.id.button43);
        ResourcesSteps.waitForText(app, parts, "Bearing");
        ResourcesSteps.clickRow(app, parts, "Bearing");
        Activity search = app.next(parts);
        ResourcesSteps.waitForText(app, search, "Part A10");
        // Only A parts fit the first screen, so B1 is not shown yet.
        assertFalse(AppDriver.screenText(search).contains("Part B1"));

        View bar = search.findViewById(R.id.quickSideBarView);
        assertEquals(View.VISIBLE, bar.getVisibility());
        long t = SystemClock.uptimeMillis();
        // the lowest letter: B
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, bar.getHeight() - 1, 0));
        // The letter tip shows while the finger is down.
        assertEquals(View.VISIBLE, search.findViewById(R.id.quickSideBarTipsView).getVisibility());
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, bar.getHeight() - 1, 0));
        // After the up event the list has scrolled to the B section.
        ResourcesSteps.waitForText(app, search, "Part B1");
    }

    @Test
    public void detailsFollowUnfollowAndLeaveMessageWithAmount() throws Exception {
        data().start();
        Activity parts = ResourcesSteps.openFromHome(app, R.id.button43);
        ResourcesSteps.waitForText(app, parts, "Bearing");
        ResourcesSteps.clickRow(app, parts, "Bearing");
        Activity details = openDetails(app.next(parts));
        // The part is not followed yet, so the details offer Follow.
        assertTrue(AppDriver.screenText(details).contains("13900000004, Follow, Leave a message"));
        // The messages menu shows the part's one message with its amount; desc_menu switches back
        // to the description.
        details.findViewById(R.id.messages_menu).performClick();
        app.idle();
        assertTrue(AppDriver.screenText(details).contains("Two please, Eve, 139, Amount: 2, 2024-02-03"));
        details.findViewById(R.id.desc_menu).performClick();
        app.idle();

        // Follow sends a PUT to the part's attend path, and the button turns to Unfollow.
        details.findViewById(R.id.attend).performClick();
        app.waitForRequest("PUT /api/v2/parts/p1/attend");
        ResourcesSteps.waitForText(app, details, "13900000004, Unfollow, Leave a message");
        // followed: in my followed parts, opened from there; the unfollow goes to the part's id
        details = openDetails(ResourcesSteps.openTaskList(app, R.id.follow_spareparts));
        details.findViewById(R.id.attend).performClick();
        app.waitForRequest("DELETE /api/v2/parts/p1/attend");
        ResourcesSteps.waitForText(app, details, "13900000004, Follow, Leave a message");

        details.findViewById(R.id.leave_msg).performClick();
        // Peeks the intent that opens the message screen before next takes that screen, so it can
        // be passed to returnResult.
        Intent started = shadowOf(details).peekNextStartedActivity();
        Activity leave = app.next(details);
        // Messages on a part show the amount field.
        assertEquals(View.VISIBLE, leave.findViewById(R.id.spareparts_amount_layout).getVisibility());
        ((EditText) leave.findViewById(R.id.message_content)).setText("Price for three?");
        // A message without an amount is refused with a toast.
        leave.findViewById(R.id.ok).performClick();
        ResourcesSteps.waitForToast(app, "Enter the amount as a whole number");
        ((EditText) leave.findViewById(R.id.spareparts_amount)).setText("3");
        leave.findViewById(R.id.ok).performClick();
        // The amount goes out as the number 3, not as text.
        app.waitForRequest("PUT /api/v2/parts/p1/msg", "\"msg\":\"Price for three?\"", "\"amount\":3");
        // Exactly one message PUT, so the refused first submit sent nothing.
        assertEquals(1, app.log().split("PUT /api/v2/parts/p1/msg").length - 1);
        ResourcesSteps.waitForFinish(app, leave);
        // Hands the message screen's result back to details before the messages are shown again.
        ResourcesSteps.returnResult(app, details, started, leave);
        details.findViewById(R.id.messages_menu).performClick();
        // The new message follows the old one, with the signed-in user and its amount.
        ResourcesSteps.waitForText(app, details, "Two please, Eve, 139, Amount: 2, 2024-02-03, Price for three?, Ann, 13900000001, Amount: 3");
        // in my messaged parts; unfollowed, out of my followed parts
        ResourcesSteps.waitForText(app, ResourcesSteps.openTaskList(app, R.id.spare_parts_market_me_messaged), "Bearing A");
        Activity followed = ResourcesSteps.openTaskList(app, R.id.follow_spareparts);
        // Waits until the followed list stops loading, so the part's absence is not just a list
        // still loading.
        app.waitForGone(followed.findViewById(R.id.circle_progressBar_layout));
        assertFalse(AppDriver.screenText(followed).contains("Bearing A"));
    }

    @Test
    public void searchButtonShowsHistoryAndSearchesAllFields() throws Exception {
        // The history document lists two earlier queries.
        data().put("api/v2/parts/search.json", "[\"SKF\",\"motor\"]").start();
        Activity parts = ResourcesSteps.openFromHome(app, R.id.button43);
        parts.findViewById(R.id.search).performClick();
        Activity search = app.next(parts);
        // The history shows before any search is made.
        ResourcesSteps.waitForText(app, search, "motor");
        ResourcesSteps.clickRow(app, search, "SKF");
        // no field chosen: the type is empty, not "null"; the parts whose text (here the brand) holds it
        app.waitForRequest("GET /api/v2/parts ", "\"t\":\"\"", "\"s\":\"SKF\"");
        // Only one part's brand holds the query, so the other two parts stay out.
        ResourcesSteps.waitForText(app, search, "Bearing A");
        assertFalse(AppDriver.screenText(search).contains("Bearing B") || AppDriver.screenText(search).contains("Motor M"));
        // Cancel goes back to the history and hides the side index.
        search.findViewById(R.id.cancel).performClick();
        app.idle();
        ResourcesSteps.waitForText(app, search, "motor");
        assertEquals(View.GONE, search.findViewById(R.id.quickSideBarView).getVisibility());
    }
}
