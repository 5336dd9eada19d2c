// A plain stand-in for Tencent push (com.tencent.android.tpush), not the real one.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The app's push receiver. It is declared in the manifest with an intent filter for
 * ACTION_PUSH_MESSAGE and ACTION_FEEDBACK; onReceive turns the intent's extras into the matching
 * call below.
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {

    public static final int SUCCESS = 0;

    /** A pushed message for the app: EXTRA_TITLE, EXTRA_CONTENT, EXTRA_CUSTOM_CONTENT. */
    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
    /** The result of an operation: EXTRA_OPERATION says which, EXTRA_ERROR_CODE how it went. */
    public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";

    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_CUSTOM_CONTENT = "custom_content";
    public static final String EXTRA_OPERATION = "operation";
    public static final String EXTRA_ERROR_CODE = "error_code";
    /** The device token, for OPERATION_REGISTER. */
    public static final String EXTRA_TOKEN = "token";
    /** The tag, for OPERATION_SET_TAG and OPERATION_DELETE_TAG. */
    public static final String EXTRA_TAG_NAME = "tag_name";
    /** A long, for OPERATION_NOTIFICATION_CLICKED: 0 opened, 2 cleared. */
    public static final String EXTRA_ACTION_TYPE = "action_type";

    public static final int OPERATION_REGISTER = 1;
    public static final int OPERATION_UNREGISTER = 2;
    public static final int OPERATION_SET_TAG = 3;
    public static final int OPERATION_DELETE_TAG = 4;
    /** Also carries EXTRA_TITLE, EXTRA_CONTENT, EXTRA_CUSTOM_CONTENT of the notification. */
    public static final int OPERATION_NOTIFICATION_CLICKED = 5;
    /** Also carries EXTRA_TITLE, EXTRA_CONTENT, EXTRA_CUSTOM_CONTENT of the notification. */
    public static final int OPERATION_NOTIFICATION_SHOWED = 6;

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String title = intent.getStringExtra(EXTRA_TITLE);
        String content = intent.getStringExtra(EXTRA_CONTENT);
        String customContent = intent.getStringExtra(EXTRA_CUSTOM_CONTENT);
        if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
            onTextMessage(context, new XGPushTextMessage(title, content, customContent));
        } else if (ACTION_FEEDBACK.equals(intent.getAction())) {
            int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, SUCCESS);
            switch (intent.getIntExtra(EXTRA_OPERATION, 0)) {
                case OPERATION_REGISTER:
                    onRegisterResult(context, errorCode,
                            new XGPushRegisterResult(intent.getStringExtra(EXTRA_TOKEN)));
                    break;
                case OPERATION_UNREGISTER:
                    onUnregisterResult(context, errorCode);
                    break;
                case OPERATION_SET_TAG:
                    onSetTagResult(context, errorCode, intent.getStringExtra(EXTRA_TAG_NAME));
                    break;
                case OPERATION_DELETE_TAG:
                    onDeleteTagResult(context, errorCode, intent.getStringExtra(EXTRA_TAG_NAME));
                    break;
                case OPERATION_NOTIFICATION_CLICKED:
                    onNotifactionClickedResult(context, new XGPushClickedResult(title, content,
                            customContent, intent.getLongExtra(EXTRA_ACTION_TYPE,
                            XGPushClickedResult.NOTIFACTION_CLICKED_TYPE)));
                    break;
                case OPERATION_NOTIFICATION_SHOWED:
                    onNotifactionShowedResult(context,
                            new XGPushShowedResult(title, content, customContent));
                    break;
                default:
                    break;
            }
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult message);
}
