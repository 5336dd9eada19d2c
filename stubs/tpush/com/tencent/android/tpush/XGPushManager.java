// A plain stand-in for Tencent push (com.tencent.android.tpush), not the real one.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * Registers this device for push. The device token is made on the first registration and kept
 * in the app's preferences. Each result goes to the given callback and, as an ACTION_FEEDBACK
 * broadcast, to the app's XGPushBaseReceiver, both on the main thread.
 */
public class XGPushManager {

    private static final String PREFS = "tpush";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_REGISTERED = "registered";

    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void registerPush(Context context, final XGIOperateCallback callback) {
        if (context == null) {
            if (callback != null) {
                callback.onFail(null, -1, "context is null");
            }
            return;
        }
        final Context app = context.getApplicationContext();
        SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        // Unlike the real library, which gets the token from its push server and can report
        // failure, this stub makes a random token on the device and always succeeds.
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        prefs.edit().putString(KEY_TOKEN, token).putBoolean(KEY_REGISTERED, true).apply();
        final String result = token;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(result, 0);
                }
                Intent intent = feedback(app, XGPushBaseReceiver.OPERATION_REGISTER);
                intent.putExtra(XGPushBaseReceiver.EXTRA_TOKEN, result);
                app.sendBroadcast(intent);
            }
        });
    }

    /**
     * Stops pushes to this device; the token is kept for a later registration.
     */
    public static void unregisterPush(Context context) {
        if (context == null) {
            return;
        }
        final Context app = context.getApplicationContext();
        app.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_REGISTERED, false).apply();
        handler.post(new Runnable() {
            @Override
            public void run() {
                app.sendBroadcast(feedback(app, XGPushBaseReceiver.OPERATION_UNREGISTER));
            }
        });
    }

    private static Intent feedback(Context app, int operation) {
        Intent intent = new Intent(XGPushBaseReceiver.ACTION_FEEDBACK);
        intent.setPackage(app.getPackageName());
        intent.putExtra(XGPushBaseReceiver.EXTRA_OPERATION, operation);
        intent.putExtra(XGPushBaseReceiver.EXTRA_ERROR_CODE, XGPushBaseReceiver.SUCCESS);
        return intent;
    }
}
