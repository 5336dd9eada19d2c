/*
 * Drives HikClient through the IClient calls a stream host makes, on top of the HCNetSDK that
 * SdkManager provides. Each test logs in to a device address, builds a client on that session's
 * starting channel, and checks the return codes of preview, playback, voice talk and release.
 * Client callbacks are recorded as strings in events, and waitForEvent polls for them for up to
 * ten seconds. The last login's id stays in userId, so a test can log that session out itself.
 */
package com.quavora.jcloud.hik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30;
import com.oblatix.hik.HikClient;
import com.oblatix.hik.HikParam;
import com.oblatix.hik.SdkManager;
import com.oblatix.stream.DownloadCloudParam;
import com.oblatix.stream.EZStreamCallback;
import com.oblatix.stream.IClient;
import com.oblatix.stream.InitParam;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * HikClient as the stream SDK host uses it, over the device SDK's stand-in; each test logs in to
 * its own device.
 */
public class HikClientTest {

    /**
     * Synchronized because callbacks may add to it from other threads while the test reads it.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private final HCNetSDK sdk = SdkManager.getInstance().getSdk();
    /**
     * The session of the latest client call; each call overwrites it.
     */
    private int userId;

    /** Logs in to the device at the address and gives a client for its first channel. */
    private IClient client(String ip) {
        NET_DVR_DEVICEINFO_V30 info = new NET_DVR_DEVICEINFO_V30();
        // The returned id names the session every call of this client uses, and info receives the
        // device's starting channel.
        userId = sdk.NET_DVR_Login_V30(ip, 8000, "admin", "hik12345", info);
        HikParam param = new HikParam();
        param.userId = userId;
        param.channel = info.byStartChan;
        param.voiceChannel = 1;
        IClient client = new HikClient(param);
        client.setCallback(new EZStreamCallback() {
            @Override
            public void onDataCallBack(int type, byte[] data, int len) {
                events.add("data " + type);
            }

            @Override
            public void onMessageCallBack(int message, int errorCode) {
                // Messages are recorded in hex so they can be matched against HCNetSDK constants
                // such as EXCEPTION_PREVIEW.
                events.add("message " + Integer.toHexString(message) + " " + errorCode);
            }
        });
        return client;
    }

    private static String time(long offsetMs) {
        // Formats local time shifted by offsetMs; for example, time(-3600000) gives the moment one
        // hour ago as yyyyMMddHHmmss.
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis() + offsetMs));
    }

    private void waitForEvent(String event) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!events.contains(event) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(events + " lacks " + event, events.contains(event));
    }

    @Test
    public void hostPlaysLivePlaysBackTalksAndReleases() throws Exception {
        IClient client = client("10.0.0.1");
        assertEquals(0, client.startPreview());
        assertEquals(0, client.stopPreview());

        // A one-second range an hour back, whose data arrives through the callback as type 100.
        assertEquals(0, client.startPlayback(time(-3600000), time(-3599000), null));
        waitForEvent("data 100");
        assertEquals(0, client.stopPlayback());

        assertEquals(0, client.startVoiceTalk());
        byte[] voice = new byte[320];
        assertEquals(0, client.inputVoiceTalkData(voice, voice.length, 0));
        assertEquals(0, client.stopVoiceTalk());
        client.release();
        // After release the client returns 3, the same code an idle client returns.
        assertEquals(3, client.inputVoiceTalkData(voice, voice.length, 0));
    }

    @Test
    public void playbackRefusesBadTimesAndPassesDeviceErrors() {
        IClient client = client("10.0.0.2");
        // Returns 2 for a start time with too few digits, a missing end, and text that is not a
        // time.
        assertEquals(2, client.startPlayback("2020010203", "20200102030500", null));
        assertEquals(2, client.startPlayback("20200102030405", null, null));
        assertEquals(2, client.startPlayback("yesterday-at-noon", "today-at-noon", null));
        // the device's errors come as 50000 + its error
        assertEquals(50000 + HCNetSDK.NET_DVR_TIMEINPUTERROR, client.startPlayback(time(-1000), time(-5000), null));
        // A range still to come has no recorded file, so the device's no-file error is passed
        // back.
        assertEquals(50000 + HCNetSDK.NET_DVR_NOSPECFILE, client.startPlayback(time(60000), time(120000), null));
        // The basic ISO form with T and Z is accepted too.
        assertEquals(0, client.startPlayback("20200102T030405Z", "20200102T030410Z", null));
        assertEquals(0, client.stopPlayback());
        assertEquals(3, client.stopPlayback());
    }

    @Test
    public void errorCodesOfDeviceAndIdleClient() {
        IClient client = client("10.0.0.3");
        // A fresh client returns 3 for stopping what never started, for sending talk data, and for
        // the cloud download and the parameter update.
        assertEquals(3, client.stopPreview());
        assertEquals(3, client.stopVoiceTalk());
        assertEquals(3, client.inputVoiceTalkData(new byte[8], 8, 0));
        assertEquals(3, client.startDownloadFromCloud(new DownloadCloudParam()));
        assertEquals(3, client.updateParam(new InitParam()));

        // the device talks with one client at a time
        assertEquals(0, client.startVoiceTalk());
        IClient other = client("10.0.0.3");
        assertEquals(50000 + HCNetSDK.NET_DVR_DVRVOICEOPENED, other.startVoiceTalk());
        // A data length of 0 comes back as the device's parameter error.
        assertEquals(50000 + HCNetSDK.NET_DVR_PARAMETER_ERROR, client.inputVoiceTalkData(new byte[8], 0, 0));
        assertEquals(0, client.stopVoiceTalk());
        assertEquals(0, other.startVoiceTalk());
        assertEquals(0, other.stopVoiceTalk());
        // releasing a talking client frees the voice channel too
        assertEquals(0, client.startVoiceTalk());
        client.release();
        assertEquals(0, other.startVoiceTalk());
        assertEquals(0, other.stopVoiceTalk());

        HikParam param = new HikParam();
        param.userId = userId;
        param.channel = 9;
        // Channel 9 brings the device's channel error.
        assertEquals(50000 + HCNetSDK.NET_DVR_CHANNEL_ERROR, new HikClient(param).startPreview());
        // userId now holds the second login, so this logout leaves other without a session.
        sdk.NET_DVR_Logout_V30(userId);
        assertEquals(50000 + HCNetSDK.NET_DVR_USERNOTEXIST, other.startPreview());
    }

    @Test
    public void lostSessionIsReportedButReleasedOneIsNot() throws Exception {
        IClient released = client("10.0.0.4");
        assertEquals(0, released.startPreview());
        released.release();
        sdk.NET_DVR_Logout_V30(userId);
        assertTrue(events.isEmpty());

        // talk stops the preview it replaces, so no lost preview is reported either
        IClient talking = client("10.0.0.5");
        assertEquals(0, talking.startPreview());
        assertEquals(0, talking.startVoiceTalk());
        talking.release();
        sdk.NET_DVR_Logout_V30(userId);
        assertTrue(events.isEmpty());

        // The first address again, logged in anew; this time the session ends while the preview is
        // still running.
        IClient lost = client("10.0.0.4");
        assertEquals(0, lost.startPreview());
        sdk.NET_DVR_Logout_V30(userId);
        waitForEvent("message " + Integer.toHexString(HCNetSDK.EXCEPTION_PREVIEW) + " 0");
    }
}
