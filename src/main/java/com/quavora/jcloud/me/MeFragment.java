/*
 * Builds the profile screen for the signed-in user. onCreateView inflates the layout, wires the
 * click targets and hides entries based on the user's roles. onResume and onHiddenChanged call
 * refreshInfo, which redraws the name, roles and support contact from UserManager. onClick sends
 * each tapped view to its screen or action, reading the user and contact fields that refreshInfo
 * last stored. refreshInfo uses views found in onCreateView, so it can only run once the view
 * exists.
 */
package com.quavora.jcloud.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavora.jcloud.AppConst;
import com.quavora.jcloud.BaseFragment;
import com.quavora.jcloud.R;
import com.quavora.jcloud.api.ApiClient;
import com.quavora.jcloud.base.BaseApplication;
import com.quavora.jcloud.base.okhttp.BaseRequest;
import com.quavora.jcloud.base.util.ToastUtil;
import com.quavora.jcloud.common.util.CommonUtils;
import com.quavora.jcloud.common.util.DevEnvUtils;
import com.quavora.jcloud.common.bean.UserBean;
import com.quavora.jcloud.guide.GuideHelper;
import com.quavora.jcloud.login.LoginActivity;
import com.quavora.jcloud.messages.MessageViewWidget;
import com.quavora.jcloud.register.RegisterManagerActivity;
import com.quavora.jcloud.repair.user.CompanyInfoActivity;
import com.tencent.android.tpush.XGPushManager;

import java.util.List;

import org.json.JSONObject;

public class MeFragment extends BaseFragment implements View.OnClickListener {
    private ImageView avatarView;
    private TextView nameView;
    private TextView concernsView;
    private TextView releaseVersionView;
    private TextView releaseTimeView;
    private View innerPromptView;
    private TextView contactInfoView;
    /**
     * contactMobile and contactPhone hold the numbers from the last successful version request.
     * They stay null until that reply arrives, so tapping the contact line before then does
     * nothing.
     */
    private String contactMobile;
    private String contactPhone;
    
    /**
     * Snapshot of the user taken in refreshInfo; onClick reads it, so the company and QR code
     * actions use the state from the latest refresh.
     */
    private UserBean user;
    
    private MessageViewWidget messageWidget;
    
    private View progressLayout;
    
    private View personalManagerLayout;
    
