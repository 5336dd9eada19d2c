/*
 * Exercises the info resources screens end to end under Robolectric. Each test builds its data
 * through data(), which signs a user in and registers the category levels and the records, with
 * record i1 first and published by the given company; the test then starts the driver, opens a
 * screen through ResourcesSteps from the home or task resources tab, acts on the views and checks
 * both the screen text and the requests in the driver's log with waitForRequest. Screens opened
 * for a result get it handed back with ResourcesSteps.returnResult, so the intent that started
 * them is peeked before app.next takes the activity.
 */
package com.quavora.jcloud.inforesources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.quavora.jcloud.AppDriver;
import com.quavora.jcloud.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Info resources: categories and list, search with history, details with messages, add,
 * edit, delete, follow, leave a message; against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoResJobsTest {

    /**
     * A new driver per test, created in setUp and stopped in tearDown.
     */
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Info resource i1, "Lathe for sale" of level Used, published by company owner. */
    private static String item(String owner) {
        // The owner id decides who counts as publisher: "c1" is the company of
        // ResourcesSteps.OWNER, so it shows the owner buttons, while "c9" makes the signed-in user
        // a visitor.
        return item("i1", "Lathe for sale", "Used", owner);
    }

    private static String item(String id, String title, String level, String owner) {
        // One picture on the server at /img/a.png, which an edit must send back as that path, and
        // one message already there, which the details' messages view lists.
        return "{\"id\":\"" + id + "\",\"title\":\"" + title + "\",\"level\":\"" + level + "\",\"detail\":\"Good lathe\","
                + "\"createAt\":\"2024-01-02\",\"tag\":[\"lathe\"],\"pic\":[\"http://127.0.0.1:8058/img/a.png\"],"
                + "\"msgs\":[{\"msg\":\"Still for sale?\",\"time\":\"2024-01-03\",\"userInfo\":{\"name\":\"Cai\",\"mobile\":\"13900000003\"}}],"
                + "\"owner\":{\"id\":\"" + owner + "\",\"name\":\"Bob\",\"mobile\":\"13900000009\","
                + "\"address\":{\"district\":[\"Zhejiang\",\"Ningbo\"]}}}";
    }

    /** The info records: i1 of the owner, then the others. */
    private AppDriver data(String user, String owner, String... others) throws Exception {
        // i1 always comes first, followed by the extra records in the order given.
        StringBuilder records = new StringBuilder("[").append(item(owner));
        for (String other : others) {
            records.append(',').append(other);
        }
        // Returns the driver still unstarted, so a test can put more answers, such as another
        // info.json, before calling start.
        return app.signIn(user)
                .put("api/v2/info/level.json", "[{\"name\":\"Used\"},{\"name\":\"Factory\"}]")
                .put("api/v2/info.json", records.append(']').toString());
    }

    /**
     * The last wait is on the record's detail text, so the details answer has arrived before the
     * caller reads the screen.
     */
    private Activity openDetails(Activity list) {
        ResourcesSteps.waitForText(app, list, "Lathe for sale");
        ResourcesSteps.clickRow(app, list, "Lathe for sale");
        Activity details = app.next(list);
        ResourcesSteps.waitForText(app, details, "Good lathe");
        return details;
    }

    @Test
    public void categoriesListAndDetailsWithMessages() throws Exception {
        // Glide keeps what it loaded for the whole run: pictures that no other test loads
        data(ResourcesSteps.OWNER, "c9").put("api/v2/info.json", "[" + item("c9").replace("a.png", "info-list.png") + "]")
                .put("api/v2/info/level.json", "[{\"name\":\"Used\",\"icon\":\"http://127.0.0.1:8058/img/info-category.png\"},{\"name\":\"Factory\"}]")
                .start();
        // button40 is the home tab's info resources entry.
        Activity list = ResourcesSteps.openFromHome(app, R.id.button40);
        // the list and the categories: two answers
        ResourcesSteps.waitForText(app, list, "Zhejiang-Ningbo");
        // The two level names joined with ", " as the screen text shows them.
        ResourcesSteps.waitForText(app, list, "Used, Factory");
        // The fetch itself is awaited, so the category icon and the list picture must really be
        // requested, not only laid out.
        app.waitForRequest("GET /img/info-category.png");
        app.waitForRequest("GET /img/info-list.png");

        Activity details = openDetails(list);
        String shown = AppDriver.screenText(details);
        // The details show level, id, title, tag, date and detail in this order; the message
        // passed first makes a failure print what was shown.
        assertTrue(shown, shown.contains("Used/, i1, Lathe for sale, lathe, 2024-01-02, Good lathe"));
        assertTrue(shown, shown.contains("Follow, Leave a message"));
        // The messages menu reveals the record's stored message with its author and date.
        details.findViewById(R.id.messages_menu).performClick();
        app.idle();
        assertTrue(AppDriver.screenText(details).contains("Still for sale?, Cai, 13900000003, 2024-01-03"));
    }

    @Test
    public void searchesByCategoryTextAndHistoryListOnlyTheMatches() throws Exception {
        // i1 is of level Used, i2 and i3 of Factory; the search answer is the history, and a third
        // level holds a percent sign.
        data(ResourcesSteps.OWNER, "c9", item("i2", "Mill wanted", "Factory", "c9"), item("i3", "Lathe wanted", "Factory", "c9"))
                .put("api/v2/info/search.json", "[\"lathe\",\"mill\"]")
                .put("api/v2/info/level.json", "[{\"name\":\"Used\"},{\"name\":\"Factory\"},{\"name\":\"Sale 50%\"}]").start();
        Activity list = ResourcesSteps.openFromHome(app, R.id.button40);
        // a category opens the search by that level: its records only
        ResourcesSteps.waitForText(app, list, "Used, Factory");
        ResourcesSteps.clickRow(app, list, "Factory");
        Activity byLabel = app.next(list);
        // The trailing space after /api/v2/info keeps the match off longer paths such as
        // /api/v2/info/level; t carries the chosen level and s the text, empty at first.
        app.waitForRequest("GET /api/v2/info ", "\"t\":\"Factory\"", "\"s\":\"\"");
        ResourcesSteps.waitForText(app, byLabel, "Lathe wanted");
        assertTrue(AppDriver.screenText(byLabel).contains("Mill wanted"));
        // i1 is of level Used, so the Factory search must leave it out.
        assertFalse(AppDriver.screenText(byLabel).contains("Lathe for sale"));
        // a text searched there: the records of the level that hold it
        EditText edit = (EditText) byLabel.findViewById(R.id.search_edit);
        edit.setText("Mill");
        // Sends the keyboard's search action, as the search key does, instead of tapping a button.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        app.waitForRequest("GET /api/v2/info ", "\"t\":\"Factory\"", "\"s\":\"Mill\"");
        // Waits for the progress layout to go, so the results are drawn before an absence is
        // asserted.
        app.waitForGone(byLabel.findViewById(R.id.circle_progressBar_layout));
        assertTrue(AppDriver.screenText(byLabel).contains("Mill wanted"));
        assertFalse(AppDriver.screenText(byLabel).contains("Lathe wanted"));
        // a category whose name holds a percent sign opens the search screen, on its history
        ResourcesSteps.clickRow(app, list, "Sale 50%");
        // The history answer's first entry shows on the opened search screen.
        ResourcesSteps.waitForText(app, app.next(list), "lathe");

        // the search button: the history, and a past search
        list.findViewById(R.id.search).performClick();
        Activity search = app.next(list);
        ResourcesSteps.waitForText(app, search, "mill");
        // A past search from the history is sent with an empty level and that text.
        ResourcesSteps.clickRow(app, search, "lathe");
        app.waitForRequest("GET /api/v2/info ", "\"t\":\"\"", "\"s\":\"lathe\"");
        // The district list of the owner's address shows joined with a hyphen in each result row.
        ResourcesSteps.waitForText(app, search, "Zhejiang-Ningbo");
        search.findViewById(R.id.cancel).performClick();
        app.idle();
        ResourcesSteps.waitForText(app, search, "mill");
        // Cancel brings the history back and empties the search field.
        assertEquals("", ((EditText) search.findViewById(R.id.search_edit)).getText().toString());
    }

    @Test
    public void addWithPicture() throws Exception {
        data(ResourcesSteps.OWNER, "c9").start();
        // Granted beforehand so that choosing a picture goes on without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        Activity list = ResourcesSteps.openFromHome(app, R.id.button40);
        list.findViewById(R.id.add).performClick();
        Activity add = app.next(list);
        ResourcesSteps.waitForText(app, add, "Factory");
        // The form comes after the category is chosen, so the level is picked before the fields
        // are filled.
        ResourcesSteps.clickRow(app, add, "Factory");
        ((EditText) add.findViewById(R.id.title)).setText("Milling jobs wanted");
        ((EditText) add.findViewById(R.id.detail)).setText("Five-axis work");

        // a picture from the gallery
        add.findViewById(R.id.image_container).findViewById(R.id.one_icon).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // The first choice of the picture dialog is taken as the gallery; idle lets the picker
        // screen start.
        app.idle();
        Activity picker = app.next(add);
        // The intent that the picker started for a result, needed to send that result back.
        Intent pick = shadowOf(picker).peekNextStartedActivityForResult().intent;
        // A real 8 by 8 PNG is written, so the picked file can be read as an image.
        File photo = AppDriver.tempFile("info-photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The picker finishes once it has passed the picture on.
        ResourcesSteps.waitForFinish(app, picker);

        add.findViewById(R.id.submit).performClick();
        // Waits for the image upload, then for the record's POST carrying the typed title, detail
        // and the chosen level.
        app.waitForRequest("POST /upload/images", "\"pic\":\"/upload/files/");
        app.waitForRequest("POST /api/v2/info ", "\"title\":\"Milling jobs wanted\"", "\"detail\":\"Five-axis work\"",
                "\"level\":\"Factory\"");
        ResourcesSteps.waitForToast(app, "Published");
        ResourcesSteps.waitForFinish(app, add);
    }

    @Test
    public void ownerEditsThenDeletesFromMyPublished() throws Exception {
        // i1 belongs to c1, the signed-in owner's company, and i2 to c9, so my published list must
        // show only i1.
        data(ResourcesSteps.OWNER, "c1", item("i2", "Mill wanted", "Factory", "c9")).start();
        Activity mine = ResourcesSteps.openTaskList(app, R.id.info_resources_me_publish);
        Activity details = openDetails(mine);
        // only the records of my company
        assertFalse(AppDriver.screenText(mine).contains("Mill wanted"));
        // As publisher the owner sees the edit and delete buttons and not the visitor ones.
        assertEquals(View.VISIBLE, details.findViewById(R.id.owner_btn_layout).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.normal_btn_layout).getVisibility());

        details.findViewById(R.id.edit).performClick();
        // Peeked before app.next takes the edit screen, since returnResult needs this intent
        // later.
        Intent started = shadowOf(details).peekNextStartedActivity();
        Activity edit = app.next(details);
        ResourcesSteps.waitForText(app, edit, "Factory");
        ResourcesSteps.clickRow(app, edit, "Factory");
        // The edit form opens filled from the record.
        assertEquals("Lathe for sale", ((EditText) edit.findViewById(R.id.title)).getText().toString());
        ((EditText) edit.findViewById(R.id.title)).setText("Lathe sold cheap");
        edit.findViewById(R.id.submit).performClick();
        // the picture already on the server goes back as its path
        app.waitForRequest("PUT /api/v2/info/i1 ", "\"title\":\"Lathe sold cheap\"", "\"level\":\"Factory\"",
                "\"tag\":[\"lathe\"]", "\"pic\":[\"/img/a.png\"]");
        ResourcesSteps.waitForFinish(app, edit);
        // Hands the edit screen's result back, after which the details show the new title.
        ResourcesSteps.returnResult(app, details, started, edit);
        ResourcesSteps.waitForText(app, details, "Lathe sold cheap");

        details.findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Delete is sent as a PUT on the record carrying a status field.
        app.waitForRequest("PUT /api/v2/info/i1 ", "\"status\":");
        ResourcesSteps.waitForFinish(app, details);
        // the row that my list still shows opens no more: the error message
        ResourcesSteps.clickRow(app, mine, "Lathe for sale");
        Activity gone = app.next(mine);
        app.waitForGone(gone.findViewById(R.id.circle_progressBar_layout));
        assertTrue(ShadowToast.showedToast("not found"));
        // reopened, my list has it no more
        mine = ResourcesSteps.openTaskList(app, R.id.info_resources_me_publish);
        app.waitForGone(mine.findViewById(R.id.circle_progressBar_layout));
        // "Lathe" covers the old and the edited title alike.
        assertFalse(AppDriver.screenText(mine).contains("Lathe"));
    }

    @Test
    public void visitorFollowsUnfollowsAndLeavesMessage() throws Exception {
        // i1 belongs to c9, so the signed-in owner of c1 sees it as a visitor.
        data(ResourcesSteps.OWNER, "c9").start();
        Activity details = openDetails(ResourcesSteps.openFromHome(app, R.id.button40));
        assertEquals(View.GONE, details.findViewById(R.id.owner_btn_layout).getVisibility());
        // Following is a PUT on the record's attend path; the button then reads Unfollow.
        details.findViewById(R.id.attend).performClick();
        app.waitForRequest("PUT /api/v2/info/i1/attend");
        ResourcesSteps.waitForText(app, details, "13900000009, Unfollow, Leave a message");
        // followed: in my followed list, opened from there
        details = openDetails(ResourcesSteps.openTaskList(app, R.id.follow_info_resources));
        details.findViewById(R.id.attend).performClick();
        // Unfollowing is a DELETE on the same path.
        app.waitForRequest("DELETE /api/v2/info/i1/attend");
        ResourcesSteps.waitForText(app, details, "13900000009, Follow, Leave a message");

        details.findViewById(R.id.leave_msg).performClick();
        // Peeked before app.next takes the message screen, for returnResult later.
        Intent started = shadowOf(details).peekNextStartedActivity();
        Activity leave = app.next(details);
        // The message screen's amount field stays hidden for info resources.
        assertEquals(View.GONE, leave.findViewById(R.id.spareparts_amount_layout).getVisibility());
        ((EditText) leave.findViewById(R.id.message_content)).setText("How much?");
        leave.findViewById(R.id.ok).performClick();
        app.waitForRequest("PUT /api/v2/info/i1/msg", "\"msg\":\"How much?\"");
        ResourcesSteps.waitForFinish(app, leave);
        ResourcesSteps.returnResult(app, details, started, leave);
        details.findViewById(R.id.messages_menu).performClick();
        // The new message follows the old one, with the signed-in user's name and qcode.
        ResourcesSteps.waitForText(app, details, "Still for sale?, Cai, 13900000003, 2024-01-03, How much?, Ann, 13900000001");
        // in my messaged list; unfollowed, out of my followed list
        ResourcesSteps.waitForText(app, ResourcesSteps.openTaskList(app, R.id.info_resources_me_messaged), "Lathe for sale");
        Activity followed = ResourcesSteps.openTaskList(app, R.id.follow_info_resources);
        app.waitForGone(followed.findViewById(R.id.circle_progressBar_layout));
        // Unfollowed above, the record is no longer in the followed list.
        assertFalse(AppDriver.screenText(followed).contains("Lathe for sale"));
    }

    @Test
    public void plainUserGetsRegisterPromptInsteadOfAddScreen() throws Exception {
        // A ROLE_USER without a company; i1 belongs to c9.
        data("{\"user\":{\"name\":\"Lee\",\"roles\":[\"ROLE_USER\"]}}", "c9").start();
        Activity list = ResourcesSteps.openFromHome(app, R.id.button40);
        list.findViewById(R.id.add).performClick();
        // Lets the main looper run so the prompt dialog is shown before it is read.
        app.idle();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // The prompt comes instead of the add screen: no activity is started.
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void formsCheckTheirFieldsAndSendNothing() throws Exception {
        data(ResourcesSteps.OWNER, "c9").start();
        Activity list = ResourcesSteps.openFromHome(app, R.id.button40);
        // a publish without a picture
        list.findViewById(R.id.add).performClick();
        Activity add = app.next(list);
        ResourcesSteps.waitForText(app, add, "Factory");
        ResourcesSteps.clickRow(app, add, "Factory");
        ((EditText) add.findViewById(R.id.title)).setText("No picture");
        ((EditText) add.findViewById(R.id.detail)).setText("Text only");
        // A picture is required; the form refuses with a toast and stays open.
        add.findViewById(R.id.submit).performClick();
        ResourcesSteps.waitForToast(app, "Please add a picture");
        assertFalse(add.isFinishing());
        // back from the form returns to the categories
        add.onBackPressed();
        assertEquals(View.VISIBLE, add.findViewById(R.id.select_category_content).getVisibility());

        // an empty message
        Activity details = openDetails(list);
        details.findViewById(R.id.leave_msg).performClick();
        Activity leave = app.next(details);
        // An empty message is refused with a toast.
        leave.findViewById(R.id.ok).performClick();
        ResourcesSteps.waitForToast(app, "Please enter a message");
        // Lets any queued work run, so a request sent by mistake would be in the log before it is
        // checked.
        app.idle();
        // The trailing spaces keep these matches to the publish path and the message path, so no
        // other request counts.
        assertFalse(app.log().contains("POST /api/v2/info "));
        assertFalse(app.log().contains("/msg "));
    }
}
