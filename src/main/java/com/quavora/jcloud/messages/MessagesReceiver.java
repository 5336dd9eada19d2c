/*
 * Receives callbacks from the push SDK. On successful registration the device token is sent to the
 * server. A pass-through message with a title and content, when a user is logged in, becomes a
 * system notification that opens MessagesActivity and posts refresh_messages so visible
 * MessageViewWidgets update. When the SDK reports a notification shown, it broadcasts the update
 * intent that a resumed MessagesActivity listens for. Unregistration and tag results, and
 * notification clicks, are logged.
 */
package com.quavora.jcloud.messages;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.quavora.jcloud.R;
import com.quavora.jcloud.api.ApiClient;
import com.quavora.jcloud.base.BaseApplication;
import com.quavora.jcloud.base.eventcenter.EventName;
import com.quavora.jcloud.base.eventcenter.EventCenter;
import com.quavora.jcloud.base.okhttp.BaseRequest;
import com.quavora.jcloud.me.UserManager;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MessagesReceiver extends XGPushBaseReceiver {

    /**
     * Its action string equals the IntentFilter in MessagesActivity, which is what lets the open
     * list reload.
     */
    private Intent updateIntent = new Intent("com.quavora.jcloud.messages.MessagesReceiver.UPDATE_LISTVIEW");
    NotificationManager notificationManager = null;

    /**
     * Lazily fetched once from the application context and synchronized so concurrent callbacks
     * create only one reference.
     */
    private synchronized NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) BaseApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
        // The SDK callback may pass null arguments; it then does nothing.
        if (context == null || message == null) {
            return;
        }
        String text = "";
        if (errorCode == XGPushBaseReceiver.SUCCESS) {
            // The message object is turned into text through its toString.
            text = message + "注册成功";
            // 在这里拿token
            String token = message.getToken();
            // The server pushes to this device by the token, so it is stored with the user
            ApiClient.updateDeviceToken(token, new BaseRequest.ResponseCallback());

        } else {
            text = message + "注册失败，错误码：" + errorCode;
        }
        Log.d("TPushReceiver", text);
        logResult(context, text);
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == XGPushBaseReceiver.SUCCESS) {
            text = "反注册成功";
        } else {
            text = "反注册失败" + errorCode;
        }
        Log.d("TPushReceiver", text);
        logResult(context, text);
    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == XGPushBaseReceiver.SUCCESS) {
            text = "\"" + tagName + "\"设置成功";
        } else {
            text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
        }
        Log.d("TPushReceiver", text);
        logResult(context, text);
    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == XGPushBaseReceiver.SUCCESS) {
            text = "\"" + tagName + "\"删除成功";
        } else {
            text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
        }
        Log.d("TPushReceiver", text);
        logResult(context, text);
    }

    // 通知点击回调  actionType=2为该消息被清除，actionType=0为该消息被点击
    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
        if (context == null || message == null) {
            return;
        }
        String text = "";
        // Any action type other than 0 or 2 leaves text empty, which is then logged.
        if (message.getActionType() == 0L) {
            // 通知在通知栏被点击
            text = "通知被打开 :" + message;
        } else if (message.getActionType() == 2L) {
            // 通知被清除
            text = "通知被清除 :" + message;
        }

        // The toast appears for every click callback, whatever the action type.
        Toast.makeText(context, "广播接收到通知被点击:" + message.toString(), Toast.LENGTH_SHORT).show();
        // 获取自定义key-value
        String customContent = message.getCustomContent();
        if (customContent != null && customContent.length() != 0) {
            JSONObject obj;
            try {
                obj = new JSONObject(customContent);
                // Only the "key" entry is read, and only logged; malformed JSON is caught and
                // printed.
                if (!obj.isNull("key")) {
                    String value = obj.getString("key");
                    Log.d("TPushReceiver", "get custom value:" + value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.d("TPushReceiver", text);
        logResult(context, text);
    }

    // 消息透传
    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        String text = "收到消息:" + message.toString();
        String title = message.getTitle();
        String content = message.getContent();
        // A notification needs a logged-in user and a non-empty title and content; otherwise only
        // the log lines below run.
        if (UserManager.getInstance().isLoggedIn() && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(content)) {
            // A fixed id means each new notification replaces the previous one instead of
            // stacking.
            int id = 123456789;
            // Priority 2 equals NotificationCompat.PRIORITY_MAX and defaults -1 equals
            // DEFAULT_ALL, so sound, vibration and lights use the system defaults.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setAutoCancel(true)
                    .setPriority(2)
                    .setWhen(System.currentTimeMillis())
                    .setDefaults(-1);
            Intent intent = new Intent(context, MessagesActivity.class);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            // The activities declared as parents of MessagesActivity are placed below it, so Back
            // from the notification returns through them.
            stackBuilder.addParentStack(MessagesActivity.class);
            stackBuilder.addNextIntent(intent);
            // FLAG_UPDATE_CURRENT reuses one PendingIntent for request code 0 and refreshes its
            // intent each time.
            PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);
            getNotificationManager().notify(id, builder.build());

            // Posted after the notification so MessageViewWidgets refresh their icon.
            EventCenter.getInstance().post(EventName.refresh_messages);
        }
        // Logging runs for every pass-through message, including those that produced no
        // notification.
        Log.d("TPushReceiver", text);
        logResult(context, text);
    }

    // Intentionally empty.
    private void logResult(Context context, String msg) {
    }

    // 显示通知
    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult message) {
        // Null arguments are ignored; otherwise every shown notification sends updateIntent before
        // logging.
        if (context == null || message == null) {
            return;
        }
        // 在界面上显示结果
        context.sendBroadcast(updateIntent);
        Log.d("TPushReceiver", "您有1条新消息, 通知被展示 ， " + message.toString());
    }

}
