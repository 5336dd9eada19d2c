/*
 * Lists the messages left on a spare part and lets the user pull to refresh them. The part id
 * comes from the "id" argument set by the host activity. A refresh fetches the whole part again
 * and shows its msgs list through setDetails, the same entry point the host uses. Tapping a
 * message opens the leave-message screen for this part, but only when the message's mobile matches
 * one of the signed-in user's registered mobiles or their qCode.
 */
package com.quavora.jcloud.spareparts;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavora.jcloud.BaseFragment;
import com.quavora.jcloud.R;
import com.quavora.jcloud.api.ApiClient;
import com.quavora.jcloud.base.okhttp.BaseRequest;
import com.quavora.jcloud.base.util.JsonUtil;
import com.quavora.jcloud.base.util.ToastUtil;
import com.quavora.jcloud.common.bean.LeaveMsgBean;
import com.quavora.jcloud.common.bean.SparePartsDetailsBean;
import com.quavora.jcloud.common.bean.UserBean;
import com.quavora.jcloud.inforesources.AddLeaveMsgActivity;
import com.quavora.jcloud.inforesources.LeaveMsgAdapter;
import com.quavora.jcloud.me.UserManager;

import java.util.List;

public class SparePartsMessagesFragment extends BaseFragment {

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private LeaveMsgAdapter messageAdapter;
    private SparePartsDetailsBean details;
    private String sparePartsId;

    /**
     * A null or empty list leaves the adapter untouched, so the previous messages stay on screen
     * instead of being cleared.
     */
    private void showMessages(List<LeaveMsgBean> messages) {
        if (messages != null && messages.size() > 0) {
            messageAdapter.setItems(messages);
        }
    }

    /**
     * Uses the same part endpoint as the host activity. The messages come from the full part bean,
     * not from a messages-only call.
     */
    private void loadMessages() {
        ApiClient.getParts(sparePartsId,
                new BaseRequest.ResponseCallback() {

                    // The refresh indicator is turned off on both outcomes, but only while the
                    // fragment is still attached. After it detaches, the callback does nothing.
                    private void stopRefreshing() {
                        swipeRefresh.setRefreshing(false);
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        if (!isDetachedOrDestroyed()) {
                            ToastUtil.showToast(msg);
                            stopRefreshing();
                        }
                    }

                    @Override
                    public void onSuccess(String response) {
                        if (!isDetachedOrDestroyed()) {
                            SparePartsDetailsBean partsDetailsBean = JsonUtil.fromJson2(response, SparePartsDetailsBean.class);
                            setDetails(partsDetailsBean);
                            stopRefreshing();
                        }
                    }
                });
    }

    /**
     * details is stored because the message click handler below passes its id, msg and amount on.
     */
    public void setDetails(SparePartsDetailsBean details) {
        this.details = details;
        showMessages(details.msgs);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.spareparts_details_message_fragment, container, false);
        // Falls back to an empty string when the argument has no "id" key, and a refresh then
        // requests that empty id.
        this.sparePartsId = getArguments().getString("id", "");
        swipeRefresh = (SwipeRefreshLayout) contentView.findViewById(R.id.swipe_refresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMessages();
            }
        });

        recyclerView = (RecyclerView) contentView.findViewById(R.id.recycler);
        messageAdapter = new LeaveMsgAdapter(true, new LeaveMsgAdapter.OnLeaveMsgClickListener() {
            @Override
            public void onLeaveMsgClick(LeaveMsgBean message) {
                UserBean userBean = UserManager.getInstance().getUser();
                // The message counts as the user's own if its mobile matches a registered one or the user's qCode
                boolean isMine = false;
                // Each registered entry is checked, skipping null entries and null mobiles, and
                // the first exact match ends the loop. An empty message mobile skips both this
                // check and the qCode check, so such a message never counts as the user's.
                if (userBean.reg != null && !TextUtils.isEmpty(message.userInfo.mobile)) {
                    for (UserBean.Reg reg : userBean.reg) {
                        if (reg != null) {
                            if (reg.mobile != null) {
                                if (reg.mobile.equals(message.userInfo.mobile)) {
                                    isMine = true;
                                    break;
                                }
                            }
                        }
                    }
                }
                // The qCode check runs only when no registered mobile matched. For example, a
                // message mobile equal to info.qCode with no reg match still gives true.
                if (!isMine) {
                    if (userBean.info != null && !TextUtils.isEmpty(message.userInfo.mobile)) {
                        isMine = message.userInfo.mobile.equals(userBean.info.qCode);
                    }
                }
                // Other users' messages do nothing on tap. The user's own messages open the same
                // screen as the details pane's leave-message button.
                if (isMine) {
                    AddLeaveMsgActivity.startWithAmount(getActivity(), details.id, details.msg, details.amount);
                }
            }
        });
        recyclerView.setAdapter(messageAdapter);
        return contentView;
    }
}