    /**
     * Re-reads the user from UserManager each time the screen becomes visible, so a name changed
     * in ModifyDataActivity shows up on return. Name and roles are set at once, while the contact
     * line is filled later from the network reply.
     */
    private void refreshInfo() {
        if (messageWidget != null) {
            messageWidget.refreshIcon();
        }
        user = UserManager.getInstance().getUser();
        nameView.setText(user.info.name);
        if (user.info != null) {
            concernsView.setText(AppConst.rolesToText(user.info.roles));
        }
        // The support contact is fetched only when it is shown, that is outside the inner environment.
        if (!DevEnvUtils.isInnerEnv()) {
            ApiClient.getAppVersion(new BaseRequest.ResponseCallback() {
                @Override
                public void onError(int errorCode, String msg) {
                    ToastUtil.showToast(msg);
                }
                
                @Override
                public void onSuccess(String response) {
                    try {
                        // The reply can arrive after the fragment has left the screen; getString
                        // and the views are only touched while it is still attached.
                        if (!isDetachedOrDestroyed()) {
                            JSONObject json = new JSONObject(response);
                            // optString gives an empty string for a missing key, so a reply with
                            // only "mobile" shows that number followed by a space.
                            contactMobile = json.optString("mobile");
                            contactPhone = json.optString("phone");
                            contactInfoView.setText(getString(R.string.me_release_contact_format,
                                    contactMobile + " " + contactPhone));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        
        // The guide is shown only when the personal manager entry is visible, which onCreateView
        // decides from the roles.
        if (personalManagerLayout.getVisibility() == View.VISIBLE) {
            GuideHelper.show2(getActivity(), AppConst.guideMeKey);
        }
    }
    
    public void onClick(View v) {
        // Only views registered in onCreateView reach this switch. The public, attention and
        // collect layouts are registered but have no case here, so taps on them do nothing.
        switch (v.getId()) {
            case R.id.company_info_layout:
                CompanyInfoActivity.startFromMe(getActivity(), user.info.company);
                break;

            case R.id.personal_manager_layout:
                startActivity(new Intent(getContext(), PersonManagerActivity.class));
                break;

            case R.id.me_device_manager_layout:
                startActivity(new Intent(getContext(), RegisterManagerActivity.class));
                break;

            case R.id.contact_layout:
                startActivity(new Intent(getContext(), ContactListActivity.class));
                break;

            case R.id.avatar:
                // The QR screen needs a code to draw, so without one the avatar tap is ignored.
                if (user != null && user.info != null && !TextUtils.isEmpty(user.info.qCode)) {
                    MyQrCodeActivity.start(getActivity(), user.info.qCode, user.info.name);
                }
                break;

            case R.id.contact_info:
                if (!TextUtils.isEmpty(contactMobile) || !TextUtils.isEmpty(contactPhone)) {
                    // The mobile is preferred and the phone is dialed only when the mobile is
                    // empty; for example, mobile "" and phone "123" dials "123".
                    CommonUtils.dial(v.getContext(), TextUtils.isEmpty(contactMobile) ? contactPhone : contactMobile);
                }
                break;
            case R.id.logout:
                // The server logout is sent without waiting for its reply. The local user is then
                // cleared and push unregistered, and the login screen starts with NEW_TASK and
                // CLEAR_TASK, so the old back stack is dropped and back cannot return here.
                ApiClient.logout(new BaseRequest.ResponseCallback());
                UserManager.getInstance().clearUser();
                XGPushManager.unregisterPush(getActivity());
                Intent intent = new Intent(v.getContext(), LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                break;
            case R.id.me_modify_data_layout:
                ModifyDataActivity.start(v.getContext());
                break;
            case R.id.me_wallet_layout:
                WalletActivity.start(v.getContext());
                break;
            case R.id.check_update:
                // The overlay stays visible until checkVersion runs the callback, which hides it.
                progressLayout.setVisibility(View.VISIBLE);
                BaseApplication.getInstance().checkVersion(getContext(), new Runnable() {
                    @Override
                    public void run() {
                        progressLayout.setVisibility(View.GONE);
                    }
                });
                break;
            case R.id.share_app:
                CommonUtils.shareText(getActivity(), CommonUtils.getAppName(getActivity()),
                        "http://app.example/download");
                break;
        }
    }
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.me_fragment, container, false);
        messageWidget = (MessageViewWidget) v.findViewById(R.id.nav_message);
        v.findViewById(R.id.logout).setOnClickListener(this);
        v.findViewById(R.id.me_public_layout).setOnClickListener(this);
        v.findViewById(R.id.me_attention_layout).setOnClickListener(this);
        v.findViewById(R.id.me_collect_layout).setOnClickListener(this);
        v.findViewById(R.id.check_update).setOnClickListener(this);
        v.findViewById(R.id.me_modify_data_layout).setOnClickListener(this);
        v.findViewById(R.id.me_wallet_layout).setOnClickListener(this);
        v.findViewById(R.id.share_app).setOnClickListener(this);
        // Roles are read once when the view is built, so the role-dependent entries keep their
        // visibility until the view is recreated.
        List<String> role = UserManager.getInstance().getUser().info.roles;
        // The contact list is offered only to processor or manufacturer roles; for everyone else
        // it is hidden.
        if (AppConst.hasProcessorRole(role) || AppConst.hasManufacturerRole(role)) {
            v.findViewById(R.id.contact_layout).setOnClickListener(this);
        } else {
            v.findViewById(R.id.contact_layout).setVisibility(View.GONE);
        }

        personalManagerLayout = v.findViewById(R.id.personal_manager_layout);
        // The personal manager entry is offered to processor, manufacturer or fix roles and hidden
        // for the rest.
        if (AppConst.containsRole(role, "ROLE_PROCESSOR")
                || AppConst.containsRole(role, "ROLE_MANUFACTURER")
                || AppConst.containsRole(role, "ROLE_FIX")) {
            personalManagerLayout.setOnClickListener(this);
        } else {
            personalManagerLayout.setVisibility(View.GONE);
        }

        // Holders of ROLE_USER lose the company info entry; every other user can open it.
        if (AppConst.containsRole(role, "ROLE_USER")) {
            v.findViewById(R.id.company_info_layout).setVisibility(View.GONE);
        } else {
            v.findViewById(R.id.company_info_layout).setOnClickListener(this);
        }

        v.findViewById(R.id.me_device_manager_layout).setOnClickListener(this);
        
        releaseVersionView = (TextView) v.findViewById(R.id.release_version);
        releaseVersionView.setText(getString(R.string.me_release_version_format, "3.0.d81f649.dev_001"));
        
        releaseTimeView = (TextView) v.findViewById(R.id.release_time);
        releaseTimeView.setText(getString(R.string.me_release_time_format, "2018/07/24 10:51:31"));
        
        innerPromptView = v.findViewById(R.id.inner_prompt);
        contactInfoView = (TextView) v.findViewById(R.id.contact_info);
        // The inner environment shows a prompt in place of the contact line, and refreshInfo skips
        // the contact request in the same case.
        boolean isInnerEnv = DevEnvUtils.isInnerEnv();
        innerPromptView.setVisibility(isInnerEnv ? View.VISIBLE : View.GONE);
        contactInfoView.setVisibility(isInnerEnv ? View.GONE : View.VISIBLE);
        contactInfoView.setOnClickListener(this);
        
        avatarView = (ImageView) v.findViewById(R.id.avatar);
        avatarView.setOnClickListener(this);
        nameView = (TextView) v.findViewById(R.id.name);
        concernsView = (TextView) v.findViewById(R.id.concerns);
        progressLayout = v.findViewById(R.id.circle_progressBar_layout);
        // Hidden at first; only the update check shows it.
        progressLayout.setVisibility(View.GONE);
        return v;
    }
    
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When fragments are switched with show and hide, onResume does not run, so refreshing
        // here keeps the screen current each time it is shown again.
        if (!hidden) {
            refreshInfo();
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        refreshInfo();
        if (messageWidget != null) {
            messageWidget.refreshIcon();
        }
    }
}
