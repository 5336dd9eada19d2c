// A plain stand-in for the stream SDK host (com.oblatix.stream), not the real one: its part with the Hik plug-in.
package com.oblatix.stream.example;

import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30;
import com.oblatix.hik.HikClient;
import com.oblatix.hik.HikParam;
import com.oblatix.hik.SdkManager;
import com.oblatix.stream.EZStreamCallback;
import com.oblatix.stream.IClient;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Logs in to a device, hands the plug-in a HikParam, then plays live, plays back, talks and
 * releases, printing each code (0 is success) and each callback event.
 * Run: java -cp target/classes com.oblatix.stream.example.HostExample
 */
public class HostExample {

    public static void main(String[] args) throws Exception {
        HCNetSDK sdk = SdkManager.getInstance().getSdk();
        NET_DVR_DEVICEINFO_V30 info = new NET_DVR_DEVICEINFO_V30();
        int userId = sdk.NET_DVR_Login_V30("127.0.0.1", 8000, "admin", "hik12345", info);
        System.out.println("login: user " + userId);

        HikParam param = new HikParam();
        param.userId = userId;
        param.channel = info.byStartChan;
        param.voiceChannel = 1;
        IClient client = new HikClient(param);

        final CountDownLatch ended = new CountDownLatch(1);
        print("setCallback", client.setCallback(new EZStreamCallback() {
            @Override
            public void onDataCallBack(int type, byte[] data, int len) {
                System.out.println("callback: data type " + type + ", " + len + " bytes");
                if (type == 100) {
                    ended.countDown();
                }
            }

            @Override
            public void onMessageCallBack(int message, int errorCode) {
                System.out.println("callback: message " + message + ", error " + errorCode);
            }
        }));

        print("startPreview", client.startPreview());
        print("stopPreview", client.stopPreview());

        print("startPlayback 20200102 - 20200102", client.startPlayback("20200102", "20200102", null));
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        long begin = System.currentTimeMillis() - 3600 * 1000L;
        String beginTime = format.format(new Date(begin));
        String endTime = format.format(new Date(begin + 2000));
        print("startPlayback " + beginTime + " - " + endTime, client.startPlayback(beginTime, endTime, null));
        System.out.println("playback ended: " + ended.await(10, TimeUnit.SECONDS));
        print("stopPlayback", client.stopPlayback());

        print("startVoiceTalk", client.startVoiceTalk());
        byte[] voice = new byte[320];
        print("inputVoiceTalkData", client.inputVoiceTalkData(voice, voice.length, 0));
        print("stopVoiceTalk", client.stopVoiceTalk());

        client.release();
        System.out.println("release");
        sdk.NET_DVR_Logout_V30(userId);
    }

    private static void print(String call, int code) {
        System.out.println(call + ": " + code);
    }
}
