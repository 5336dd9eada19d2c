/*
 * Lists the messages left on an info resource and lets the current user reopen the message form
 * from a message they wrote. A message counts as theirs when its author's mobile equals the mobile
 * of any of the user's reg entries, or else the user's info.qCode. The host activity passes the
 * bean in through setInfoRes.
 */
package com.quavora.jcloud.inforesources;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavora.jcloud.BaseFragment;
import com.quavora.jcloud.R;
import com.quavora.jcloud.common.bean.InfoResBean;
import com.quavora.jcloud.common.bean.LeaveMsgBean;
import com.quavora.jcloud.common.bean.UserBean;
import com.quavora.jcloud.me.UserManager;

import java.util.List;

public class InfoResMessagesFragment extends BaseFragment {


    private RecyclerView recyclerView;
    private LeaveMsgAdapter adapter;
    private InfoResBean infoRes;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.info_res_details_message_fragment, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        adapter = new LeaveMsgAdapter(false, new LeaveMsgAdapter.OnLeaveMsgClickListener() {
            @Override
            public void onLeaveMsgClick(LeaveMsgBean leaveMsg) {
                // leaveMsg.userInfo must be non-null. Example: a message from mobile m1 matches
                // when any reg entry has mobile m1; otherwise qCode is compared, and an empty
                // author mobile never matches.
                boolean isCurUser = false;
                UserBean user = UserManager.getInstance().getUser();
                if (user.reg != null && !TextUtils.isEmpty(leaveMsg.userInfo.mobile)) {
                    for (UserBean.Reg reg : user.reg) {
                        if (reg != null && reg.mobile != null && reg.mobile.equals(leaveMsg.userInfo.mobile)) {
                            isCurUser = true;
                            break;
                        }
                    }
                }

                if (!isCurUser && user.info != null && !TextUtils.isEmpty(leaveMsg.userInfo.mobile)) {
                    isCurUser = leaveMsg.userInfo.mobile.equals(user.info.qCode);
                }

                if (isCurUser) {
                    // Reads the infoRes field, so it depends on setInfoRes having run before any
                    // message is tapped.
                    AddLeaveMsgActivity.start(getActivity(), infoRes.id, infoRes.msg);
                }
            }
        });
        recyclerView.setAdapter(adapter);

        return view;
    }

    private void showMessages(List<LeaveMsgBean> msgs) {
        // A null or empty list leaves the adapter unchanged, so an update without messages keeps
        // the ones shown before.
        if (msgs != null && msgs.size() > 0) {
            adapter.setItems(msgs);
        }
    }

    public void setInfoRes(InfoResBean infoRes) {
        this.infoRes = infoRes;
        // infoRes must be non-null, because its msgs field is read directly.
        showMessages(infoRes.msgs);
    }
}
