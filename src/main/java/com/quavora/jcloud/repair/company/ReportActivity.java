/*
 * Shows a read-only report for one task, using a TaskDescBean passed as JSON in the Intent data.
 * onCreate parses the bean, looks up each header view, hides the progress layout and then calls
 * bindHeaders. bindHeaders hands each header its part of the bean, such as the owner and dealer,
 * alarms, report, reject reason, star rating and comment. Nothing is fetched over the network
 * here.
 */
package com.quavora.jcloud.repair.company;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.quavora.jcloud.BaseActivity;
import com.quavora.jcloud.R;
import com.quavora.jcloud.base.util.JsonUtil;
import com.quavora.jcloud.common.bean.TaskDescBean;
import com.quavora.jcloud.repair.AlarmInfoHeader;
import com.quavora.jcloud.repair.DescInfoHeader;
import com.quavora.jcloud.repair.MachineInfoHeader;
import com.quavora.jcloud.repair.PersonInfoHeader;
import com.quavora.jcloud.repair.RejectReasonInfoHeader;
import com.quavora.jcloud.repair.RepairCommentHeader;
import com.quavora.jcloud.repair.ReportInfoHeader;
import com.quavora.jcloud.repair.StarInfoHeader;

public class ReportActivity extends BaseActivity implements View.OnClickListener {
    private MachineInfoHeader machineInfoHeader;
    
    private PersonInfoHeader personInfoHeader;
    
    private AlarmInfoHeader alarmInfoHeader;
    
    private DescInfoHeader descInfoHeader;
    
    private ReportInfoHeader reportInfoHeader;
    
    private RejectReasonInfoHeader rejectReasonHeader;
    
    private StarInfoHeader starInfoHeader;
    
    private RepairCommentHeader commentHeader;
    
    private View progressLayout;
    
    private TaskDescBean taskDesc;
    
    /**
     * The whole bean is serialized with toJson2 and passed as the data URI. onCreate reverses this
     * with fromJson2, so both sides must use the same JSON form.
     */
    public static void start(Context context, TaskDescBean bean) {
        Intent intent = new Intent(context, ReportActivity.class);
        intent.setData(Uri.parse(JsonUtil.toJson2(bean)));
        context.startActivity(intent);
    }
    
    /**
     * Runs once from onCreate, after every header has been looked up and taskDesc has been parsed.
     * It dereferences taskDesc directly.
     */
    private void bindHeaders() {
        machineInfoHeader.setData(taskDesc);
        personInfoHeader.setData(taskDesc.owner, taskDesc.dealer);
        alarmInfoHeader.setAlarmList(taskDesc.alarm);
        descInfoHeader.setData(taskDesc);
        reportInfoHeader.setData(taskDesc.report);
        rejectReasonHeader.setData(taskDesc.reason);
        starInfoHeader.setData(taskDesc.star);
        commentHeader.setData(taskDesc.comment);
    }
    
    @Override
    public void onClick(View v) {
        // Only the back button is handled, and it behaves like the system back key.
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.company_report_activity);
        // Parsed before any binding, because every header reads from this bean.
        taskDesc = JsonUtil.fromJson2(getIntent().getDataString(), TaskDescBean.class);
        findViewById(R.id.back).setOnClickListener(this);
        machineInfoHeader = (MachineInfoHeader) findViewById(R.id.machine_info_header);
        personInfoHeader = (PersonInfoHeader) findViewById(R.id.person_info_header);
        alarmInfoHeader = (AlarmInfoHeader) findViewById(R.id.alarm_info_header);
        descInfoHeader = (DescInfoHeader) findViewById(R.id.desc_info_header);
        reportInfoHeader = (ReportInfoHeader) findViewById(R.id.report_info_header);
        rejectReasonHeader = (RejectReasonInfoHeader) findViewById(R.id.reject_reason_header);
        starInfoHeader = (StarInfoHeader) findViewById(R.id.star_info_header);
        commentHeader = (RepairCommentHeader) findViewById(R.id.comment_header);
        progressLayout = findViewById(R.id.circle_progressBar_layout);
        // The data is already at hand, so the loading overlay is hidden right away.
        progressLayout.setVisibility(View.GONE);
        bindHeaders();
    }
}
