/*
 * A card that shows a production summary for a time range. It has a header with the start and end
 * time, one state strip per entry in states, and a table with one row per list entry, where the
 * run, free, fault, off and boot values sit beside their percentages. setData is the entry point:
 * it hides the card for null data and otherwise rebuilds both sections from scratch.
 */
package com.quavora.jcloud.monitor.analysisresult;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.quavora.jcloud.R;
import com.quavora.jcloud.common.bean.AnalysisResultBean;
import com.quavora.jcloud.monitor.MonitorManager;
import com.quavora.jcloud.monitor.common.StateView;

/**
 * 生产小结
 */
public class AnalysisResultA extends FrameLayout {

    private TextView timeView;
    private ViewGroup stateContainer;
    private TableLayout deviceTable;
    /**
     * Holds the last non-null value passed to setData; both bind methods read it instead of taking
     * a parameter.
     */
    private AnalysisResultBean.A data;

    public AnalysisResultA(Context context) {
        this(context, null);
    }

    public AnalysisResultA(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnalysisResultA(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every constructor chain ends here, so the view fields are set before setData can be
        // called.
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.analysis_result_a, this);
        timeView = (TextView) findViewById(R.id.time);
        stateContainer = (ViewGroup) findViewById(R.id.state_container);
        deviceTable = (TableLayout) findViewById(R.id.device_state_table);
    }

    private void bindStates() {
        if (data == null || data.states == null) {
            return;
        }
        // Old strips are removed so that repeated setData calls replace them rather than append. A
        // null states list returns above and leaves the previous strips in place.
        stateContainer.removeAllViews();
        for (AnalysisResultBean.AState state : data.states) {
            View stateItem = LayoutInflater.from(getContext()).inflate(R.layout.analysis_result_state_item, stateContainer, false);
            TextView stateName = (TextView) stateItem.findViewById(R.id.state_title);
            stateName.setText(state.name);
            StateView stateView = (StateView) stateItem.findViewById(R.id.state_view);
            stateView.setStateList(state.data);
            stateContainer.addView(stateItem);
        }
    }

    private void bindTable() {
        if (data == null || data.list == null) {
            return;
        }
        deviceTable.removeAllViews();
        // The header is inflated straight into the table because removeAllViews also removed it.
        // Rows are inflated with attachToRoot false and added only after they are filled.
        LayoutInflater.from(getContext()).inflate(R.layout.analysis_result_a_table_header, deviceTable);
        for (AnalysisResultBean.AListCore state : data.list) {
            // Counts are shown as the strings given. Each rate is a fraction turned into a
            // one-decimal percent by formatPercent, so 0.256 shows as "25.6%".
            View tableRow = LayoutInflater.from(getContext()).inflate(R.layout.analysis_result_a_table_row, deviceTable, false);
            ((TextView) tableRow.findViewById(R.id.name)).setText(state.name);
            ((TextView) tableRow.findViewById(R.id.run)).setText(state.run);
            ((TextView) tableRow.findViewById(R.id.run_rate)).setText(MonitorManager.formatPercent(state.runRate));
            ((TextView) tableRow.findViewById(R.id.free)).setText(state.free);
            ((TextView) tableRow.findViewById(R.id.free_rate)).setText(MonitorManager.formatPercent(state.freeRate));
            ((TextView) tableRow.findViewById(R.id.fault)).setText(state.fault);
            ((TextView) tableRow.findViewById(R.id.fault_rate)).setText(MonitorManager.formatPercent(state.faultRate));
            ((TextView) tableRow.findViewById(R.id.off)).setText(state.off);
            ((TextView) tableRow.findViewById(R.id.off_rate)).setText(MonitorManager.formatPercent(state.offRate));
            ((TextView) tableRow.findViewById(R.id.boot)).setText(state.bootTime);
            ((TextView) tableRow.findViewById(R.id.boot_rate)).setText(MonitorManager.formatPercent(state.bootRate));
            deviceTable.addView(tableRow);
        }
    }

    public void setData(AnalysisResultBean.A data) {
        if (data == null) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            this.data = data;
            // The raw start and end strings are joined by a dash.
            timeView.setText(data.startTime + " - " + data.endTime);
            bindStates();
            bindTable();
        }
    }
}
