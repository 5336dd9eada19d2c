// A plain stand-in for the Hik device SDK (com.hikvision.netsdk), not the real one.
package com.hikvision.netsdk;

/**
 * Receives the device's audio during voice talk on the SDK's own thread; byAudioFlag is 1 for
 * data sent by the device.
 */
public interface VoiceDataCallBack {
    void fVoiceDataCallBack(int lVoiceComHandle, byte[] pRecvDataBuffer, int dwBufSize, int byAudioFlag);
}
