/*
 * Lists alarms as rows of code and message, one inflated item per AlarmBean, and hides itself when
 * there are none.
 */
package com.quavora.jcloud.repair;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quavora.jcloud.R;
import com.quavora.jcloud.common.bean.AlarmBean;

import java.util.List;

public class AlarmInfoHeader extends FrameLayout {
    private ViewGroup container;

    public AlarmInfoHeader(Context context) {
        super(context);
        initViews();
    }

    public AlarmInfoHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public AlarmInfoHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.repair_alarm_info_header, this);
        container = (ViewGroup) findViewById(R.id.alarm_container);
    }

    private void addAlarmItem(String id, String desc, boolean isLast) {
        // Inflated with the container as parent for its layout params, but attached only by the
        // addView below.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.repair_alarm_info_header_item, container, false);
        TextView idView = (TextView) view.findViewById(R.id.id);
        TextView descView = (TextView) view.findViewById(R.id.desc);
        // The divider separates rows, so only the last row goes without one.
        view.findViewById(R.id.divider).setVisibility(isLast ? GONE : VISIBLE);
        idView.setText(id);
        descView.setText(desc);
        container.addView(view);
    }

    /**
     * Each call rebuilds every row. Null or empty hides the header but leaves the old rows in
     * place, unseen. For three alarms, index becomes 1, 2, 3, so only the third gets isLast true.
     */
    public void setAlarmList(List<AlarmBean> alarmList) {
        if (alarmList == null || alarmList.isEmpty()) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            container.removeAllViews();
            int size = alarmList.size();
            int index = 0;
            for (AlarmBean alarm : alarmList) {
                String id = alarm.code;
                String desc = alarm.msg;
                ++index;
                addAlarmItem(id, desc, index == size);
            }
        }
    }
}
