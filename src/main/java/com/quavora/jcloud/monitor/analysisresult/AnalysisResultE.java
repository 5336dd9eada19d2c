/*
 * Shows one report's end time and a table with one row per list entry, where the third column
 * holds both a start and an end time. setData hides the view for a null report; otherwise it
 * stores the report, sets the time text and rebuilds the table. It relies on the time and table
 * views that init caches when the view is constructed.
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

public class AnalysisResultE extends FrameLayout {
    private TextView timeText;
    private TableLayout table;

    /**
     * Report from the last non-null setData call; null until then.
     */
    private AnalysisResultBean.E report;

    public AnalysisResultE(Context context) {
        this(context, null);
    }

    public AnalysisResultE(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnalysisResultE(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.analysis_result_e, this);
        timeText = (TextView) findViewById(R.id.time);
        table = (TableLayout) findViewById(R.id.desc_working_table);
    }

    private void fillTable() {
        // A null list returns before clearing, so rows from an earlier report remain.
        if (report == null || report.list == null) {
            return;
        }
        // Clears all rows and the old header before re-inflating the header, so repeated calls
        // show only the latest report.
        table.removeAllViews();
        LayoutInflater.from(getContext()).inflate(R.layout.analysis_result_e_table_header, table);
        for (AnalysisResultBean.EListCore item : report.list) {
            // Inflated with attachToRoot false so the row's cells, including the split start and
            // end times, are filled before it is appended.
            View row = LayoutInflater.from(getContext()).inflate(R.layout.analysis_result_e_table_row, table, false);
            ((TextView) row.findViewById(R.id.one)).setText(item.prog);
            ((TextView) row.findViewById(R.id.two)).setText(item.note);
            ((TextView) row.findViewById(R.id.three_start)).setText(item.startTime);
            ((TextView) row.findViewById(R.id.three_end)).setText(item.endTime);
            ((TextView) row.findViewById(R.id.four)).setText(item.cutTime);
            ((TextView) row.findViewById(R.id.five)).setText(item.valid);
            table.addView(row);
        }
    }

    public void setData(AnalysisResultBean.E report) {
        if (report == null) {
            // A null report only hides the view; the stored report is kept.
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            this.report = report;
            timeText.setText(this.report.endTime);
            fillTable();
        }
    }
}
