/*
 * Shows the fields of one info resource and the actions on it, with one of two button rows
 * depending on ownership. Data arrives only through setInfoRes, which keeps the bean and binds
 * every view; null beans are ignored, so the last bean stays. The current user owns the resource
 * when their company id equals the owner's id, which shows edit and delete; anyone else sees
 * follow and leave-message. The server toggles following and its answer replaces the held bean,
 * and a confirmed delete closes the host activity.
 */
package com.quavora.jcloud.inforesources;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavora.jcloud.BaseFragment;
import com.quavora.jcloud.R;
import com.quavora.jcloud.api.ApiClient;
import com.quavora.jcloud.base.okhttp.BaseRequest;
import com.quavora.jcloud.base.util.JsonUtil;
import com.quavora.jcloud.base.util.ToastUtil;
import com.quavora.jcloud.common.util.CommonUtils;
import com.quavora.jcloud.common.bean.InfoResBean;
import com.quavora.jcloud.common.bean.UserBean;
import com.quavora.jcloud.labels.OutsideProcessLabelAdapter;
import com.quavora.jcloud.me.UserManager;
import com.quavora.jcloud.repair.ImageContainer;

public class InfoResDetailsFragment extends BaseFragment implements View.OnClickListener {

    private TextView idView;
    private TextView levelView;
    private TextView titleView;
    private RecyclerView labelRecycler;
    private OutsideProcessLabelAdapter labelAdapter;
    private TextView descView;
    private TextView createAtView;
    private ImageContainer imageContainer;
    private TextView contactNameView;
    private TextView contactPhoneView;
    private View normalBtnLayout;
    private TextView attendView;
    private TextView leaveMsgView;
    private View ownerBtnLayout;
    private TextView editView;
    private TextView deleteView;

    /**
     * Null until the first setInfoRes. The click handlers read its id, msg and owner, so they rely
     * on a bean having been set.
     */
    private InfoResBean infoRes;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.info_res_details_fragment, container, false);
        idView = (TextView) view.findViewById(R.id.id);
        levelView = (TextView) view.findViewById(R.id.level);
        titleView = (TextView) view.findViewById(R.id.title);

        labelRecycler = (RecyclerView) view.findViewById(R.id.label_recycler);
        labelAdapter = new OutsideProcessLabelAdapter();
        labelRecycler.setAdapter(labelAdapter);

        descView = (TextView) view.findViewById(R.id.desc);
        createAtView = (TextView) view.findViewById(R.id.createAt);
        imageContainer = (ImageContainer) view.findViewById(R.id.image_container);
        contactNameView = (TextView) view.findViewById(R.id.contact_name);
        contactPhoneView = (TextView) view.findViewById(R.id.contact_phone);

        normalBtnLayout = view.findViewById(R.id.normal_btn_layout);
        attendView = (TextView) view.findViewById(R.id.attend);
        attendView.setOnClickListener(this);
        leaveMsgView = (TextView) view.findViewById(R.id.leave_msg);
        leaveMsgView.setOnClickListener(this);

        ownerBtnLayout = view.findViewById(R.id.owner_btn_layout);
        editView = (TextView) view.findViewById(R.id.edit);
        editView.setOnClickListener(this);
        deleteView = (TextView) view.findViewById(R.id.delete);
        deleteView.setOnClickListener(this);
        return view;
    }

    /**
     * isAttend is the current state read from the button's tag, and the request asks for the
     * opposite. For example, tag true sends false; the returned bean replaces infoRes and only the
     * buttons are redrawn, not the other fields. The toast follows the new isAttended value.
     */
    private void toggleAttention(boolean isAttend) {
        ApiClient.attendInfoItem(infoRes.id, !isAttend, new BaseRequest.ResponseCallback() {
            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                ToastUtil.showToast(message);
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                infoRes = JsonUtil.fromJson2(response, InfoResBean.class);
                updateOwnerButtons();
                if (infoRes.isAttended) {
                    ToastUtil.showToast(R.string.outside_attention_success);
                } else {
                    ToastUtil.showToast(R.string.outside_cancel_attention_success);
                }
            }
        });
    }

    private void bindData() {
        if (infoRes != null) {
            // Appends a slash to the level, so a level of "A" is shown as "A/".
            levelView.setText(infoRes.level + "/");
            idView.setText(infoRes.id);
            titleView.setText(infoRes.title);
            createAtView.setText(infoRes.createAt);
            labelAdapter.setItems(infoRes.tag);
            descView.setText(infoRes.detail);
            imageContainer.setData(infoRes.pic);
            // infoRes.owner must be non-null; its name is formatted into the contact label string.
            contactNameView.setText(getString(R.string.leave_message_contact_name, infoRes.owner.name));
            contactPhoneView.setText(infoRes.owner.mobile);
            // Each bind replaces the previous listener. It dials whatever number the view shows at
            // the moment of the tap.
            contactPhoneView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtils.dial(v.getContext(), contactPhoneView.getText().toString());
                }
            });
            updateOwnerButtons();
        }
    }

    private void updateOwnerButtons() {
        // Needs a user object from UserManager. Missing info or an empty company leaves isOwner
        // false. For example, company c1 with owner id c1 shows the owner row, and any other owner
        // id shows the follow row.
        UserBean user = UserManager.getInstance().getUser();
        boolean isOwner = false;
        if (user.info != null && !TextUtils.isEmpty(user.info.company)) {
            isOwner = user.info.company.equals(infoRes.owner.id);
        }

        if (isOwner) {
            normalBtnLayout.setVisibility(View.GONE);
            ownerBtnLayout.setVisibility(View.VISIBLE);
        } else {
            showAttendButton();
        }
    }

    private void showAttendButton() {
        normalBtnLayout.setVisibility(View.VISIBLE);
        ownerBtnLayout.setVisibility(View.GONE);
        // The tag stores the state the label describes, and onClick casts it back to Boolean for
        // toggleAttention. The tag is set only here, so the follow button needs a bound bean
        // before it is tapped.
        if (infoRes.isAttended) {
            attendView.setText(R.string.outside_cancel_attention);
            attendView.setTag(true);
        } else {
            attendView.setText(R.string.outside_attention);
            attendView.setTag(false);
        }
    }

    private void deleteInfoRes() {
        ApiClient.deleteInfo(infoRes.id, new BaseRequest.ResponseCallback() {
            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                ToastUtil.showToast(message);
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                // Closing the host activity is the only feedback after a successful delete.
                getActivity().finish();
            }
        });
    }

    public void setInfoRes(InfoResBean infoRes) {
        if (infoRes != null) {
            this.infoRes = infoRes;
            bindData();
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.delete:
                // Deletion needs a second confirmation; cancel only dismisses the dialog.
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.public_delete)
                        .setMessage(R.string.me_delete_dialog_msg)
                        .setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteInfoRes();
                            }
                        })
                        .show();
                break;
            case R.id.attend:
                toggleAttention((Boolean) v.getTag());
                break;
            case R.id.leave_msg:
                // Opens the message form for this resource with its id and its msg field.
                AddLeaveMsgActivity.start(getActivity(), infoRes.id, infoRes.msg);
                break;
            case R.id.edit:
                AddInfoResActivity.startForEdit(getActivity(), infoRes);
                break;
            default:
                break;
        }
    }
}
