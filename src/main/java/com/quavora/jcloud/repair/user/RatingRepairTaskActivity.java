/*
 * Collects a user's rating of a repair task, or shows an earlier one, and submits it. start
 * serializes the TaskDescBean to JSON, sends it as the intent's data URI and uses request code
 * 6666. onCreate parses the bean back; if the task already has a star record, it pre-selects
 * resolved, repair mode, both ratings and the memo, and otherwise it only presets on-site mode.
 * Submit reads the two radio groups and both ratings, calls ApiClient.rateRepair with the task id,
 * and returns RESULT_OK on success.
 */
package com.quavora.jcloud.repair.user;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quavora.jcloud.AppConst;
import com.quavora.jcloud.R;
import com.quavora.jcloud.BaseActivity;
import com.quavora.jcloud.api.ApiClient;
import com.quavora.jcloud.base.okhttp.BaseRequest;
import com.quavora.jcloud.base.util.JsonUtil;
import com.quavora.jcloud.base.util.ToastUtil;
import com.quavora.jcloud.common.bean.TaskDescBean;

/**
 * @hint 任务评价
 */
public class RatingRepairTaskActivity extends BaseActivity implements View.OnClickListener {
    public static void start(Activity activity, TaskDescBean taskDesc) {
        Intent intent = new Intent();
        intent.setClass(activity, RatingRepairTaskActivity.class);
        // The whole bean travels as the data URI string, not as an extra; onCreate reverses this
        // with fromJson2 on getData().toString().
        intent.setData(Uri.parse(JsonUtil.toJson2(taskDesc)));
        activity.startActivityForResult(intent, 6666);
    }

    private LayoutInflater layoutInflater;

    private RadioGroup resolvedGroup;
    private RadioGroup repairModeGroup;
    private RatingBar speedRating;
    private RatingBar techRating;
    private EditText detailEdit;
    private View submitView;

    /**
     * Set in onCreate; the submit branch sends its id.
     */
    private TaskDescBean taskDesc; // 任务详情

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back: {
                onBackPressed();
                break;
            }
            case R.id.submit: {
                boolean resolved;
                // If neither yes nor no is checked, submit returns without any message.
                int checkedId = resolvedGroup.getCheckedRadioButtonId();
                if (R.id.resolved_no == checkedId) {
                    resolved = false;
                } else if (R.id.resolved_yes == checkedId) {
                    resolved = true;
                } else {
                    return;
                }
                checkedId = repairModeGroup.getCheckedRadioButtonId();
                // getCheckedRadioButtonId returns -1 when nothing is checked, and then no request
                // is made.
                if (checkedId > 0) {
                    // The checked button's label is sent as the method, so the layout text is the
                    // value the server receives.
                    TextView button = (TextView) findViewById(checkedId);
                    String method = button.getText().toString();

                    // Ratings are truncated to ints; for example, 3.5 stars sends 3.
                    int speed = (int) speedRating.getRating();
                    int tech = (int) techRating.getRating();
                    String meno = detailEdit.getText().toString();
                    ApiClient.rateRepair(taskDesc.id, resolved, method, speed, tech, meno, new BaseRequest.ResponseCallback() {
                        @Override
                        public void onFailure(int code, String msg) {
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
                            // No intent is attached; RESULT_OK alone tells the caller the rating
                            // was saved.
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    });
                }
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires intent data, which start always sets; opening the screen any other way leaves
        // getData() null.
        taskDesc = JsonUtil.fromJson2(getIntent().getData().toString(), TaskDescBean.class);

        layoutInflater = LayoutInflater.from(this);
        setContentView(R.layout.repair_task_user_rating_repair_task_activity);

        findViewById(R.id.back).setOnClickListener(this);
        resolvedGroup = (RadioGroup) findViewById(R.id.repair_rating_is_resolved);
        repairModeGroup = (RadioGroup) findViewById(R.id.repair_mode);
        speedRating = (RatingBar) findViewById(R.id.rating_speed);
        techRating = (RatingBar) findViewById(R.id.rating_tech);
        submitView = findViewById(R.id.submit);
        submitView.setOnClickListener(this);
        detailEdit = (EditText) findViewById(R.id.detail);

        // A star record holds an earlier rating, and its values pre-fill every control.
        if (taskDesc.star != null) {
            boolean fixed = taskDesc.star.fixed;
            int speed = taskDesc.star.speed;
            int tech = taskDesc.star.tech;
            String method = taskDesc.star.method;
            String meno = taskDesc.star.meno;

            if (fixed) {
                // 是否解决问题
                RadioButton nestedButton = (RadioButton) findViewById(R.id.resolved_yes);
                nestedButton.setChecked(true);
            } else {
                RadioButton nestedButton = (RadioButton) findViewById(R.id.resolved_no);
                nestedButton.setChecked(true);
            }

            // Any method other than the remote constant, including null, selects on-site mode.
            if (AppConst.repairModeRemote.equals(method)) {
                RadioButton nestedButton = (RadioButton) findViewById(R.id.repair_mode_remote);
                nestedButton.setChecked(true);
            } else {
                RadioButton nestedButton = (RadioButton) findViewById(R.id.repair_mode_scene);
                nestedButton.setChecked(true);
            }

            speedRating.setRating(speed);
            techRating.setRating(tech);
            detailEdit.setText(meno);
        } else {
            // With no earlier rating, only the mode is preset and resolved stays unchecked, so
            // submit does nothing until the user picks yes or no.
            RadioButton nestedButton = (RadioButton) findViewById(R.id.repair_mode_scene);
            nestedButton.setChecked(true);
        }


    }

}
