/*
 * Header showing a repair report: warranty, method, finish, free and fee, phenomenon, reason,
 * detail, change, parts and pictures. setData hides the header for a null report or fills every
 * field. It also hides the parts row and the image container when they have no content.
 */
package com.quavora.jcloud.repair;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quavora.jcloud.R;
import com.quavora.jcloud.common.bean.TaskDescBean;

/**
 * 报告信息
 */

public class ReportInfoHeader extends FrameLayout {
    private TextView warrantyView;
    private TextView methodView;
    private TextView finishView;
    private TextView freeView;
    private TextView phenomenonView;
    private TextView reasonView;
    private TextView detailView;
    private TextView changeView;
    private View changeDescLayout;
    private TextView changeDescView;
    private ImageContainer imageContainer;

    public ReportInfoHeader(Context context) {
        super(context);
        initViews();
    }

    public ReportInfoHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ReportInfoHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }


    private void initViews(){
        inflate(getContext(), R.layout.repair_report_info_header, this);
        warrantyView = (TextView) findViewById(R.id.warranty);
        methodView = (TextView) findViewById(R.id.method);
        finishView = (TextView) findViewById(R.id.finish);
        freeView = (TextView) findViewById(R.id.free);
        phenomenonView = (TextView) findViewById(R.id.phenomenon);
        reasonView = (TextView) findViewById(R.id.reason);
        detailView = (TextView) findViewById(R.id.detail);
        changeView = (TextView) findViewById(R.id.change);
        changeDescLayout = findViewById(R.id.change_desc_layout);
        changeDescView = (TextView) findViewById(R.id.change_desc);
        imageContainer = (ImageContainer) findViewById(R.id.image_container);
    }



    public void setData(TaskDescBean.Report report){
        // A null report hides the header without clearing any field.
        if (report == null){
            setVisibility(GONE);
        }else{
            setVisibility(VISIBLE);
            warrantyView.setText(report.warranty);
            methodView.setText(report.method);
            finishView.setText(report.finish);
            // The charge line is free, a space, then the fee text. For example, fee 0 gives just
            // free with a trailing space, while a nonzero fee appends report_fee_format filled
            // with that fee.
            freeView.setText(report.free + " " + (report.fee == 0 ? "" : getContext().getString(R.string.report_fee_format, report.fee)));
            phenomenonView.setText(report.phenomenon);
            reasonView.setText(report.reason);
            detailView.setText(report.detail);
            changeView.setText(report.change);
            changeDescView.setText(report.parts);
            // The parts text is still set, but its row is hidden when the text is null or empty.
            changeDescLayout.setVisibility(TextUtils.isEmpty(report.parts) ? GONE : VISIBLE);
            // Pictures reach the ImageContainer only when the list is non-empty. Otherwise the
            // container is hidden and is not given new data.
            if (report.pic == null || report.pic.isEmpty()){
                imageContainer.setVisibility(GONE);
            }else {
                imageContainer.setVisibility(VISIBLE);
                imageContainer.setData(report.pic);
            }
        }
    }
}
