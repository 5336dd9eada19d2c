/*
 * Screen for writing a message about an information entry (type 1) or about a spare part together
 * with a quantity (type 2). The starters put the type in "msg_to", the target id in the Intent
 * data and optional prefilled text in "msg_content", and the caller gets the result under request
 * code 9871. onCreate closes the screen at once if the type or id is missing, and otherwise sets
 * the title and shows the amount field only for parts. OK validates the input, sends it through
 * the ApiClient call that matches the type, and returns the server response as the result data.
 */
package com.quavora.jcloud.inforesources;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quavora.jcloud.BaseActivity;
import com.quavora.jcloud.R;
import com.quavora.jcloud.api.ApiClient;
import com.quavora.jcloud.base.okhttp.BaseRequest;
import com.quavora.jcloud.base.util.ToastUtil;
import com.quavora.jcloud.common.util.CommonUtils;

public class AddLeaveMsgActivity extends BaseActivity implements View.OnClickListener {

    private View spareAmountLayout;
    private EditText amountEdit;
    private EditText messageEdit;
    private View progressLayout;
    /**
     * 1 for info messages and 2 for parts messages; with any other value, OK validates the message
     * but sends nothing.
     */
    private int msgType;
    private String targetId;
    private String initialContent;

    public static void start(Activity activity, String infoId, String initialContent) {
        Intent intent = new Intent(activity, AddLeaveMsgActivity.class);
        intent.putExtra("msg_to", 1);
        intent.putExtra("msg_content", initialContent);
        intent.setData(Uri.parse(infoId));
        activity.startActivityForResult(intent, 9871);
    }

    public static void startWithAmount(Activity activity, String partsId, String initialContent, int initialAmount) {
        Intent intent = new Intent(activity, AddLeaveMsgActivity.class);
        intent.putExtra("msg_to", 2);
        intent.putExtra("msg_content", initialContent);
        intent.putExtra("msg_amount", initialAmount);
        intent.setData(Uri.parse(partsId));
        activity.startActivityForResult(intent, 9871);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.ok:
                // The message is required for both types; the amount is checked only for type 2.
                final String message = messageEdit.getText().toString().trim();
                if (TextUtils.isEmpty(message)) {
                    ToastUtil.showToast(R.string.outside_msg_is_empty);
                    break;
                }
                CommonUtils.hideKeyboard(this, messageEdit);
                // Shared by both send calls: on success the response body becomes RESULT_OK data
                // and the screen closes; on failure the screen stays open so the user can retry.
                BaseRequest.ResponseCallback callback = new BaseRequest.ResponseCallback() {
                    @Override
                    public void onSuccess(String responseInfo) {
                        if (!isDestroyedOrFinishing()) {
                            super.onSuccess(responseInfo);
                            progressLayout.setVisibility(View.GONE);
                            Intent data = new Intent();
                            data.setData(Uri.parse(responseInfo));
                            setResult(RESULT_OK, data);
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(int code, String errorMsg) {
                        if (!isDestroyedOrFinishing()) {
                            super.onFailure(code, errorMsg);
                            ToastUtil.showToast(errorMsg);
                            progressLayout.setVisibility(View.GONE);
                        }
                    }
                };
                switch (msgType) {
                    case 1:
                        // The progress layout is shown only once a request is actually sent, so
                        // failed validation leaves it hidden.
                        progressLayout.setVisibility(View.VISIBLE);
                        ApiClient.sendInfoMessage(targetId, message, callback);
                        break;
                    case 2:
                        // An empty or non-numeric amount such as "3a" shows the hint and sends
                        // nothing; "0" or "-2" parse without error and are sent as given.
                        String amountStr = amountEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(amountStr)) {
                            ToastUtil.showToast(R.string.spareparts_amount_hint);
                            break;
                        }
                        int amount = 0;
                        try {
                            amount = Integer.parseInt(amountStr);
                        } catch (NumberFormatException e) {
                            ToastUtil.showToast(R.string.spareparts_amount_hint);
                            break;
                        }
                        progressLayout.setVisibility(View.VISIBLE);
                        ApiClient.sendPartsMessage(targetId, message, amount, callback);
                        break;
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 is the default that marks a launch without a message type.
        msgType = getIntent().getIntExtra("msg_to", -1);
        if (msgType == -1) {
            finish();
            return;
        }
        // The target id comes from the data URI set by the starters; an empty id closes the
        // screen.
        targetId = getIntent().getData().toString();
        if (TextUtils.isEmpty(targetId)) {
            finish();
            return;
        }
        initialContent = getIntent().getStringExtra("msg_content");
        setContentView(R.layout.leave_msg_add_activity);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.ok).setOnClickListener(this);
        spareAmountLayout = findViewById(R.id.spareparts_amount_layout);
        amountEdit = (EditText) findViewById(R.id.spareparts_amount);
        messageEdit = (EditText) findViewById(R.id.message_content);
        // Focus and keyboard are posted to the view's queue so they run after the view is
        // attached, not during onCreate.
        if (!TextUtils.isEmpty(initialContent)) {
            messageEdit.setText(initialContent);
            messageEdit.post(new Runnable() {
                @Override
                public void run() {
                    messageEdit.requestFocus();
                    CommonUtils.showKeyboard(AddLeaveMsgActivity.this, messageEdit);
                }
            });
         }
        switch (msgType) {
            case 1:
                TextView tv = (TextView) findViewById(R.id.title);
                tv.setText(R.string.info_resources_leave_message);
                spareAmountLayout.setVisibility(View.GONE);
                break;
            case 2:
                int initialAmount = getIntent().getIntExtra("msg_amount", 0);
                // Only a positive amount is prefilled; the default 0 leaves the field empty for
                // the user.
                if (initialAmount > 0) {
                    amountEdit.setText(initialAmount + "");
                }
                TextView tv2 = (TextView) findViewById(R.id.title);
                tv2.setText(R.string.spareparts_leave_message);
                spareAmountLayout.setVisibility(View.VISIBLE);
                break;
        }
        progressLayout = findViewById(R.id.circle_progressBar_layout);
        progressLayout.setVisibility(View.GONE);

    }
}
