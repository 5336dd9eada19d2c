/*
 * Turns an ImageView into the message icon in the navigation bar. A click opens MessagesActivity.
 * refreshIcon asks the server through remindMessages and swaps the drawable by the returned icon
 * code, and toasts any msg text. While its window is visible the widget listens for
 * refresh_messages events, which MessagesReceiver posts when a push arrives. A static flag that
 * all instances share stops overlapping requests.
 */
package com.quavora.jcloud.messages;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.quavora.jcloud.R;
import com.quavora.jcloud.api.ApiClient;
import com.quavora.jcloud.base.eventcenter.EventCenter;
import com.quavora.jcloud.base.eventcenter.EventListener;
import com.quavora.jcloud.base.eventcenter.EventName;
import com.quavora.jcloud.base.okhttp.BaseRequest;
import com.quavora.jcloud.base.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 控制消息图标的显示状态
 */
public class MessageViewWidget extends ImageView {

    private RefreshListener refreshListener;

    /**
     * Static, so at most one remindMessages request runs across all widgets; a second widget
     * calling refreshIcon while one is pending is skipped and keeps its current image.
     */
    private static boolean requesting = false;

    public MessageViewWidget(Context context) {
        super(context);
        init();
    }

    public MessageViewWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MessageViewWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor calls this, so the click handler and listener exist however the view is
     * created.
     */
    private void init() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MessagesActivity.start(getContext());
            }
        });
        refreshListener = new RefreshListener();
    }

    public void refreshIcon() {
        // The flag is cleared in the failure callback, after a parsed success and in the JSON
        // error branch.
        if (!requesting) {
            requesting = true;
            ApiClient.remindMessages(new BaseRequest.ResponseCallback() {
                @Override
                public void onFailure(int code, String msg) {
                    super.onFailure(code, msg);
                    requesting = false;
                }

                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A missing icon field gives 0, the default selector; a code other than 0,
                        // 1 or 2 leaves the current image as it is.
                        int icon = jsonObject.optInt("icon", 0);
                        String msg = jsonObject.optString("msg");
                        switch (icon) {
                            case 0:
                                setImageResource(R.drawable.nav_message_icon_selector);
                                break;
                            case 1:
                                setImageResource(R.drawable.navbar_icon_msg_news);
                                break;
                            case 2:
                                setImageResource(R.drawable.navbar_icon_msg_important);
                                break;
                        }
                        // optString returns an empty string for a missing msg field, so no toast
                        // appears.
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtil.showToast(msg);
                        }
                        requesting = false;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        requesting = false;
                    }
                }
            });
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // The widget registers while visible and unregisters otherwise, so hidden widgets do not
        // send requests on push events.
        if (visibility == View.VISIBLE) {
            EventCenter.getInstance().register(EventName.refresh_messages, refreshListener);
        } else {
            EventCenter.getInstance().unregister(refreshListener);
        }
    }

    /**
     * Reports the same event name used at registration and refreshes the icon for each event.
     */
    private class RefreshListener extends EventListener {

        @Override
        public EventName getEventName() {
            return EventName.refresh_messages;
        }

        @Override
        public void onEvent(Object[] args, Object[] result) {
            refreshIcon();
        }
    }
}
