/*
 * Signs in a processor whose stored behavior names group g1, goes from the home tab's button10 to
 * the group's tab 3, which lists the cameras answered at api/v1/group/g1/video.json, and taps play
 * to reach YSPlayActivity. The player loads the state of the camera's cnc device and keeps
 * requesting it. The tests count those requests in AppDriver's request log and read screen text
 * and toasts. play resets the toasts and grants the permission right before the tap, so only the
 * player's own toasts are counted.
 */
package com.quavora.jcloud.common.ys7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.support.design.widget.TabLayout;

import com.quavora.jcloud.AppDriver;
import com.quavora.jcloud.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Cloud video of a group: home's monitor entry, the group's video tab, then the player, which
 * polls the device state.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudVideoTest {

    /**
     * The group is a JSON string nested inside behavior, hence the doubled escaping; it supplies
     * the id g1 used in the video path.
     */
    private static final String PROCESSOR = "{\"user\":{\"name\":\"Pat\",\"roles\":[\"ROLE_PROCESSOR\"],"
            + "\"behavior\":{\"group\":\"{\\\"groupId\\\":\\\"g1\\\",\\\"groupName\\\":\\\"Line A\\\"}\"}}}";
    /**
     * The state path of cnc-7, the device of the listed camera; put registers it with .json added,
     * while the log shows the request as GET / followed by this path.
     */
    private static final String STATE = "api/v1/facility/cnc-7/state";

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * token is a complete JSON member with its trailing comma, or empty to leave accessToken out
     * of the answer.
     */
    private static String videos(String token, String url) {
        return "{" + token + "\"list\":[{\"name\":\"Lathe camera\",\"ezopen\":\"" + url + "\",\"cnc\":\"cnc-7\"}]}";
    }

    /** From the app's start to the group's video tab, showing its video. */
    private Activity openVideoTab() {
        Activity main = app.launch();
        main.findViewById(R.id.tab_home).performClick();
        app.idle();
        main.findViewById(R.id.button10).performClick();
        final Activity group = app.next(main);
        ((TabLayout) group.findViewById(R.id.tab_layout)).getTabAt(3).select();
        waitForText(group, "Lathe camera");
        return group;
    }

    /** Taps the video's play, with the permission granted; the toasts before are dropped. */
    private Activity play(Activity group) {
        ShadowToast.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        group.findViewById(R.id.play).performClick();
        return app.next(group);
    }

    private void waitForText(final Activity activity, final String text) {
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppDriver.screenText(activity).contains(text);
            }
        });
    }

    /** Lets the player's 2 s poll delays pass until it has sent count requests. */
    private void waitForPoll(final int count) {
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each check advances the main looper's clock by half a second, so the player's
                // delayed polls come due without real waiting.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                // When text follows the last request, splitting on the request line yields one
                // piece more than there are requests, so more than count pieces means count polls
                // went out; the trailing space keeps a longer path with this prefix from counting.
                return app.log().split("GET /" + STATE + " ").length > count;
            }
        });
    }

    @Test
    public void videoOfGroupPlaysAndPollsDeviceState() throws Exception {
        app.signIn(PROCESSOR)
                .put("api/v1/group/g1/video.json", videos("\"accessToken\":\"at-1\",", "ezopen://open.ys7.com/C8811/1.live"))
                .put(STATE + ".json", "{\"tool\":\"T3\",\"prog\":{\"name\":\"O1001\",\"cycTime\":42},"
                        + "\"axis\":{\"load\":[10,20],\"spRate\":\"95\",\"cutRate\":\"80\",\"spActSpeed\":\"1200\",\"cutActSpeed\":\"15\"},"
                        + "\"coor\":[{\"AxisName\":\"X\",\"AbsoluteCoor\":\"12.5\"}]}")
                .start();
        Activity player = play(openVideoTab());
        assertTrue(player instanceof YSPlayActivity);
        waitForText(player, "T3");
        String screen = AppDriver.screenText(player);
        // The status line joins the state answer's fields in this order: each load entry gets a
        // percent sign, the speeds get their units, and the axis name is followed by its
        // coordinate.
        assertTrue(screen, screen.contains("Program:O1001, Cycle time:42, T3, Burden:10%,20%, "
                + "Spindle rate:95, Cut rate:80, 1200rpm, 15mm/s, X, 12.5"));
        waitForPoll(2);
        // neither the player nor the polls reported an error
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void playerAndStateErrorsShowTheirMessages() throws Exception {
        app.signIn(PROCESSOR)
                .put("api/v1/group/g1/video.json", videos("\"accessToken\":\"at-1\",", "http://open.ys7.com/C8811"))
                .start();
        play(openVideoTab());
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The camera url is plain http instead of ezopen, and the player reports it in
                // this error toast.
                return ShadowToast.showedToast("400003, bad url: http://open.ys7.com/C8811");
            }
        });
        // a failed poll does not end the polling: the second poll follows the first one's answer
        waitForPoll(2);
        // No state answer is put in this test, so each poll gets not found.
        assertTrue(ShadowToast.showedToast("not found"));
    }

    @Test
    public void playNeedsPhoneStatePermissionAndAccessToken() throws Exception {
        app.signIn(PROCESSOR)
                .put("api/v1/group/g1/video.json", videos("", "ezopen://open.ys7.com/C8811/1.live"))
                .start();
        Activity group = openVideoTab();
        group.findViewById(R.id.play).performClick();
        // Without the permission, the tap asks for READ_PHONE_STATE; the started-activity queue is
        // then drained so the last assertion sees only what the second tap starts.
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(group).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(group).getNextStartedActivity();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        group.findViewById(R.id.play).performClick();
        // With the permission granted but no accessToken in the answer, the tap starts no player.
        assertNull(shadowOf(group).getNextStartedActivity());
    }
}
