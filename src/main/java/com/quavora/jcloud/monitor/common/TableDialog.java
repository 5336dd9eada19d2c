/*
 * Full-screen dialog that shows a table filled by a caller-supplied TableBuilder. showTable
 * empties the table, lets the builder add its header and then its rows into the same TableLayout,
 * and only then shows the dialog. A click on the container or on the table dismisses it.
 */
package com.quavora.jcloud.monitor.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TableLayout;

import com.quavora.jcloud.R;

public class TableDialog extends Dialog implements View.OnClickListener {
    private TableLayout tableLayout;

    public TableDialog(Context context) {
        super(context, R.style.public_fullscreen_dialog);
        setContentView(R.layout.table_all_dialog);
        findViewById(R.id.container).setOnClickListener(this);
        tableLayout = (TableLayout) findViewById(R.id.table_layout);
        tableLayout.setOnClickListener(this);
    }

    public static interface TableBuilder {
        void addHeader(TableLayout layout);

        void addRows(TableLayout layout);
    }

    public void showTable(TableBuilder builder) {
        tableLayout.removeAllViews();
        builder.addHeader(tableLayout);
        builder.addRows(tableLayout);
        super.show();
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
