/*
 * Header listing the workers on a task under a work-time line, with one inflated row per worker
 * showing name and phone. setData hides it when the list is null or empty.
 */
package com.quavora.jcloud.repair;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavora.jcloud.R;
import com.quavora.jcloud.common.bean.ContactBean;

import java.util.List;

/**
 * 师傅列表
 */

public class WorkerInfoHeader extends FrameLayout {
    private TextView workTimeView;
    private LinearLayout recyclerLayout;

    public WorkerInfoHeader(Context context) {
        super(context);
        initViews();
    }

    public WorkerInfoHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public WorkerInfoHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews(){
        inflate(getContext(), R.layout.repair_worker_info_header, this);
        workTimeView = (TextView) findViewById(R.id.work_time);
        recyclerLayout = (LinearLayout) findViewById(R.id.recycler);
    }


    private void bindWorkers(List<ContactBean> workers, String workTime){
        workTimeView.setText(workTime);
        // Old rows are removed first, so repeated setData calls replace the list instead of
        // appending to it.
        recyclerLayout.removeAllViews();
        for (ContactBean worker : workers){
            // Inflated with the row container as parent but not attached, so the row gets the
            // container's layout params; addView below attaches it.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.repair_worker_info_header_item, recyclerLayout, false);
            TextView nameView = (TextView) view.findViewById(R.id.name);
            TextView phoneView = (TextView) view.findViewById(R.id.phone);
            nameView.setText(worker.name);
            phoneView.setText(worker.mobile);
            recyclerLayout.addView(view);
        }
    }


    public void setData(List<ContactBean> workers, String workTime){
        // An empty list hides the header but leaves earlier rows and the work time in place.
        if (workers == null || workers.isEmpty()){
            setVisibility(GONE);
        }else{
            setVisibility(VISIBLE);
            bindWorkers(workers, workTime);
        }
    }
}
