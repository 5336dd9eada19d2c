/*
 * Robolectric tests of the message list opened from Home, its menu and long-press actions, the
 * unread icon on Home's message button, pushed messages and the device-token registration. Each
 * test serves MESSAGES or other answers through AppDriver and checks the request log by method and
 * path, counting repeated requests with count. Pushes are sent as broadcasts carrying the push
 * receiver's action and extras, and the resulting notifications are read from the
 * NotificationManager's shadow. The static requesting flag of MessageViewWidget is cleared before
 * each test so the unread icon can ask again.
 */
package com.quavora.jcloud.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavora.jcloud.AppDriver;
import com.quavora.jcloud.R;
import com.quavora.jcloud.common.bean.MessageBean;
import com.quavora.jcloud.outsideprocess.OutsideDescActivity;
import com.quavora.jcloud.repair.RepairMainActivity;
import com.tencent.android.tpush.XGPushBaseReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.test.platform.app.InstrumentationRegistry;

/**
 * Messages: the list and what can be done with it, the unread icon, and pushed messages.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesJobsTest {

    private static final String USER = "{\"user\":{\"name\":\"Owner\",\"roles\":[\"ROLE_USER\"]}}";
    /**
     * Three messages in list order, so row 0 is m1, row 1 is m2 and row 2 is m3. m1 is unread and
     * important, of the outside type, targeting o1. m2 is read, of the fix type, targeting f1. m3
     * is of the service type, has no unRead field and has an empty targetId. Only m1 has unRead
     * true and important true, which gives "1 unread, 1 important".
     */
    private static final String MESSAGES = "[{\"id\":\"m1\",\"type\":\"" + MessageBean.TYPE_OUTSIDE + "\",\"unRead\":true,"
            + "\"msg\":\"Your bid was accepted\",\"time\":\"2024-05-01 10:00\",\"important\":true,\"targetId\":\"o1\"},"
            + "{\"id\":\"m2\",\"type\":\"" + MessageBean.TYPE_FIX + "\",\"unRead\":false,"
            + "\"msg\":\"Repair finished\",\"time\":\"2024-05-02 09:00\",\"targetId\":\"f1\"},"
            + "{\"id\":\"m3\",\"type\":\"" + MessageBean.TYPE_SERVICE + "\",\"msg\":\"Withdrawn\",\"targetId\":\"\"}]";

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        // A fresh process: an icon request that an earlier test left unanswered no longer blocks
        Field requesting = MessageViewWidget.class.getDeclaredField("requesting");
        requesting.setAccessible(true);
        requesting.set(null, false);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** From Home's message icon to the loaded list. */
    private Activity openMessages() {
        Activity main = app.launch();
        main.findViewById(R.id.nav_message).performClick();
        final Activity messages = app.next(main);
        assertEquals(MessagesActivity.class, messages.getClass());
        // The spinner layout hides when the first load ends, so the list is filled, or the failure
        // is handled, when this returns.
        app.waitForGone(messages.findViewById(R.id.circle_progressBar_layout));
        return messages;
    }

    /**
     * Counts log lines that begin with the request followed by a space. "GET /api/v2/msg"
     * therefore does not count "GET /api/v2/msg/remind ..." lines, because the character after
     * "msg" there is a slash, not a space.
     */
    private int count(String request) {
        int n = 0;
        for (String line : app.log().split("\n")) {
            if (line.startsWith(request + " ")) {
                n++;
            }
        }
        return n;
    }

    private void waitForCount(final String request, final int n) {
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // At least n rather than exactly n, so extra requests do not stall the wait.
                return count(request) >= n;
            }
        });
    }

    @Test
    public void listShowsMessagesAndOpeningOneMarksItReadAndOpensItsRecord() throws Exception {
        app.signIn(USER).put("api/v2/msg.json", MESSAGES).start();
        Activity messages = openMessages();
        String screen = AppDriver.screenText(messages);
        assertTrue(screen, screen.contains("Your bid was accepted") && screen.contains("2024-05-01 10:00")
                && screen.contains("Unread") && screen.contains("Repair finished") && screen.contains("Read"));

        RecyclerView list = (RecyclerView) messages.findViewById(R.id.recycler);
        // Rows are taken as laid-out children, which match positions 0 to 2 because the list
        // starts at the top. Tapping m1 sends a PUT with its id and opens the record screen for
        // its outside type.
        list.getChildAt(0).performClick();
        app.waitForRequest("PUT /api/v2/msg/m1", "\"id\":\"m1\"");
        Intent record = shadowOf(messages).getNextStartedActivity();
        assertEquals(OutsideDescActivity.class.getName(), record.getComponent().getClassName());

        // a repair task for a user with neither processor nor repairer role: the task lists
        list.getChildAt(1).performClick();
        Intent tasks = shadowOf(messages).getNextStartedActivity();
        assertEquals(RepairMainActivity.class.getName(), tasks.getComponent().getClassName());
        // a message whose record is gone is only marked read
        list.getChildAt(2).performClick();
        // With an empty targetId, the PUT is made and a toast with the given text is shown instead
        // of a screen.
        app.waitForRequest("PUT /api/v2/msg/m3");
        // The null holds because the two earlier intents were already taken by
        // getNextStartedActivity.
        assertNull(shadowOf(messages).getNextStartedActivity());
        assertTrue(ShadowToast.showedToast("\u4e0d\u80fd\u67e5\u770b\u4e86"));

        // back on the list, the reload shows the opened message read
        returnToList(messages);
        // After the reload every row shows Read, since m1 and m3 were marked by their taps and m2
        // was read already.
        assertEquals("[Read, Read, Read]", readStates(messages));
    }

    @Test
    public void menuMarksAllReadAndDeletesAllRead() throws Exception {
        app.signIn(USER).put("api/v2/msg.json", MESSAGES).start();
        Activity messages = openMessages();
        // "Delete all read" keeps the unread message only
        chooseMenuItem(messages, 1);
        app.waitForGone(messages.findViewById(R.id.circle_progressBar_layout));
        // One row is left, because m1 is the only message with unRead true. m2 and m3 count as
        // read and are deleted.
        assertEquals("[Unread]", readStates(messages));
        assertTrue(AppDriver.screenText(messages).contains("Your bid was accepted"));

        // "Mark all read" leaves it read, and no other row
        chooseMenuItem(messages, 0);
        app.waitForGone(messages.findViewById(R.id.circle_progressBar_layout));
        assertEquals("[Read]", readStates(messages));
    }

    @Test
    public void longPressDeletesAMessageAfterConfirmation() throws Exception {
        app.signIn(USER).put("api/v2/msg.json", MESSAGES).start();
        final Activity messages = openMessages();
        RecyclerView list = (RecyclerView) messages.findViewById(R.id.recycler);
        // Row 1 is m2. Confirming the dialog sends DELETE with its id, and the list then drops its
        // text while m1 stays.
        list.getChildAt(1).performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.idle();
        app.waitForRequest("DELETE /api/v2/msg/m2");
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !AppDriver.screenText(messages).contains("Repair finished");
            }
        });
        assertTrue(AppDriver.screenText(messages).contains("Your bid was accepted"));
    }

    @Test
    public void aFailedLoadShowsTheMessageAndHidesTheSpinner() throws Exception {
        // Home's own lists answer, so the only failure is the message list's
        app.signIn(USER).put("api/v1/banner/list.json", "[]").put("api/v2/outsource.json", "[]")
                .put("api/v2/msg/important.json", "[]").start();
        // No msg.json is put, so the list request gets the driver's not-found error, whose message
        // becomes the toast. openMessages still returns because the spinner hides on failure.
        openMessages();
        assertTrue(ShadowToast.showedToast("not found"));
    }

    @Test
    public void unreadIconFollowsTheMessagesReadState() throws Exception {
        app.signIn(USER).put("api/v2/msg.json", MESSAGES).start();
        Activity main = app.launch();
        // m1 is unread and important, so the icon takes the important drawable. The toast counts
        // m1 once as unread and once as important.
        waitForIcon((ImageView) main.findViewById(R.id.nav_message), R.drawable.navbar_icon_msg_important);
        assertTrue(ShadowToast.showedToast("1 unread, 1 important"));
        // every message read: Home's icon, shown again, is the plain one
        main.findViewById(R.id.nav_message).performClick();
        Activity messages = app.next(main);
        app.waitForGone(messages.findViewById(R.id.circle_progressBar_layout));
        chooseMenuItem(messages, 0);
        app.waitForGone(messages.findViewById(R.id.circle_progressBar_layout));
        // Pausing and resuming Home makes it ask for the unread state again. With every message
        // read, the icon falls back to the plain selector drawable.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        waitForIcon((ImageView) main.findViewById(R.id.nav_message), R.drawable.nav_message_icon_selector);
    }

    @Test
    public void aPushedMessageBecomesANotificationThatOpensTheList() throws Exception {
        // an unread message, none important
        app.signIn(USER).put("api/v2/msg.json", MESSAGES.replace("\"important\":true", "\"important\":false")).start();
        Activity main = app.launch();
        // An unread message that is not important gives the news drawable instead of the important
        // one.
        waitForIcon((ImageView) main.findViewById(R.id.nav_message), R.drawable.navbar_icon_msg_news);
        // The push below should make the icon ask for the remind count a second time, which
        // happens only while the window is shown.
        showWindow(main);

        // ACTION_PUSH_MESSAGE with operation 0 carries a message that the app itself turns into a
        // notification.
        push(XGPushBaseReceiver.ACTION_PUSH_MESSAGE, "Repair task", "Machine 7 needs a repairer", 0);
        Notification notification = waitForNotification();
        assertEquals("Repair task", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Machine 7 needs a repairer", notification.extras.getString(Notification.EXTRA_TEXT));
        // the unread icon on the visible screen asks again
        waitForCount("GET /api/v2/msg/remind", 2);

        // getSavedIntents gives the intents the notification's PendingIntent was built from. The
        // last one is the screen opened on top, which must be MessagesActivity.
        Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
        Intent open = stack[stack.length - 1];
        assertEquals(MessagesActivity.class.getName(), open.getComponent().getClassName());
        // app.open starts the activity from that intent, as tapping the notification would.
        final Activity messages = app.open(open);
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppDriver.screenText(messages).contains("Your bid was accepted");
            }
        });
    }

    @Test
    public void aShownNotificationReloadsTheOpenListAndNothingIsShownWhenSignedOutOrEmpty() throws Exception {
        app.signIn(USER).put("api/v2/msg.json", MESSAGES).start();
        openMessages();
        // ACTION_FEEDBACK with OPERATION_NOTIFICATION_SHOWED reports a notification the push
        // service showed. With the list open it causes a second GET /api/v2/msg, which count keeps
        // apart from the remind requests.
        push(XGPushBaseReceiver.ACTION_FEEDBACK, "New bid", "A bid came in", XGPushBaseReceiver.OPERATION_NOTIFICATION_SHOWED);
        waitForCount("GET /api/v2/msg", 2);

        push(XGPushBaseReceiver.ACTION_PUSH_MESSAGE, "Repair task", "", 0);
        com.quavora.jcloud.me.UserManager.getInstance().clearUser();
        push(XGPushBaseReceiver.ACTION_PUSH_MESSAGE, "Repair task", "Machine 7 needs a repairer", 0);
        // None of the three pushes leaves a notification. The feedback push only reloads, the push
        // with empty content is skipped, and the last push comes after clearUser.
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
    }

    @Test
    public void registeringForPushStoresTheDeviceTokenWithTheUser() throws Exception {
        app.signIn(USER).start();
        app.launch();
        // All four strings must appear in one logged request: the userInfo path, the deviceType
        // field with value 3, the deviceToken field and the token value.
        app.waitForRequest("/api/v2/userInfo", "\"deviceType\":\"3\"", "deviceToken", "test-token");
    }

    /**
     * Tells the screen that its window is shown, as the window manager does on a device
     * (Robolectric leaves app windows marked hidden, and the unread icon listens only while shown).
     */
    private void showWindow(Activity activity) {
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        // idle lets the visibility change reach the icon's listener before the next step.
        app.idle();
    }

    private void waitForIcon(final ImageView icon, final int drawable) {
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getCreatedFromResId is the resource the drawable was loaded from, so the wait
                // ends only when the icon is set from exactly that drawable.
                return shadowOf(icon.getDrawable()).getCreatedFromResId() == drawable;
            }
        });
    }

    /** Hands a message to the app as the push service does. */
    private void push(String action, String title, String content, int operation) {
        Context context = RuntimeEnvironment.getApplication();
        // setPackage limits the broadcast to this app's receivers. The extras use the push
        // receiver's own keys for title, content and operation.
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        intent.putExtra(XGPushBaseReceiver.EXTRA_TITLE, title);
        intent.putExtra(XGPushBaseReceiver.EXTRA_CONTENT, content);
        intent.putExtra(XGPushBaseReceiver.EXTRA_OPERATION, operation);
        context.sendBroadcast(intent);
        app.idle();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification waitForNotification() {
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !shadowOf(notifications()).getAllNotifications().isEmpty();
            }
        });
        // Takes the first notification posted. The test that calls this posts only one push that
        // shows a notification.
        return shadowOf(notifications()).getAllNotifications().get(0);
    }

    /** Returns to the list from an opened record: it resumes and loads again. */
    private void returnToList(Activity messages) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(messages);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(messages);
        app.waitForGone(messages.findViewById(R.id.circle_progressBar_layout));
    }

    /** The read state that each row of the list shows. */
    private String readStates(Activity messages) {
        app.idle();
        RecyclerView list = (RecyclerView) messages.findViewById(R.id.recycler);
        List<String> states = new ArrayList<>();
        // Walks adapter positions, so every row must be laid out on screen or
        // findViewHolderForAdapterPosition returns null.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            states.add(((TextView) row.findViewById(R.id.msg_isread)).getText().toString());
        }
        return states.toString();
    }

    /** Opens the "more" menu and picks an item, as a finger does. */
    private void chooseMenuItem(Activity messages, int position) {
        messages.findViewById(R.id.more).performClick();
        app.idle();
        // The application shadow returns the last popup window shown, and its content is the
        // menu's ListView. performItemClick with the child, its position and its item id calls the
        // item listener as a tap would.
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        items.performItemClick(items.getChildAt(position), position, items.getItemIdAtPosition(position));
        app.idle();
    }
}
