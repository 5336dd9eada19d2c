// A plain stand-in for the Hik device SDK (com.hikvision.netsdk), not the real one.
package com.hikvision.netsdk;

/**
 * Receives preview data on the SDK's own thread: first a header (NET_DVR_SYSHEAD), then stream
 * data (NET_DVR_STREAMDATA).
 */
public interface RealPlayCallBack {
    void fRealDataCallBack(int iRealHandle, int iDataType, byte[] pDataBuffer, int iDataSize);
}
