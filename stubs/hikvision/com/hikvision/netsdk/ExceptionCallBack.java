// A plain stand-in for the Hik device SDK (com.hikvision.netsdk), not the real one.
package com.hikvision.netsdk;

/**
 * Told when a session ends without being stopped by its owner; iType is one of the
 * HCNetSDK.EXCEPTION_* values.
 */
public interface ExceptionCallBack {
    void fExceptionCallBack(int iType, int iUserID, int iHandle);
}
