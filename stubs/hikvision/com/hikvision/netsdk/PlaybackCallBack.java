// A plain stand-in for the Hik device SDK (com.hikvision.netsdk), not the real one.
package com.hikvision.netsdk;

/**
 * Receives playback data on the SDK's own thread.
 */
public interface PlaybackCallBack {
    void fPlayDataCallBack(int iPlaybackHandle, byte[] pDataBuffer, int iDataSize);
}
