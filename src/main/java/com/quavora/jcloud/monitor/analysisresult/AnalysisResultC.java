/*
 * Shows one report as an end-time label plus a table with one row per list entry, where each row's
 * last cell opens a chart dialog for that entry's details. Callers pass the report through
 * setData, which switches visibility, stores the report and rebuilds the table. The constructors
 * call init first, which inflates the layout and caches the time and table views that setData and
 * fillTable use afterwards.
 */
package com.quavora.jcloud.monitor.analysisresult;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.quavora.jcloud.R;
import com.quavora.jcloud.common.bean.AnalysisResultBean;

public class AnalysisResultC extends FrameLayout {
    private TextView timeText;
    private TableLayout table;

    /**
     * Report from the last non-null setData call; null until one arrives, and fillTable reads its
     * list.
     */
    private AnalysisResultBean.C report;

    public AnalysisResultC(Context context) {
        this(context, null);
    }

    public AnalysisResultC(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnalysisResultC(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.analysis_result_c, this);
        timeText = (TextView) findViewById(R.id.time);
        table = (TableLayout) findViewById(R.id.processing_time_table);
    }

    private void fillTable() {
        // A report with a null list returns before clearing, so rows from an earlier report stay
        // shown.
        if (report == null || report.list == null) {
            return;
        }
        // Removes old rows and the old header so repeated setData calls do not stack tables; the
        // header is then re-inflated as the first child.
        table.removeAllViews();
        LayoutInflater.from(getContext()).inflate(R.layout.analysis_result_c_table_header, table);
        for (AnalysisResultBean.CListCore item : report.list) {
            // Inflated with attachToRoot false so the row gets the table's layout params but is
            // only added once its cells are filled.
            View row = LayoutInflater.from(getContext()).inflate(R.layout.analysis_result_c_table_row, table, false);
            ((TextView) row.findViewById(R.id.one)).setText(item.prog);
            ((TextView) row.findViewById(R.id.two)).setText(item.note);
            ((TextView) row.findViewById(R.id.three)).setText(item.quantity);
            ((TextView) row.findViewById(R.id.four)).setText(item.avgCutTime);
            TextView look = (TextView) row.findViewById(R.id.five);
            look.setText(R.string.monitor_look);
            // The entry is stored as the view's tag so the click handler reads it back from the
            // clicked view.
            look.setTag(item);
            look.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalysisResultBean.CListCore item = (AnalysisResultBean.CListCore) v.getTag();
                    // Entries without details open no dialog.
                    if (item == null || item.details == null) {
                        return;
                    }
                    new CutTimeDialog(v.getContext()).setDetails(item.details).show();
                }
            });
            table.addView(row);
        }
    }

    public void setData(AnalysisResultBean.C report) {
        if (report == null) {
            // A null report only hides the view; the previously stored report is kept.
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            this.report = report;
            timeText.setText(this.report.endTime);
            fillTable();
        }
    }
}
