// A plain stand-in for Tencent push (com.tencent.android.tpush), not the real one.
package com.tencent.android.tpush;

/**
 * The result of a registration: the device token.
 */
public class XGPushRegisterResult {

    private final String token;

    XGPushRegisterResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "XGPushRegisterResult [token=" + token + "]";
    }
}
