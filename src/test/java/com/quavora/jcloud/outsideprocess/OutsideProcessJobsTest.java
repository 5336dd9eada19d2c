/*
 * Robolectric tests drive the outside-process and service-requirement screens end to end through
 * AppDriver. Each test registers JSON answers for API paths with signIn(...).put(...).start(),
 * launches the main screen, and moves between screens by clicking home buttons or entries of the
 * task resources tab. It then polls with app.waitFor until screen text, the latest toast, a view's
 * visibility, or a request in the driver's log matches. The app field is the shared state: it is
 * built in setUp, stopped in tearDown, and replaced by signInAgain when a second company must act.
 * The tests hand activity results from child to parent themselves with returnResult.
 */
package com.quavora.jcloud.outsideprocess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.quavora.jcloud.AppConst;
import com.quavora.jcloud.AppDriver;
import com.quavora.jcloud.R;
import com.quavora.jcloud.inforesources.ResourcesSteps;
import com.quavora.jcloud.monitor.group.EditActivity;
import com.quavora.jcloud.register.RegisterManagerActivity;
import com.quavora.jcloud.repair.ImageContainer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * One outside-process record: details, progress, bids, actions, yield; the market, search and
 * publishing; against the back end's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OutsideProcessJobsTest {

    /**
     * Status values written into the 'status' field by record and need; they are used as given and
     * only compared by the app.
     */
    static final String BIDDING = "\u62a2\u5355\u4e2d";
    static final String RUNNING = "\u8fdb\u884c\u4e2d";

    /**
     * This field is not final because signInAgain swaps in a new driver partway through a test,
     * and every helper reads the field at call time so it acts on the current one.
     */
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        // Each test starts from its own driver, so answers registered by one test do not reach the
        // next.
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        // signInAgain stops the driver it replaces, so only the current driver is stopped here.
        app.stop();
    }

    /** JSON written with single quotes. */
    static String json(String text) {
        // Every single quote becomes a double quote, e.g. "{'a':'b'}" gives {"a":"b"}; a value can
        // therefore never hold an apostrophe of its own.
        return text.replace('\'', '"');
    }

    static String user(String company, String role) {
        // For example user("c1", "ROLE_OWNER") gives
        // {"user":{"name":"Tester","company":"c1","roles":["ROLE_OWNER"]}}; the name Tester is
        // what later shows as the bidder's name on a bid.
        return json("{'user':{'name':'Tester','company':'" + company + "','roles':['" + role + "']}}");
    }

    /** Record r1 of company c1 in the given status, with one bid by company c2. */
    static String record(String status, String more) {
        // The `more` text is inserted just before the closing brace, so it must start with a
        // comma. Keys it repeats come after the defaults, and the tests rely on the later key
        // winning, e.g. ",'bidFinishTimestamp':1000". The money, amount and delivery fields feed
        // the "Price: 500", "Quantity: 100" and days-field assertions.
        return json("{'id':'r1','title':'Shaft batch','status':'" + status + "','money':'500','moneyNum':'500',"
                + "'amount':'100','delivery':'10','deliveryString':'10 days','bidFinish':'2030-01-01',"
                + "'bidFinishTimestamp':4102444800000,'createAt':'2024-05-01','tag':['Lathe'],'detail':'Turn 100 shafts',"
                + "'owner':{'id':'c1','name':'Ann','mobile':'13900001111'},"
                + "'bid':[{'id':'c2','name':'Bob Works','money':'450','deposit':'50','msg':'Can do'}]" + more + "}");
    }

    /**
     * This is a substring test on all text of the screen, so a title also matches inside a longer
     * text.
     */
    private void waitForText(final Activity activity, final String text) {
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppDriver.screenText(activity).contains(text);
            }
        });
    }

    /**
     * Only the latest toast is compared, and it must match exactly; a matching toast that a later
     * one has replaced is missed.
     */
    private void waitForToast(final String text) {
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /**
     * isShown is true only when the view and every ancestor are visible, so a button row inside a
     * hidden panel keeps this waiting.
     */
    private void waitShown(final View view) {
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.isShown();
            }
        });
    }

    /** Clicks the nearest clickable view around the visible text. */
    static void clickText(View root, String text) {
        // The match is the text view itself, which often has no click listener of its own.
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("nothing shows " + text + " in " + AppDriver.texts(root));
        }
        // Climbing to the first ancestor with a listener makes a tap on a row's label reach the
        // row's handler.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /**
     * Depth-first and in child order: a view that is not VISIBLE hides its whole subtree, and the
     * first TextView whose full text equals the string wins.
     */
    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void confirmDialog() {
        // Idling first lets the dialog be created and shown before it is looked up.
        app.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only the most recent alert dialog is confirmed, so this must follow the click that
        // opened it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling again runs the work the positive button started, such as a request or a state
        // change.
        app.idle();
    }

    /** Hands the result that child finished with to the parent that started it. */
    private void returnResult(Activity parent, Activity child) {
        // The child must already have called finish, so its result code and intent are final.
        assertTrue(child.isFinishing());
        // The parent's onActivityResult gets the child's result code and data, matched to the
        // request through the child's starting intent.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        app.idle();
    }

    /** The list that an entry of the task resources tab opens. */
    private Activity openTabList(int entry) {
        // Each call launches a fresh main screen before opening the tab entry.
        return openList(app.launch(), entry);
    }

    /** The home screen's processing market. */
    private Activity openMarket() {
        Activity main = app.launch();
        // button20 on the home screen opens the processing market; app.next gives the activity
        // that main started.
        main.findViewById(R.id.button20).performClick();
        return app.next(main);
    }

    /** Opens the row of a list that shows the title, without waiting for its details. */
    private Activity openRow(Activity list, String title) {
        // Waiting for the title ensures the list has loaded and the row exists before it is
        // clicked.
        waitForText(list, title);
        // The search is limited to the content view, so text in the window decor cannot match.
        clickText(list.findViewById(android.R.id.content), title);
        return app.next(list);
    }

    /** Opens r1 from a list and waits for its details. */
    private Activity openRecord(Activity list) {
        // These title and detail strings are the ones that record() writes for r1.
        return openRecord(list, "Shaft batch", "Turn 100 shafts");
    }

    private Activity openRecord(Activity list, String title, String detail) {
        Activity desc = openRow(list, title);
        // The detail text only appears once the record's details have been read, so this marks the
        // screen as loaded.
        waitForText(desc, detail);
        return desc;
    }

    /** The home screen's service requirements market. */
    private Activity openServiceMarket(Activity main) {
        // button22 on the home screen opens the service requirements market.
        main.findViewById(R.id.button22).performClick();
        return app.next(main);
    }

    /** A list that an entry of the task resources tab opens, from a main screen already there. */
    private Activity openList(Activity main, int entry) {
        main.findViewById(R.id.tab_task_resources).performClick();
        // Idling lets the tab switch finish so the entry button is in place when it is clicked.
        app.idle();
        main.findViewById(entry).performClick();
        return app.next(main);
    }

    private void waitForTextIn(final View view, final String text) {
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // AppDriver.texts gives a list, so contains needs one view whose whole text equals
                // the string, e.g. "Total: 1" and not just "1".
                return AppDriver.texts(view).contains(text);
            }
        });
    }

    /** A record open for bids shows its owner the edit buttons, edit enabled while no one bid. */
    private void assertOwnerMayEdit(Activity desc) {
        // The edit buttons sit on the progress view, which must be opened first.
        showProgress(desc);
        waitShown(desc.findViewById(R.id.first_button_layout));
        assertTrue(desc.findViewById(R.id.button_edit).isEnabled());
    }

    /** Starts the stand-in again, signed in as another company, on the records that the last one answered. */
    private void signInAgain(String company, String list, String records) throws Exception {
        // The old driver is stopped before its replacement is made, so only one runs at a time.
        app.stop();
        app = new AppDriver();
        // The list path answers a JSON array holding just the given records, e.g. the text publish
        // returned, so the new company sees exactly what was published.
        app.signIn(user(company, "ROLE_OWNER")).put(list, "[" + records + "]").start();
    }

    /** Sends the publish form with a picture, title, detail, price and bidding deadline; answers the new record. */
    private String publish(Activity add, String title, String detail) throws Exception {
        // The picture has three bytes written, so the form has a real, non-empty file to upload.
        File picture = AppDriver.tempFile("part.png");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        ((ImageContainer) add.findViewById(R.id.image_container)).addData(picture.getAbsolutePath());
        ((EditText) add.findViewById(R.id.title_edit)).setText(title);
        ((EditText) add.findViewById(R.id.detail)).setText(detail);
        ((EditText) add.findViewById(R.id.money)).setText("800");
        add.findViewById(R.id.bid_finish).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month argument is zero-based, so 0 is January; the chosen day becomes the bidFinish
        // value later asserted in the POST.
        picker.updateDate(2030, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.idle();
        add.findViewById(R.id.submit).performClick();
        // The screen finishes only after the record has been saved.
        ResourcesSteps.waitForFinish(app, add);
        // The data string of the result intent carries the saved record's text, which signInAgain
        // then serves to another company.
        return shadowOf(add).getResultIntent().getDataString();
    }

    private Activity openPublishedRecord() {
        return openRecord(openTabList(R.id.out_resources_me_publish));
    }

    private void showProgress(Activity desc) {
        // The progress view holds the bids and the role-dependent button rows; idling lets it
        // show.
        desc.findViewById(R.id.progress_menu).performClick();
        app.idle();
    }

    @Test
    public void ownerSeesDetailsAndBidsThenWithdraws() throws Exception {
        // r1 is open for bids and already has one bid by c2.
        app.signIn(user("c1", "ROLE_OWNER")).put("api/v2/outsource.json", "[" + record(BIDDING, "") + "]").start();
        final Activity desc = openPublishedRecord();
        String screen = AppDriver.screenText(desc);
        // Each text is built from a field of record(), e.g. money 500 gives "Price: 500".
        for (String text : new String[]{"Shaft batch", "2024-05-01", "Lathe", "Price: 500", "Quantity: 100",
                "Delivery: 10 days", "Bids close: 2030-01-01", "Contact: Ann", "13900001111"}) {
            assertTrue(screen, screen.contains(text));
        }

        showProgress(desc);
        waitForText(desc, "Choose");
        // A bid shows the company name, two spaces and the price, then the deposit and message on
        // lines of their own.
        assertTrue(AppDriver.screenText(desc).contains("Bob Works  Price: 450\nDeposit: 50\nCan do"));
        // the owner may withdraw but no longer edit once someone bid
        assertTrue(desc.findViewById(R.id.first_button_layout).isShown());
        assertFalse(desc.findViewById(R.id.button_edit).isEnabled());

        // Withdrawing asks for confirmation, then sends a PUT carrying a new status.
        desc.findViewById(R.id.button_remove_standard).performClick();
        confirmDialog();
        app.waitForRequest("PUT /api/v2/outsource/r1", "\"status\":");
        // The detail screen closes itself once the record is withdrawn.
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return desc.isFinishing();
            }
        });
    }

    @Test
    public void ownerChoosesTheWinnerThenChangesDeadlineAndFinishes() throws Exception {
        // 98 of the 100 made: the yield set as a percent
        String open = record(BIDDING, ",'groupAmountPercent':'98'");
        // The chosen bidder's company is served so the app can read c2 when making it the dealer.
        app.signIn(user("c1", "ROLE_OWNER"))
                .put("api/v2/outsource.json", "[" + open + "]")
                .put("api/v2/company/c2.json", json("{'id':'c2','name':'Bob Works','mobile':'13700002222'}"))
                .start();
        final Activity desc = openPublishedRecord();
        chooseTheBidder(desc);
        String screen = AppDriver.screenText(desc);
        // Once a winner is chosen its bid is marked and no bid offers a Choose button any more.
        assertTrue(screen, screen.contains("Bob Works  Price: 450  (chosen)") && !screen.contains("Choose"));

        desc.findViewById(R.id.button_change_deadline).performClick();
        app.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's custom view has the days field as its first child, filled from the record's
        // delivery of 10.
        EditText days = (EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
        assertEquals("10", days.getText().toString());
        days.setText("15");
        confirmDialog();
        // The progress overlay must be gone before the request is checked, so the update has been
        // answered.
        app.waitForGone(desc.findViewById(R.id.circle_progressBar_layout));
        app.waitForRequest("PUT /api/v2/outsource/r1", "\"delivery\":\"15\"");

        desc.findViewById(R.id.button_finish).performClick();
        confirmDialog();
        // Finishing shows the completed layout in place of the button rows.
        waitShown(desc.findViewById(R.id.completed_layout));
        screen = AppDriver.screenText(desc);
        // Today's date in the device's default time zone, the form the completed line is expected
        // to use.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        // The delivered quantity comes from groupAmountPercent 98 of the 100 ordered: 98.
        assertTrue(screen, screen.contains("Delivered quantity, 98") && screen.contains("Completed on, " + today));
    }

    /** The owner chooses the one bidder; the answer is the record, running, with the bidder's company as its dealer. */
    private void chooseTheBidder(Activity desc) {
        showProgress(desc);
        waitForText(desc, "Choose");
        // Only the bidders' list is searched, so Choose is clicked on the bid row.
        clickText(desc.findViewById(R.id.bidder_layout), "Choose");
        confirmDialog();
        // The third button row appears once the record is running with a dealer.
        waitShown(desc.findViewById(R.id.third_button_layout));
    }

    @Test
    public void chosenDealerSetsTheOrdersDevicesAndViewsThem() throws Exception {
        // c2's company, a device list holding machine m1, and m1's realtime state are served for
        // the dealer's part of the test.
        app.signIn(user("c1", "ROLE_OWNER"))
                .put("api/v2/outsource.json", "[" + record(BIDDING, "") + "]")
                .put("api/v2/company/c2.json", json("{'id':'c2','name':'Bob Works'}"))
                .put("api/v2/group/cnc.json", json("{'list':[{'id':'m1','name':'Lathe 1'}]}"))
                .put("api/v2/facility/m1/realtime.json", json("{'state':1,'bootTime':'5','lastTime':'10:20'}"))
                .start();
        chooseTheBidder(openPublishedRecord());

        // the dealer's phone: the running order's devices are its own group's, none yet
        app.signIn(user("c2", "ROLE_OWNER"));
        // The dealer opens r1 directly by its id instead of through a list.
        final Activity desc = app.open(new Intent(RuntimeEnvironment.getApplication(), OutsideDescActivity.class).putExtra("key_id", "r1"));
        showProgress(desc);
        // The fourth button row is the dealer's; it is only shown to the chosen company.
        waitShown(desc.findViewById(R.id.fourth_button_layout));
        desc.findViewById(R.id.button_equipment).performClick();
        // The devices screen starts only after the group request is answered, so nextStarted waits
        // for it.
        Activity devices = app.open(nextStarted(desc));
        assertEquals(EditActivity.class, devices.getClass());
        // The group id is whatever the app passes, so it is read from the extra and not assumed.
        String group = devices.getIntent().getStringExtra("KEY_GROUP_ID");
        assertEquals("Shaft batch", ((EditText) devices.findViewById(R.id.name_edit)).getText().toString());
        ((ViewGroup) devices.findViewById(R.id.machine_container)).getChildAt(0).findViewById(R.id.toggle).performClick();
        devices.findViewById(R.id.save).performClick();
        // Saving sends the group update with m1 as its machine.
        app.waitForRequest("GET /api/v1/group/" + group + "/update", json("'cnc':'m1'"));

        // its monitor shows the machine that was set
        desc.findViewById(R.id.device_info_button).performClick();
        // The monitor opens on the same group that the devices screen saved.
        Activity monitor = app.next(desc);
        assertEquals(group, monitor.getIntent().getStringExtra("KEY_GROUP_ID"));
        waitForText(monitor, "Updated 10:20");
        assertTrue(AppDriver.screenText(monitor).contains("Running 1"));
    }

    /** Waits for the progress chart to draw the figures: time %, yield %, delivery days, amount. */
    private void waitForChart(Activity desc, String figures) {
        // The chart is a WebView whose figures are passed in a javascript: URL.
        final WebView chart = (WebView) desc.findViewById(R.id.progress_web);
        final String call = "javascript:showEChart(" + figures + ")";
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Robolectric loads no page: finish it, as each reload of the record does
                shadowOf(chart).getWebViewClient().onPageFinished(chart, "");
                // Each poll marks a page finished so the app loads its chart call again; the check
                // then compares the last loaded URL exactly, including the ", " separators.
                return call.equals(shadowOf(chart).getLastLoadedUrl());
            }
        });
    }

    @Test
    public void dealerSetsTheYield() throws Exception {
        // running for 2 of its 10 days, 30 of its 100 made
        String running = record(RUNNING, ",'dealer':{'id':'c2','name':'Bob Works'},'group':{'id':'g1','name':'Line 1'},"
                + "'groupAmount':'30','dealerTimestamp':" + (System.currentTimeMillis() - 2 * 24 * 3600 * 1000L));
        // Both device lists are empty, so the devices screen opens with no machines to choose.
        app.signIn(user("c2", "ROLE_OWNER"))
                .put("api/v2/outsource.json", "[" + running + "]")
                .put("api/v2/group/g1/cnc.json", json("{'list':[]}"))
                .put("api/v2/group/cnc.json", json("{'list':[]}"))
                .start();
        final Activity desc = openRecord(openTabList(R.id.out_resources_me_bid));
        showProgress(desc);
        waitShown(desc.findViewById(R.id.fourth_button_layout));
        waitForChart(desc, "20, 30, 10, 100");

        // the devices of the record's group open for choosing
        desc.findViewById(R.id.button_equipment).performClick();
        // The devices intent is checked but not opened; its group extra comes from the record's
        // group g1.
        Intent devices = nextStarted(desc);
        assertEquals(EditActivity.class.getName(), devices.getComponent().getClassName());
        assertEquals("g1", devices.getStringExtra("KEY_GROUP_ID"));

        desc.findViewById(R.id.button_set_production).performClick();
        final Activity yield = app.next(desc);
        // With neither a percent nor an amount entered the screen refuses with a toast.
        yield.findViewById(R.id.ok).performClick();
        waitForToast("Enter a percentage or an amount");
        yield.findViewById(R.id.add_percent).performClick();
        yield.findViewById(R.id.add_percent).performClick();
        // Two presses of add_percent give the 10 sent in the PUT.
        yield.findViewById(R.id.ok).performClick();
        app.waitForRequest("PUT /api/v2/outsource/r1", "\"groupAmountPercent\":\"10\"");
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return yield.isFinishing();
            }
        });
        // The chart reflects the new yield only after the record has been read again.
        assertReloadsOnResult(desc, yield);
        // The yield figure moves from 30 to 10 while the time, days and amount stay the same.
        waitForChart(desc, "20, 10, 10, 100");
    }

    /** The next activity that one starts, once its requests have been answered. */
    private Intent nextStarted(final Activity from) {
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peek leaves the started intent in place, so the wait can poll it without
                // removing it.
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        // get removes the intent, so a later call returns the next activity started.
        return shadowOf(from).getNextStartedActivity();
    }

    /** The record is read again once a screen it opened returns a result. */
    private void assertReloadsOnResult(Activity desc, Activity child) {
        // Splitting on the marker gives one piece more than the number of reads, e.g. two reads
        // give three; the trailing space keeps r1 from matching a longer id.
        final int reads = app.log().split("GET /api/v2/outsource/r1 ").length;
        returnResult(desc, child);
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Any read after the result raises the piece count above the first value.
                return app.log().split("GET /api/v2/outsource/r1 ").length > reads;
            }
        });
    }

    @Test
    public void otherCompanyFollowsAndBidsOnAPublishedServiceThenTakesBothBack() throws Exception {
        // No list is served yet; the record comes from publishing it.
        app.signIn(user("c1", "ROLE_OWNER")).start();
        Activity main = app.launch();
        Activity market = openServiceMarket(main);
        // add on the service market opens the same publish form used for outside-process records.
        market.findViewById(R.id.add).performClick();
        String published = publish(app.next(market), "Spindle repair", "Noisy spindle");
        // The owner's own record offers editing, as no one has bid yet.
        assertOwnerMayEdit(openRecord(openList(main, R.id.service_requirements_me_publish), "Spindle repair", "Noisy spindle"));

        signInAgain("c3", "api/v2/needs.json", published);
        main = app.launch();
        final Activity desc = openRecord(openServiceMarket(main), "Spindle repair", "Noisy spindle");
        showProgress(desc);
        // button_attention follows the record; button_cancel_attention replaces it once followed.
        waitShown(desc.findViewById(R.id.button_attention));
        desc.findViewById(R.id.button_attention).performClick();
        waitShown(desc.findViewById(R.id.button_cancel_attention));

        desc.findViewById(R.id.button_bidding).performClick();
        final Activity bid = app.next(desc);
        // The bid form starts from the published price of 800.
        assertEquals("800", ((EditText) bid.findViewById(R.id.money)).getText().toString());
        // no price, no bid
        ((EditText) bid.findViewById(R.id.money)).setText(" ");
        bid.findViewById(R.id.ok).performClick();
        waitForToast("Please enter your price");
        ((EditText) bid.findViewById(R.id.money)).setText("480");
        ((EditText) bid.findViewById(R.id.deposit)).setText("40");
        ((EditText) bid.findViewById(R.id.message_content)).setText("Ready in a week");
        // A filled price, deposit and message let the bid be sent and the form close.
        bid.findViewById(R.id.ok).performClick();
        ResourcesSteps.waitForFinish(app, bid);
        // the record read again holds this company's bid
        returnResult(desc, bid);
        // The bid appears under the signed-in name Tester with its price, deposit and message.
        waitForText(desc, "Tester  Price: 480\nDeposit: 40\nReady in a week");
        // A company that has bid is no longer offered the bid button.
        assertFalse(desc.findViewById(R.id.button_bidding).isShown());

        // followed and bid on: counted in the Tasks tab, and listed
        waitForText(openList(main, R.id.service_requirements_me_bid), "Spindle repair");
        // The Tasks tab shows the count on main once the list has been opened.
        waitForTextIn(main.findViewById(R.id.needs_bid_total), "Total: 1");
        waitForText(openList(main, R.id.follow_service_requirement), "Spindle repair");

        // Cancelling a bid asks for confirmation; afterwards the bid button returns and the bid
        // row is gone.
        desc.findViewById(R.id.button_cancel_bidding).performClick();
        confirmDialog();
        waitShown(desc.findViewById(R.id.button_bidding));
        assertFalse(AppDriver.screenText(desc).contains("Tester"));
        desc.findViewById(R.id.button_cancel_attention).performClick();
        waitShown(desc.findViewById(R.id.button_attention));
        // unfollowed, it leaves the followed list
        Activity followed = openList(main, R.id.follow_service_requirement);
        // The list is counted only after loading ends, so an empty adapter is not read too early.
        app.waitForGone(followed.findViewById(R.id.circle_progressBar_layout));
        assertEquals(0, count(followed.findViewById(R.id.recycler)));
    }

    /** Opens the publish screen from the home screen. */
    private Activity openPublish(Activity main) {
        // button21 on the home screen opens the publish form for signed-up companies.
        main.findViewById(R.id.button21).performClick();
        return app.next(main);
    }

    private Activity openPublish() {
        return openPublish(app.launch());
    }

    @Test
    public void publishedRecordOpensInBiddingForItsOwnerAndTakesOtherBids() throws Exception {
        // A default contact is served so the form fills its contact line and sends its id.
        app.signIn(user("c1", "ROLE_OWNER"))
                .put("api/v2/contact/default.json", json("{'id':'k1','name':'Ann','mobile':'13900001111'}"))
                .start();
        Activity main = app.launch();
        Activity add = openPublish(main);
        waitForText(add, "Ann 13900001111");
        ((EditText) add.findViewById(R.id.amount)).setText("50");
        ((EditText) add.findViewById(R.id.delivery)).setText("20");
        String published = publish(add, "Flange batch", "Mill 50 flanges");
        // The picture is sent under a name that ends in _part.png, and the chosen date appears as
        // bidFinish.
        app.waitForRequest("POST /api/v2/outsource ", "\"title\":\"Flange batch\"", "\"detail\":\"Mill 50 flanges\"",
                "\"money\":\"800\"", "\"amount\":\"50\"", "\"bidFinish\":\"2030-01-15\"", "\"delivery\":\"20\"",
                "\"contactId\":\"k1\"", "_part.png\"");

        // counted in the Tasks tab; "I published" opens it in bidding, for its owner to edit
        Activity list = openList(main, R.id.out_resources_me_publish);
        // The total is read on main after the list is opened, as it must be the whole text of that
        // view.
        waitForTextIn(main.findViewById(R.id.out_resources_publish_total), "Total: 1");
        assertOwnerMayEdit(openRecord(list, "Flange batch", "Mill 50 flanges"));

        // another company finds it in the market, and may bid: its deadline is not past
        signInAgain("c3", "api/v2/outsource.json", published);
        Activity desc = openRecord(openMarket(), "Flange batch", "Mill 50 flanges");
        showProgress(desc);
        waitShown(desc.findViewById(R.id.button_bidding));
        desc.findViewById(R.id.button_bidding).performClick();
        // The deadline is still ahead, so the bid screen starts at once instead of a
        // closed-bidding toast.
        assertEquals(OutsideBidActivity.class.getName(), shadowOf(desc).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ownerEditsARecordDownToOneLabel() throws Exception {
        // later keys win in the stand-in: no bids, two labels
        String open = record(BIDDING, ",'bid':[],'tag':['Lathe','Heat'],'pic':['http://127.0.0.1:8058/upload/files/a.png']");
        app.signIn(user("c1", "ROLE_OWNER"))
                .put("api/v2/outsource.json", "[" + open + "]")
                .put("api/v2/tag.json", json("['Lathe','Heat']"))
                .start();
        Activity desc = openPublishedRecord();
        // Both labels of the record show in its label list.
        assertEquals("[Lathe, Heat]", AppDriver.texts(desc.findViewById(R.id.label_recycler)).toString());
        showProgress(desc);
        waitShown(desc.findViewById(R.id.first_button_layout));
        // Edit is enabled because the bid list is empty.
        desc.findViewById(R.id.button_edit).performClick();
        final Activity edit = app.next(desc);
        assertEquals("Shaft batch", ((EditText) edit.findViewById(R.id.title_edit)).getText().toString());
        // The publish form opens in edit mode, with its submit button reading Save.
        assertEquals("Save", ((TextView) edit.findViewById(R.id.submit)).getText().toString());
        ((EditText) edit.findViewById(R.id.title_edit)).setText("Shaft batch, hardened");
        edit.findViewById(R.id.label_edit).performClick();
        Activity labels = app.next(edit);
        waitForText(labels, "Heat");
        // Heat comes up selected from the record, so clicking it leaves only Lathe chosen.
        clickText(labels.findViewById(R.id.recycler), "Heat");
        labels.findViewById(R.id.ok).performClick();
        returnResult(edit, labels);
        edit.findViewById(R.id.submit).performClick();
        // The picture goes back as the path without its host.
        app.waitForRequest("PUT /api/v2/outsource/r1", "\"title\":\"Shaft batch, hardened\"",
                "\"pic\":\"/upload/files/a.png\"", "\"tag\":\"Lathe\"");
        ResourcesSteps.waitForFinish(app, edit);

        // the record read again shows its one label
        returnResult(desc, edit);
        // desc_menu switches back from progress to the details view.
        desc.findViewById(R.id.desc_menu).performClick();
        waitForText(desc, "Shaft batch, hardened");
        // the label list is laid out again after the text is bound
        final View labelList = desc.findViewById(R.id.label_recycler);
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "[Lathe]".equals(AppDriver.texts(labelList).toString());
            }
        });
    }

    @Test
    public void pickedLabelsComeBackToThePublishScreen() throws Exception {
        // "Old" is a label stored on the phone; it is listed after the server's labels.
        AppConst.saveLocalLabels(Arrays.asList("Old"));
        app.signIn(user("c1", "ROLE_OWNER"))
                .put("api/v2/tag.json", json("['Lathe','Milling']"))
                .start();
        Activity add = openPublish();
        add.findViewById(R.id.label_edit).performClick();
        Activity labels = app.next(add);
        View list = labels.findViewById(R.id.recycler);
        // The label screen asks for the tag list with its own "f" value; the service search uses
        // another.
        app.waitForRequest("GET /api/v2/tag", "\"f\":\"o\"");
        waitForText(labels, "Milling");
        assertEquals("[Lathe, Milling, Old]", AppDriver.texts(list).toString());
        clickText(list, "Milling");
        app.idle();
        // A click selects only that label, leaving the others unselected.
        assertTrue(find(list, "Milling").isSelected());
        assertFalse(find(list, "Lathe").isSelected());

        // a long press deletes a label of this phone, and a chosen one is chosen no more
        clickText(list, "Old");
        app.idle();
        assertTrue(find(list, "Old").isSelected());
        // Long pressing a phone label asks to delete it; confirming removes it from the list and
        // the phone's store.
        find(list, "Old").performLongClick();
        confirmDialog();
        ((EditText) labels.findViewById(R.id.label_edit)).setText("Gears");
        labels.findViewById(R.id.add_label).performClick();
        app.idle();
        // A newly added label joins the phone labels after the server ones.
        assertEquals("[Lathe, Milling, Gears]", AppDriver.texts(list).toString());
        // Only Gears is stored on the phone now that Old was deleted.
        assertEquals(Arrays.asList("Gears"), AppConst.getLocalLabels());

        labels.findViewById(R.id.ok).performClick();
        returnResult(add, labels);
        // The publish form gets back the chosen labels, the new label among them.
        assertEquals("[Milling, Gears]", AppDriver.texts(add.findViewById(R.id.label_recycler)).toString());
    }

    static int count(View list) {
        // The view must be a RecyclerView with an adapter; the count is of adapter items, not of
        // views laid out.
        return ((RecyclerView) list).getAdapter().getItemCount();
    }

    static String need(String id, String title, String detail, String tag) {
        // Every need is open for bids and carries one label.
        return json("{'id':'" + id + "','title':'" + title + "','detail':'" + detail + "','tag':['" + tag + "'],'status':'" + BIDDING + "'}");
    }

    @Test
    public void serviceMarketSearchesByLabelAndText() throws Exception {
        app.signIn(user("c2", "ROLE_OWNER"))
                .put("api/v2/needs.json", "[" + need("n1", "Spindle repair", "Noisy spindle", "Repair") + ","
                        + need("n2", "Spindle install", "New spindle", "Install") + "," + need("n3", "Pump repair", "Leaking pump", "Repair") + "]")
                .put("api/v2/tag.json", json("['Repair','Install']"))
                .start();
        Activity market = openServiceMarket(app.launch());
        waitForText(market, "Noisy spindle");
        assertTrue(AppDriver.screenText(market).contains("Service requirements"));
        // All three needs are listed before any search.
        assertEquals(3, count(market.findViewById(R.id.recycler)));

        market.findViewById(R.id.search).performClick();
        Activity search = app.next(market);
        app.waitForRequest("GET /api/v2/tag", "\"f\":\"n\"");
        waitForText(search, "Install");
        assertTrue(AppDriver.screenText(search).contains("Search service requirements"));
        // Choosing a label narrows the search, shown in the field's hint.
        clickText(search.findViewById(R.id.sys_layout), "Repair");
        EditText edit = (EditText) search.findViewById(R.id.search_edit);
        assertEquals("Search in Repair", edit.getHint().toString());
        edit.setText("spindle");
        // The keyboard's search action sends the label as "t" and the text as "s".
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        app.waitForRequest("GET /api/v2/needs", "\"t\":\"Repair\"", "\"s\":\"spindle\"");
        waitForText(search, "Spindle repair");
        // only the record with both the label and the text
        assertEquals(1, count(search.findViewById(R.id.result_recycler)));

        // a service record opens with its own path
        clickText(search.findViewById(R.id.result_recycler), "Spindle repair");
        waitForText(app.next(search), "Noisy spindle");
        // A service record is read from the needs path by its id, not from the outsource one.
        app.waitForRequest("GET /api/v2/needs/n1");
    }

    @Test
    public void expiredDeadlineRefusesTheBid() throws Exception {
        // The later bidFinishTimestamp of 1000 overrides the default, so the deadline is long
        // past.
        String expired = record(BIDDING, ",'bidFinishTimestamp':1000");
        app.signIn(user("c2", "ROLE_OWNER"))
                .put("api/v2/outsource.json", "[" + expired + "]")
                .start();
        Activity desc = openRecord(openMarket());
        showProgress(desc);
        waitShown(desc.findViewById(R.id.button_bidding));
        desc.findViewById(R.id.button_bidding).performClick();
        waitForToast("Bidding has closed");
        // Nothing starts: the bid screen is refused before it opens.
        assertNull(shadowOf(desc).getNextStartedActivity());
    }

    @Test
    public void plainUserIsAskedToRegisterInsteadOfActing() throws Exception {
        // ROLE_USER marks a person without a registered company.
        app.signIn(user("c3", "ROLE_USER"))
                .put("api/v2/outsource.json", "[" + record(BIDDING, "") + "]")
                .start();
        Activity main = app.launch();
        main.findViewById(R.id.button21).performClick();
        app.idle();
        // Publishing is refused: a dialog offering registration appears and no screen starts.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("Register your company to take orders. Register now?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        Activity desc = openRecord(openMarket());
        showProgress(desc);
        waitShown(desc.findViewById(R.id.register_layout));
        // The action buttons are hidden; the register row takes their place.
        assertFalse(desc.findViewById(R.id.outside_bottom_button_root).isShown());
        desc.findViewById(R.id.register_layout).performClick();
        // Tapping the register row opens company registration.
        assertEquals(RegisterManagerActivity.class.getName(), shadowOf(desc).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void publishNeedsAPictureATitleAndADetail() throws Exception {
        app.signIn(user("c1", "ROLE_OWNER")).start();
        Activity add = openPublish();
        // Each submit stops at the first missing field, in the order picture, title, detail.
        add.findViewById(R.id.submit).performClick();
        waitForToast("Please add a picture");
        ((ImageContainer) add.findViewById(R.id.image_container)).addData(AppDriver.tempFile("none.png").getAbsolutePath());
        add.findViewById(R.id.submit).performClick();
        waitForToast("Please enter a title");
        ((EditText) add.findViewById(R.id.title_edit)).setText("Flange batch");
        add.findViewById(R.id.submit).performClick();
        waitForToast("Please enter the description");
        assertFalse(add.isFinishing());
        // A refused form neither uploads a picture nor posts a record.
        assertFalse(app.log(), app.log().contains("/upload/images") || app.log().contains("POST /api/v2/outsource"));
    }
}
