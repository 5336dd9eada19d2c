// A plain stand-in for the Hik device SDK (com.hikvision.netsdk), not the real one.
package com.hikvision.netsdk;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * The device SDK over in-memory devices, one for each address and port. A device is activated by
 * its first login: the password given then is the one it asks for later. Each device has one
 * video channel (channel 1) and one voice talk channel (channel 1), and records all the time.
 * Handles are ints from 0; calls that fail return -1 or false and set the last error.
 */
public class HCNetSDK {

    public static final int NET_DVR_NOERROR = 0;
    public static final int NET_DVR_PASSWORD_ERROR = 1;
    public static final int NET_DVR_NOINIT = 3;
    public static final int NET_DVR_CHANNEL_ERROR = 4;
    public static final int NET_DVR_PARAMETER_ERROR = 17;
    public static final int NET_DVR_NOSUPPORT = 23;
    public static final int NET_DVR_DVRVOICEOPENED = 31;
    public static final int NET_DVR_TIMEINPUTERROR = 32;
    public static final int NET_DVR_NOSPECFILE = 33;
    public static final int NET_DVR_USERNOTEXIST = 47;

    /** Data types of RealPlayCallBack. */
    public static final int NET_DVR_SYSHEAD = 1;
    public static final int NET_DVR_STREAMDATA = 2;

    /** Playback control code that starts sending the recording. */
    public static final int NET_DVR_PLAYSTART = 1;

    /** Types of ExceptionCallBack. */
    public static final int EXCEPTION_AUDIOEXCHANGE = 0x8001;
    public static final int EXCEPTION_PREVIEW = 0x8003;
    public static final int EXCEPTION_PLAYBACK = 0x8010;

    private static final int KIND_PREVIEW = 0;
    private static final int KIND_PLAYBACK = 1;
    private static final int KIND_VOICE = 2;

    /** Data is sent every 40 ms (25 frames a second). */
    private static final long FRAME_MS = 40;

    private static HCNetSDK instance = null;

    public static synchronized HCNetSDK getInstance() {
        if (instance == null) {
            instance = new HCNetSDK();
        }
        return instance;
    }

    private boolean inited = false;
    private int connectTime = 3000;
    private volatile int lastError = NET_DVR_NOERROR;
    private ExceptionCallBack exceptionCallBack = null;
    private final Map<String, Device> devices = new HashMap<String, Device>();
    private final Map<Integer, Device> users = new HashMap<Integer, Device>();
    private final Map<Integer, Session> sessions = new HashMap<Integer, Session>();
    private int nextUserId = 0;
    private int nextHandle = 0;
    private ScheduledExecutorService sender = null;

    private HCNetSDK() {
    }

    private static class Device {
        final Map<String, String> passwords = new HashMap<String, String>();
        final int startChan = 1;
        final int chanNum = 1;
        final int audioChanNum = 1;
        boolean voiceOpen = false;
    }

    private class Session {
        final int kind;
        final int handle;
        final int userId;
        final Device device;
        volatile boolean open = true;
        ScheduledFuture<?> task;
        RealPlayCallBack realCb;
        boolean subStream;
        volatile PlaybackCallBack playCb;
        long spanMs;
        long startedAt = -1;
        VoiceDataCallBack voiceCb;
        long voiceBytesIn = 0;
        int seq = 0;

        Session(int kind, int handle, int userId, Device device) {
            this.kind = kind;
            this.handle = handle;
            this.userId = userId;
            this.device = device;
        }

        /** Playback position in percent of the recorded span. */
        synchronized int position() {
            if (startedAt < 0) {
                return 0;
            }
            long played = System.currentTimeMillis() - startedAt;
            return played >= spanMs ? 100 : (int) (played * 100 / spanMs);
        }
    }

    private boolean fail(int error) {
        lastError = error;
        return false;
    }

    private int failHandle(int error) {
        lastError = error;
        return -1;
    }

    private boolean ok() {
        lastError = NET_DVR_NOERROR;
        return true;
    }

