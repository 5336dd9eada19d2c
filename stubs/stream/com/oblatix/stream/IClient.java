// A plain stand-in for the stream SDK host's plug-in contract (com.oblatix.stream), not the real one.
package com.oblatix.stream;

import com.hik.CASClient.ST_DEV_INFO;

/**
 * What the host program asks of a stream plug-in. Methods that return int give 0 on success,
 * otherwise an error code of the plug-in.
 */
public interface IClient {

    int getClientType();

    ST_DEV_INFO getDevInfo(boolean refresh);

    int inputVoiceTalkData(byte[] rawBuf, int len, int dataType);

    void release();

    int setCallback(EZStreamCallback cb);

    void setPlayPort(int port);

    int setPlaybackRate(int val);

    int startDownloadFromCloud(DownloadCloudParam downloadCloudParam);

    /**
     * Times as yyyyMMddHHmmss, optionally with T and Z.
     */
    int startPlayback(String beginTime, String endTime, String cloudRecordId);

    int startPreview();

    int startVoiceTalk();

    String startVoiceTalkV2();

    int stopDownloadFromCloud();

    int stopPlayback();

    int stopPreview();

    int stopVoiceTalk();

    int updateParam(InitParam initParam);
}
