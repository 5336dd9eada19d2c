/*
 * Renders a spare part's details: the contact name, a tappable phone number, a WebView that loads
 * the part's page with the user token as a header, an attention toggle and a leave-message button.
 * Data arrives from the host activity through setDetails. A null bean is ignored, so the previous
 * state stays on screen. The attention button stores the state it shows as a Boolean tag. onClick
 * reads that tag and asks the server for the opposite state, and the bean the server returns
 * replaces details and redraws the button.
 */
package com.quavora.jcloud.spareparts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.quavora.jcloud.BaseFragment;
import com.quavora.jcloud.R;
import com.quavora.jcloud.api.ApiClient;
import com.quavora.jcloud.base.okhttp.BaseRequest;
import com.quavora.jcloud.base.util.JsonUtil;
import com.quavora.jcloud.base.util.ToastUtil;
import com.quavora.jcloud.base.util.WebViewUtil;
import com.quavora.jcloud.common.util.CommonUtils;
import com.quavora.jcloud.common.bean.SparePartsDetailsBean;
import com.quavora.jcloud.inforesources.AddLeaveMsgActivity;

import java.util.HashMap;
import java.util.Map;

public class SparePartsDetailsFragment extends BaseFragment implements View.OnClickListener {

    private WebView webView;
    private SparePartsDetailsBean details;
    private TextView contactName;
    private TextView contactPhone;
    private TextView attendButton;
    private TextView leaveMsgButton;

    /**
     * isAttended is the state now shown, so the server is asked for its negation; for example, a
     * tag of true sends false. The returned bean, not the requested value, decides the new label
     * and which toast appears.
     */
    private void toggleAttention(boolean isAttended) {
        ApiClient.attendParts(details.id,!isAttended, new BaseRequest.ResponseCallback() {
            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                ToastUtil.showToast(msg);
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                details = JsonUtil.fromJson2(response, SparePartsDetailsBean.class);
                updateAttentionButton();
                if (details.isAttended) {
                    ToastUtil.showToast(R.string.outside_attention_success);
                } else {
                    ToastUtil.showToast(R.string.outside_cancel_attention_success);
                }
            }
        });
    }

    private void bindDetails() {
        if (details != null) {
            contactName.setText(getString(R.string.leave_message_contact_name, details.owner.name));
            contactPhone.setText(details.owner.mobile);
            // The listener reads the phone view's text at tap time rather than capturing the
            // number, so it dials whatever the view currently shows.
            contactPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtils.dial(v.getContext(), contactPhone.getText().toString());
                }
            });

            // The current user token is added as a userToken header on this load request.
            Map<String, String> extraHeaders = new HashMap<>();
            extraHeaders.put("userToken", ApiClient.currentUserToken());
            webView.loadUrl(details.url, extraHeaders);
            updateAttentionButton();
        }
    }

    /**
     * The label and the tag are always written together, so the tag that onClick reads matches the
     * label the user sees.
     */
    private void updateAttentionButton() {
        if (details.isAttended) {
            attendButton.setText(R.string.outside_cancel_attention);
            attendButton.setTag(true);
        } else {
            attendButton.setText(R.string.outside_attention);
            attendButton.setTag(false);
        }
    }

    /**
     * Must be called after onCreateView, since bindDetails writes to views created there.
     */
    public void setDetails(SparePartsDetailsBean details) {
        if (details != null) {
            this.details = details;
            this.bindDetails();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.spareparts_item_details_fragment, container, false);
        webView = (WebView) contentView.findViewById(R.id.webview);
        WebViewUtil.setupWebView(webView);
        contactName = (TextView) contentView.findViewById(R.id.contact_name);
        contactPhone = (TextView) contentView.findViewById(R.id.contact_phone);
        attendButton = (TextView) contentView.findViewById(R.id.attend);
        attendButton.setOnClickListener(this);
        leaveMsgButton = (TextView) contentView.findViewById(R.id.leave_msg);
        leaveMsgButton.setOnClickListener(this);
        return contentView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.attend:
                // Reads the Boolean tag written by updateAttentionButton, which holds the state
                // currently shown on the button.
                toggleAttention((boolean) view.getTag());
                break;
            case R.id.leave_msg:
                // Opens the leave-message screen with the id, msg and amount from the last bound
                // details.
                AddLeaveMsgActivity.startWithAmount(getActivity(), details.id, details.msg, details.amount);
                break;
        }
    }
}
