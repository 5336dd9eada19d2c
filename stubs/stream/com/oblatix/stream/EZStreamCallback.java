// A plain stand-in for the stream SDK host's callback (com.oblatix.stream), not the real one.
package com.oblatix.stream;

/**
 * Handed in by the host program through IClient.setCallback.
 */
public interface EZStreamCallback {

    /**
     * Stream data, or a notice without data (for example type 100 when a playback has ended).
     */
    void onDataCallBack(int type, byte[] data, int len);

    /**
     * A notice about the stream, for example that the device connection broke.
     */
    void onMessageCallBack(int message, int errorCode);
}
