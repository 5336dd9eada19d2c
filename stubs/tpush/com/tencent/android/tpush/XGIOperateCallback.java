// A plain stand-in for Tencent push (com.tencent.android.tpush), not the real one.
package com.tencent.android.tpush;

/**
 * The result of a push operation such as registering; called on the main thread.
 */
public interface XGIOperateCallback {

    /**
     * For a registration, data is the device token.
     */
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
