/*
 * Lets the user cancel a repair task with a chosen reason and tells the calling screen when it
 * succeeded. A caller opens it through start, which puts the task id in the "taskId" extra.
 * onCreate reads that id and sends every button to the single onClick handler. Picking either
 * fixed reason hides the free-text field, and picking "other" shows it. On submit, the reason text
 * and stored id go to ApiClient.cancelRepair, and only a successful response sets RESULT_OK and
 * closes the screen.
 */
package com.quavora.jcloud.repair.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.quavora.jcloud.R;
import com.quavora.jcloud.BaseActivity;
import com.quavora.jcloud.api.ApiClient;
import com.quavora.jcloud.base.okhttp.BaseRequest;
import com.quavora.jcloud.base.util.ToastUtil;

public class CancelRepairTaskActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The requestCode goes straight to startActivityForResult, so the caller must match the same
     * code in onActivityResult to learn that the task was cancelled.
     */
    public static void start(Activity activity, int requestCode, String taskId) {
        Intent intent = new Intent();
        intent.setClass(activity, CancelRepairTaskActivity.class);
        intent.putExtra("taskId", taskId);
        activity.startActivityForResult(intent, requestCode);
    }

    private RadioButton cancelReason1Radio;
    private RadioButton cancelReason2Radio;
    private RadioButton cancelReasonOtherRadio;
    private EditText detailEdit;
    private View submitView;
    private View cancelView;

    /**
     * Read once from the launching intent in onCreate; it is null if the screen was started
     * without the extra.
     */
    private String taskId;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
            // Back and cancel share this branch and leave without setting a result, so the caller
            // gets the default cancelled result.
            case R.id.cancel: {
                onBackPressed();
                break;
            }
            case R.id.cancel_reason_1: {
                detailEdit.setVisibility(View.GONE);
                break;
            }
            case R.id.cancel_reason_2: {
                detailEdit.setVisibility(View.GONE);
                break;
            }
            case R.id.cancel_reason_other: {
                detailEdit.setVisibility(View.VISIBLE);
                break;
            }
            case R.id.submit: {
                // Reasons are checked in order: first radio, then second, otherwise the detail
                // text. The detail text is used whenever neither fixed reason is checked, even if
                // "other" is not checked, so the text sent can be empty.
                String cancelReason = "";
                if (cancelReason1Radio.isChecked()) {
                    cancelReason = cancelReason1Radio.getText().toString();
                } else if (cancelReason2Radio.isChecked()) {
                    cancelReason = cancelReason2Radio.getText().toString();
                } else {
                    cancelReason = detailEdit.getText().toString();
                }
                ApiClient.cancelRepair(taskId, cancelReason, new BaseRequest.ResponseCallback() {
                    @Override
                    public void onFailure(int code, String msg) {
                        // Skips all UI work when the response arrives after the screen has started
                        // closing, so no toast or finish runs on a dead activity.
                        if (isDestroyedOrFinishing()) {
                            return;
                        }
                        super.onFailure(code, msg);
                        ToastUtil.showToast(msg);
                    }

                    @Override
                    public void onSuccess(String data) {
                        if (isDestroyedOrFinishing()) {
                            return;
                        }
                        super.onSuccess(data);
                        Intent intent = new Intent();
                        // The intent carries no data; RESULT_OK alone signals that the
                        // cancellation went through.
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                });
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before the views are wired, so the submit branch always sees the id from the
        // launching intent.
        taskId = getIntent().getStringExtra("taskId");
        setContentView(R.layout.repair_task_user_cancel_repair_task_activity);

        findViewById(R.id.back).setOnClickListener(this);
        cancelReason1Radio = (RadioButton) findViewById(R.id.cancel_reason_1);
        cancelReason1Radio.setOnClickListener(this);
        cancelReason2Radio = (RadioButton) findViewById(R.id.cancel_reason_2);
        cancelReason2Radio.setOnClickListener(this);
        cancelReasonOtherRadio = (RadioButton) findViewById(R.id.cancel_reason_other);
        cancelReasonOtherRadio.setOnClickListener(this);
        detailEdit = (EditText) findViewById(R.id.detail);
        submitView = findViewById(R.id.submit);
        submitView.setOnClickListener(this);
        cancelView = findViewById(R.id.cancel);
        cancelView.setOnClickListener(this);
    }
}
