/*
 * Shows one report's end time and a five-column table with one row per list entry, each cell
 * filled straight from a text field of the entry, with no clickable cells. setData hides the view
 * for a null report; otherwise it stores the report, sets the time and rebuilds the table, using
 * the views that init caches during construction.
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

public class AnalysisResultD extends FrameLayout {
    private TextView timeText;
    private TableLayout table;

    /**
     * Report from the last non-null setData call; null until then.
     */
    private AnalysisResultBean.D report;

    public AnalysisResultD(Context context) {
        this(context, null);
    }

    public AnalysisResultD(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnalysisResultD(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.analysis_result_d, this);
        timeText = (TextView) findViewById(R.id.time);
        table = (TableLayout) findViewById(R.id.effective_processing_table);
    }

    private void fillTable() {
        // A null list returns before clearing, so earlier rows remain on screen.
        if (report == null || report.list == null) {
            return;
        }
        // Clearing every child, header included, before re-inflating the header keeps a second
        // setData from duplicating rows.
        table.removeAllViews();
        LayoutInflater.from(getContext()).inflate(R.layout.analysis_result_d_table_header, table);
        for (AnalysisResultBean.DListCore item : report.list) {
            // Inflated detached so the five cells are set before addView appends the row after the
            // header and any earlier rows.
            View row = LayoutInflater.from(getContext()).inflate(R.layout.analysis_result_c_table_row, table, false);
            ((TextView) row.findViewById(R.id.one)).setText(item.prog);
            ((TextView) row.findViewById(R.id.two)).setText(item.note);
            ((TextView) row.findViewById(R.id.three)).setText(item.cutTime);
            ((TextView) row.findViewById(R.id.four)).setText(item.count);
            ((TextView) row.findViewById(R.id.five)).setText(item.valid);
            table.addView(row);
        }
    }

    public void setData(AnalysisResultBean.D report) {
        if (report == null) {
            // A null report hides the view and leaves the stored report unchanged.
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            this.report = report;
            timeText.setText(this.report.endTime);
            fillTable();
        }
    }
}