    public synchronized boolean NET_DVR_Init() {
        if (sender == null) {
            sender = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "HCNetSDK-data");
                    t.setDaemon(true);
                    return t;
                }
            });
        }
        inited = true;
        return ok();
    }

    /**
     * Frees the SDK: every session and login ends, without exception reports.
     */
    public boolean NET_DVR_Cleanup() {
        synchronized (this) {
            if (!inited) {
                return fail(NET_DVR_NOINIT);
            }
            for (Session s : sessions.values()) {
                close(s);
            }
            sessions.clear();
            users.clear();
            sender.shutdownNow();
            sender = null;
            inited = false;
            return ok();
        }
    }

    /**
     * How long a connect may take, in milliseconds.
     */
    public synchronized boolean NET_DVR_SetConnectTime(int dwWaitTime) {
        if (!inited) {
            return fail(NET_DVR_NOINIT);
        }
        if (dwWaitTime <= 0) {
            return fail(NET_DVR_PARAMETER_ERROR);
        }
        // Only stored. No call here waits on a connection, so unlike the real SDK this sets no
        // timeout.
        connectTime = dwWaitTime;
        return ok();
    }

    public synchronized boolean NET_DVR_SetExceptionCallBack(ExceptionCallBack cbExceptionCallBack) {
        if (!inited) {
            return fail(NET_DVR_NOINIT);
        }
        exceptionCallBack = cbExceptionCallBack;
        return ok();
    }

    public int NET_DVR_GetLastError() {
        return lastError;
    }

    /**
     * Logs in and returns the user id, or -1.
     */
    public synchronized int NET_DVR_Login_V30(String sDVRIP, int wDVRPort, String sUserName,
            String sPassword, NET_DVR_DEVICEINFO_V30 DeviceInfo) {
        if (!inited) {
            return failHandle(NET_DVR_NOINIT);
        }
        if (sDVRIP == null || sDVRIP.length() == 0 || wDVRPort <= 0 || wDVRPort > 65535) {
            return failHandle(NET_DVR_PARAMETER_ERROR);
        }
        if (sUserName == null || sUserName.length() == 0 || sPassword == null
                || sPassword.length() == 0) {
            return failHandle(NET_DVR_PASSWORD_ERROR);
        }
        // Unlike the real SDK, no network connection is made: any address and port give an
        // in-memory device, so a login never fails because a device is unreachable.
        String key = sDVRIP + ":" + wDVRPort;
        Device device = devices.get(key);
        if (device == null) {
            device = new Device();
            devices.put(key, device);
        }
        if (device.passwords.isEmpty()) {
            // activation: the first login sets the account
            device.passwords.put(sUserName, sPassword);
        }
        if (!sPassword.equals(device.passwords.get(sUserName))) {
            return failHandle(NET_DVR_PASSWORD_ERROR);
        }
        if (DeviceInfo != null) {
            DeviceInfo.byChanNum = (byte) device.chanNum;
            DeviceInfo.byStartChan = (byte) device.startChan;
            DeviceInfo.byAudioChanNum = (byte) device.audioChanNum;
        }
        int userId = nextUserId++;
        users.put(userId, device);
        ok();
        return userId;
    }

    /**
     * Logs out; the user's open sessions end and are reported to the exception callback.
     */
    public boolean NET_DVR_Logout_V30(int lUserID) {
        List<Session> ended = new ArrayList<Session>();
        ExceptionCallBack cb;
        synchronized (this) {
            if (!inited) {
                return fail(NET_DVR_NOINIT);
            }
            if (users.remove(lUserID) == null) {
                return fail(NET_DVR_USERNOTEXIST);
            }
            Iterator<Session> it = sessions.values().iterator();
            while (it.hasNext()) {
                Session s = it.next();
                if (s.userId == lUserID) {
                    close(s);
                    it.remove();
                    ended.add(s);
                }
            }
            cb = exceptionCallBack;
            ok();
        }
        if (cb != null) {
            for (Session s : ended) {
                int type = s.kind == KIND_PREVIEW ? EXCEPTION_PREVIEW
                        : s.kind == KIND_PLAYBACK ? EXCEPTION_PLAYBACK : EXCEPTION_AUDIOEXCHANGE;
                cb.fExceptionCallBack(type, s.userId, s.handle);
            }
        }
        return true;
    }

    /**
     * Opens the preview of a channel and returns its handle, or -1. The data goes to cbRealData.
     */
    public synchronized int NET_DVR_RealPlay_V30(int lUserID, NET_DVR_CLIENTINFO lpClientInfo,
            RealPlayCallBack cbRealData, boolean bBlocked) {
        Device device = userDevice(lUserID);
        if (device == null) {
            return -1;
        }
        if (lpClientInfo == null) {
            return failHandle(NET_DVR_PARAMETER_ERROR);
        }
        if (!hasChannel(device, lpClientInfo.lChannel)) {
            return failHandle(NET_DVR_CHANNEL_ERROR);
        }
        final Session s = new Session(KIND_PREVIEW, nextHandle++, lUserID, device);
        s.realCb = cbRealData;
        s.subStream = (lpClientInfo.lLinkMode & 0x80000000) != 0;
        sessions.put(s.handle, s);
        s.task = sender.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                RealPlayCallBack cb = s.realCb;
                if (!s.open || cb == null) {
                    return;
                }
                if (s.seq == 0) {
                    byte[] head = frame(s.seq++, 40);
                    cb.fRealDataCallBack(s.handle, NET_DVR_SYSHEAD, head, head.length);
                }
                // Each block is zeros apart from the sequence number, not an encoded stream like
                // the real SDK's, so a player cannot decode it.
                byte[] data = frame(s.seq++, s.subStream ? 2048 : 8192);
                cb.fRealDataCallBack(s.handle, NET_DVR_STREAMDATA, data, data.length);
            }
        }, 0, FRAME_MS, TimeUnit.MILLISECONDS);
        ok();
        return s.handle;
    }

    public synchronized boolean NET_DVR_StopRealPlay(int lRealHandle) {
        return stop(lRealHandle, KIND_PREVIEW);
    }

    /**
     * Opens the recording of a channel between two times and returns its handle, or -1. Nothing
     * is sent before NET_DVR_PlayBackControl_V40 with NET_DVR_PLAYSTART.
     */
    public synchronized int NET_DVR_PlayBackByTime(int lUserID, int lChannel,
            NET_DVR_TIME lpStartTime, NET_DVR_TIME lpStopTime) {
        Device device = userDevice(lUserID);
        if (device == null) {
            return -1;
        }
        if (lpStartTime == null || lpStopTime == null) {
            return failHandle(NET_DVR_PARAMETER_ERROR);
        }
        if (!hasChannel(device, lChannel)) {
            return failHandle(NET_DVR_CHANNEL_ERROR);
        }
        long start = toMillis(lpStartTime);
        long stop = toMillis(lpStopTime);
        if (start < 0 || stop < 0 || start >= stop) {
            return failHandle(NET_DVR_TIMEINPUTERROR);
        }
        long now = System.currentTimeMillis();
        if (start >= now) {
            // nothing is recorded yet for that time
            return failHandle(NET_DVR_NOSPECFILE);
        }
        Session s = new Session(KIND_PLAYBACK, nextHandle++, lUserID, device);
        s.spanMs = Math.min(stop, now) - start;
        sessions.put(s.handle, s);
        ok();
        return s.handle;
    }

    /**
     * Sets (or with null clears) the data callback of a playback handle.
     */
    public synchronized boolean NET_DVR_SetPlayDataCallBack(int lPlayHandle, PlaybackCallBack cbPlayDataCallBack) {
        Session s = session(lPlayHandle, KIND_PLAYBACK);
        if (s == null) {
            return false;
        }
        s.playCb = cbPlayDataCallBack;
        return ok();
    }

    /**
     * Controls a playback; only NET_DVR_PLAYSTART is supported. The recording plays at normal
     * speed, so the position reaches 100 after as long as the recorded span.
     */
    public synchronized boolean NET_DVR_PlayBackControl_V40(int lPlayHandle, int dwControlCode,
            byte[] lpInBuffer, int dwInLen, byte[] lpOutBuffer) {
        final Session s = session(lPlayHandle, KIND_PLAYBACK);
        if (s == null) {
            return false;
        }
        // The real SDK also takes codes such as pause, resume and speed; here they fail, and
        // lpInBuffer and lpOutBuffer are never read or written.
        if (dwControlCode != NET_DVR_PLAYSTART) {
            return fail(NET_DVR_NOSUPPORT);
        }
        synchronized (s) {
            if (s.startedAt >= 0) {
                return fail(NET_DVR_PARAMETER_ERROR);
            }
            s.startedAt = System.currentTimeMillis();
        }
        s.task = sender.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                PlaybackCallBack cb = s.playCb;
                if (!s.open || cb == null || s.position() >= 100) {
                    return;
                }
                byte[] data = frame(s.seq++, 8192);
                cb.fPlayDataCallBack(s.handle, data, data.length);
            }
        }, 0, FRAME_MS, TimeUnit.MILLISECONDS);
        return ok();
    }

    /**
     * The playback position in percent, or -1 for a bad handle.
     */
    public synchronized int NET_DVR_GetPlayBackPos(int lPlayHandle) {
        Session s = session(lPlayHandle, KIND_PLAYBACK);
        if (s == null) {
            return -1;
        }
        ok();
        return s.position();
    }

    public synchronized boolean NET_DVR_StopPlayBack(int lPlayHandle) {
        return stop(lPlayHandle, KIND_PLAYBACK);
    }

    /**
     * Opens voice talk with the device and returns its handle, or -1. The app sends its audio
     * with NET_DVR_VoiceComSendData; the device's audio goes to cbVoiceDataCallBack. A device
     * talks with one client at a time.
     */
    public synchronized int NET_DVR_StartVoiceCom_MR_V30(int lUserID, int dwVoiceChan,
            VoiceDataCallBack cbVoiceDataCallBack) {
        Device device = userDevice(lUserID);
        if (device == null) {
            return -1;
        }
        if (dwVoiceChan < 1 || dwVoiceChan > device.audioChanNum) {
            return failHandle(NET_DVR_CHANNEL_ERROR);
        }
        if (device.voiceOpen) {
            return failHandle(NET_DVR_DVRVOICEOPENED);
        }
        device.voiceOpen = true;
        final Session s = new Session(KIND_VOICE, nextHandle++, lUserID, device);
        s.voiceCb = cbVoiceDataCallBack;
        sessions.put(s.handle, s);
        s.task = sender.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                VoiceDataCallBack cb = s.voiceCb;
                if (!s.open || cb == null) {
                    return;
                }
                // 40 ms of silence at 8000 bytes a second: the device's microphone hears nothing
                byte[] data = new byte[320];
                cb.fVoiceDataCallBack(s.handle, data, data.length, 1);
            }
        }, 0, FRAME_MS, TimeUnit.MILLISECONDS);
        ok();
        return s.handle;
    }

    /**
     * Sends the first dwBufSize bytes of pSendBuf to the device.
     */
    public synchronized boolean NET_DVR_VoiceComSendData(int lVoiceComHandle, byte[] pSendBuf, int dwBufSize) {
        Session s = session(lVoiceComHandle, KIND_VOICE);
        if (s == null) {
            return false;
        }
        if (pSendBuf == null || dwBufSize <= 0 || dwBufSize > pSendBuf.length) {
            return fail(NET_DVR_PARAMETER_ERROR);
        }
        // The bytes are only counted. Unlike the real SDK, no audio reaches a device.
        s.voiceBytesIn += dwBufSize;
        return ok();
    }

    public synchronized boolean NET_DVR_StopVoiceCom(int lVoiceComHandle) {
        return stop(lVoiceComHandle, KIND_VOICE);
    }

    private Device userDevice(int userId) {
        if (!inited) {
            failHandle(NET_DVR_NOINIT);
            return null;
        }
        Device device = users.get(userId);
        if (device == null) {
            failHandle(NET_DVR_USERNOTEXIST);
        }
        return device;
    }

    private static boolean hasChannel(Device device, int channel) {
        return channel >= device.startChan && channel < device.startChan + device.chanNum;
    }

    private Session session(int handle, int kind) {
        if (!inited) {
            fail(NET_DVR_NOINIT);
            return null;
        }
        Session s = sessions.get(handle);
        if (s == null || s.kind != kind) {
            fail(NET_DVR_PARAMETER_ERROR);
            return null;
        }
        return s;
    }

    private boolean stop(int handle, int kind) {
        Session s = session(handle, kind);
        if (s == null) {
            return false;
        }
        sessions.remove(handle);
        close(s);
        return ok();
    }

    private void close(Session s) {
        s.open = false;
        if (s.task != null) {
            s.task.cancel(false);
        }
        if (s.kind == KIND_VOICE) {
            s.device.voiceOpen = false;
        }
    }

    /** Milliseconds of a device time, or -1 when a field is out of range. */
    private static long toMillis(NET_DVR_TIME t) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.setLenient(false);
        cal.set(t.dwYear, t.dwMonth - 1, t.dwDay, t.dwHour, t.dwMinute, t.dwSecond);
        try {
            return cal.getTimeInMillis();
        } catch (IllegalArgumentException e) {
            return -1;
        }
    }

    /** A block of stream data; its first four bytes hold its sequence number. */
    private static byte[] frame(int seq, int size) {
        byte[] data = new byte[size];
        data[0] = (byte) (seq >>> 24);
        data[1] = (byte) (seq >>> 16);
        data[2] = (byte) (seq >>> 8);
        data[3] = (byte) seq;
        return data;
    }
}
