/*
 * Header view for a repair task's machine: a picture, the task id, time, title and status label,
 * and four machine detail fields. The constructors inflate the layout and look up the views.
 * setData hides the header for a null task, or shows it and fills the views from the task and its
 * cnc object.
 */
package com.quavora.jcloud.repair;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quavora.jcloud.R;
import com.quavora.jcloud.base.BaseApplication;
import com.quavora.jcloud.common.RepairStatusLabels;
import com.quavora.jcloud.common.bean.TaskDescBean;

/**
 * 机床信息headerview
 */

public class MachineInfoHeader extends FrameLayout {
    /**
     * Public, so callers can reach the child views directly after construction.
     */
    public ImageView iconView;
    public TextView idView;
    public TextView timeView;
    public TextView titleView;
    public TextView statusView;

    public TextView brandView;
    public TextView typeView;
    public TextView modelView;
    public TextView systemTypeView;

    public MachineInfoHeader(Context context) {
        super(context);
        initViews();
    }

    public MachineInfoHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MachineInfoHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews(){
        inflate(getContext(), R.layout.repair_machine_info_header, this);
        iconView = (ImageView) findViewById(R.id.icon);
        idView = (TextView) findViewById(R.id.id);
        timeView = (TextView) findViewById(R.id.time);
        titleView = (TextView) findViewById(R.id.title);
        statusView = (TextView) findViewById(R.id.status);

        brandView = (TextView) findViewById(R.id.machine_brand_info);
        typeView = (TextView) findViewById(R.id.machine_type_info);
        modelView = (TextView) findViewById(R.id.machine_model_info);
        systemTypeView = (TextView) findViewById(R.id.system_type_info);

    }


    private void bindData(TaskDescBean taskDescBeen){

        // Glide is given the application context, so the load is not bound to an activity's
        // lifecycle. Without a picture URL, the default machine icon is set directly.
        if (taskDescBeen != null && taskDescBeen.cnc != null && !TextUtils.isEmpty(taskDescBeen.cnc.typePic)){
            Glide.with(BaseApplication.getInstance()).load(taskDescBeen.cnc.typePic).placeholder(R.drawable.machine_default_icon).centerCrop().into(iconView);
        }else{
            iconView.setImageResource(R.drawable.machine_default_icon);
        }

        idView.setText(taskDescBeen.id);
        timeView.setText(taskDescBeen.time);
        titleView.setText(taskDescBeen.title);
        // The status is looked up in RepairStatusLabels.LABELS; a status with no entry gives null,
        // which shows as empty text.
        statusView.setText(RepairStatusLabels.LABELS.get(taskDescBeen.status));

        // When cnc is null, the four machine fields are not touched and keep whatever text they
        // had.
        if (taskDescBeen.cnc != null){
            brandView.setText(taskDescBeen.cnc.brand);
            typeView.setText(taskDescBeen.cnc.cutType);
            modelView.setText(taskDescBeen.cnc.madeSN);
            systemTypeView.setText(taskDescBeen.cnc.version);
        }
    }

    public void setData(TaskDescBean taskDescBeen){
        if (taskDescBeen == null){
            setVisibility(GONE);
        }else{
            setVisibility(VISIBLE);
            bindData(taskDescBeen);
        }
    }
}
