/*
 * Lets the user bid on one outside-process record. start passes the record id, a service flag and
 * a starting price as extras; onCreate reads them and prefills the price; the OK button sends
 * price, deposit and message through ApiClient.submitBid. A progress layout stays visible while
 * the request runs and is hidden by either reply. On success the activity sets RESULT_OK with the
 * raw response parsed as the result's data URI and finishes, so the caller receives it in
 * onActivityResult under its request code.
 */
package com.quavora.jcloud.outsideprocess;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.quavora.jcloud.BaseActivity;
import com.quavora.jcloud.R;
import com.quavora.jcloud.api.ApiClient;
import com.quavora.jcloud.base.okhttp.BaseRequest;
import com.quavora.jcloud.base.util.ToastUtil;
import com.quavora.jcloud.common.util.CommonUtils;

/**
 * Bids on one outside-process record: a price, a deposit and a message. On success it returns
 * RESULT_OK with the server response as the data URI.
 */
public class OutsideBidActivity extends BaseActivity implements View.OnClickListener {

    private View progressLayout;
    private EditText moneyEdit;
    private EditText depositEdit;
    private EditText messageEdit;

    /**
     * Read once in onCreate from the extras and sent with every bid.
     */
    private String processId;
    /**
     * Defaults to false when the extra is missing.
     */
    private boolean isService;

    /**
     * money is the record's own price, shown as the starting bid; the caller receives the result
     * under requestCode.
     */
    public static void start(Activity activity, int requestCode, String id, boolean isService, String money) {
        Intent intent = new Intent(activity, OutsideBidActivity.class);
        intent.putExtra("key_id", id);
        intent.putExtra("key_is_service", isService);
        intent.putExtra("key_money", money);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.ok:
                // Only the price is required; an empty price shows a toast and sends nothing.
                String money = moneyEdit.getText().toString().trim();
                if (TextUtils.isEmpty(money)) {
                    ToastUtil.showToast(R.string.outside_bid_money_empty);
                    break;
                }
                // Deposit and message are trimmed and sent even when empty.
                String deposit = depositEdit.getText().toString().trim();
                String message = messageEdit.getText().toString().trim();
                // The keyboard is hidden before the progress layout is shown.
                CommonUtils.hideKeyboard(this, messageEdit);
                progressLayout.setVisibility(View.VISIBLE);
                ApiClient.submitBid(processId, money, deposit, message, isService, new BaseRequest.ResponseCallback() {
                    @Override
                    public void onFailure(int code, String errorMsg) {
                        // Replies that arrive once the screen is destroyed or finishing are
                        // dropped; otherwise the progress layout is hidden and the error is
                        // toasted, leaving the form open for another try.
                        if (!isDestroyedOrFinishing()) {
                            progressLayout.setVisibility(View.GONE);
                            ToastUtil.showToast(errorMsg);
                        }
                    }

                    @Override
                    public void onSuccess(String response) {
                        if (!isDestroyedOrFinishing()) {
                            progressLayout.setVisibility(View.GONE);
                            ToastUtil.showToast(R.string.public_handle_success);
                            Intent data = new Intent();
                            // Uri.parse takes the response text as it is; the caller reads it back
                            // with getData.
                            data.setData(Uri.parse(response));
                            setResult(RESULT_OK, data);
                            finish();
                        }
                    }
                });
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.outside_bid_activity);
        processId = getIntent().getStringExtra("key_id");
        isService = getIntent().getBooleanExtra("key_is_service", false);

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.ok).setOnClickListener(this);
        moneyEdit = (EditText) findViewById(R.id.money);
        depositEdit = (EditText) findViewById(R.id.deposit);
        messageEdit = (EditText) findViewById(R.id.message_content);

        String money = getIntent().getStringExtra("key_money");
        if (!TextUtils.isEmpty(money)) {
            moneyEdit.setText(money);
            // Puts the cursor after the prefilled price, so "1500" leaves it at index 4.
            moneyEdit.setSelection(money.length());
        }

        progressLayout = findViewById(R.id.circle_progressBar_layout);
        // Hidden at first; only a submit shows it.
        progressLayout.setVisibility(View.GONE);
    }
}
