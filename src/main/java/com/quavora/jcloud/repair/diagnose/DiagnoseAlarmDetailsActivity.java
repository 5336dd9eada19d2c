/*
 * Shows one alarm of a machine with the server's advice. The static starter puts the machine id
 * and the alarm id into the intent, and onCreate finds the views and calls loadDetails.
 * loadDetails sends both ids in one request and, unless the screen is finishing, hides the
 * progress and passes the parsed answer to bindData.
 */
package com.quavora.jcloud.repair.diagnose;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quavora.jcloud.BaseActivity;
import com.quavora.jcloud.R;
import com.quavora.jcloud.api.ApiClient;
import com.quavora.jcloud.base.okhttp.BaseRequest;
import com.quavora.jcloud.base.util.JsonUtil;
import com.quavora.jcloud.base.util.ToastUtil;
import com.quavora.jcloud.common.bean.DiagnoseAlarmBean;

/**
 * Details of one alarm of a machine: the machine, the alarm and the server's recovery advice.
 */
public class DiagnoseAlarmDetailsActivity extends BaseActivity {

    private ImageView iconView;
    private TextView nameView;
    private TextView codeView;
    private TextView msgView;
    private TextView durationView;
    private TextView contentView;
    private View progressLayout;

    /**
     * Started without a request code, since this screen returns no result.
     */
    public static void startDetails(Context context, String cncId, String alarmId) {
        Intent intent = new Intent(context, DiagnoseAlarmDetailsActivity.class);
        intent.putExtra("cnc_id", cncId);
        intent.putExtra("alarm_id", alarmId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.repair_diagnose_alarm_details_activity);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        iconView = (ImageView) findViewById(R.id.icon);
        nameView = (TextView) findViewById(R.id.name);
        codeView = (TextView) findViewById(R.id.alarm_code);
        msgView = (TextView) findViewById(R.id.alarm_msg);
        durationView = (TextView) findViewById(R.id.alarm_duration);
        contentView = (TextView) findViewById(R.id.content);
        progressLayout = findViewById(R.id.circle_progressBar_layout);
        loadDetails();
    }

    private void loadDetails() {
        // Stays visible until either answer hides it.
        progressLayout.setVisibility(View.VISIBLE);
        // The alarm id goes as "alarm" and the machine id as "cnc".
        ApiClient.createDiagnosis(getIntent().getStringExtra("alarm_id"), getIntent().getStringExtra("cnc_id"),
                new BaseRequest.ResponseCallback() {
                    @Override
                    public void onFailure(int code, String message) {
                        // Once the screen is finishing, a late answer is dropped, so the views of
                        // a closed screen are never touched.
                        if (isFinishing()) {
                            return;
                        }
                        progressLayout.setVisibility(View.GONE);
                        ToastUtil.showToast(message);
                    }

                    @Override
                    public void onSuccess(String response) {
                        if (isFinishing()) {
                            return;
                        }
                        progressLayout.setVisibility(View.GONE);
                        DiagnoseAlarmBean bean = JsonUtil.fromJson2(response, DiagnoseAlarmBean.class);
                        // Progress is already hidden, so an unreadable answer leaves the views
                        // empty.
                        if (bean != null) {
                            bindData(bean);
                        }
                    }
                });
    }

    /**
     * The machine and alarm parts are each skipped when null, leaving their views blank, while the
     * advice text is always set.
     */
    private void bindData(DiagnoseAlarmBean bean) {
        if (bean.cnc != null) {
            nameView.setText(bean.cnc.name);
            // Glide shows the default machine icon as a placeholder while the machine's picture
            // loads.
            Glide.with(this).load(bean.cnc.typePic).placeholder(R.drawable.machine_default_icon).into(iconView);
        }
        if (bean.alarm != null) {
            codeView.setText(bean.alarm.code);
            msgView.setText(bean.alarm.msg);
            durationView.setText(bean.alarm.duration);
        }
        contentView.setText(bean.content);
    }
}
