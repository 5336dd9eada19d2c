/*
 * Caches the views of one row of the diagnosis list. It holds lookups for both the group layout
 * and the alarm child layout, so one holder type serves both row kinds.
 */
package com.quavora.jcloud.repair.diagnose;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavora.jcloud.R;
import com.quavora.jcloud.base.expandable.holder.ExpandableViewHolder;

public class DiagnoseViewHolder extends ExpandableViewHolder {

    DiagnoseItemViews diagnoseViews;
    AlarmItemViews alarmViews;

    public DiagnoseViewHolder(Context context, View itemView, int viewType) {
        super(context, itemView, viewType);
        // Both sets are looked up on every row. Where a row's layout lacks an id, findViewById
        // returns null and that field stays null. DiagnoseAdapter's bind methods touch only the
        // set that fits the row.
        diagnoseViews = new DiagnoseItemViews(itemView);
        alarmViews = new AlarmItemViews(itemView);
    }

    public class AlarmItemViews {
        public TextView codeView;
        public TextView durationView;
        public TextView msgView;
        public TextView operationView;

        public AlarmItemViews(View view) {
            codeView = (TextView) view.findViewById(R.id.alarm_code);
            msgView = (TextView) view.findViewById(R.id.alarm_msg);
            durationView = (TextView) view.findViewById(R.id.alarm_duration);
            operationView = (TextView) view.findViewById(R.id.alarm_operation);
        }
    }

    public class DiagnoseItemViews {
        public ImageView picView;
        public View stateIcon;
        public TextView nameView;
        public TextView operationView;
        public ImageView operationIcon;

        public DiagnoseItemViews(View view) {
            picView = (ImageView) view.findViewById(R.id.diagnose_pic);
            stateIcon = view.findViewById(R.id.diagnose_state_icon);
            nameView = (TextView) view.findViewById(R.id.diagnose_name);
            operationView = (TextView) view.findViewById(R.id.diagnose_operation);
            operationIcon = (ImageView) view.findViewById(R.id.diagnose_operation_icon);
        }
    }

    /**
     * Supplies the child-row view id that the base ExpandableViewHolder asks for; getGroupViewId
     * supplies the group-row id the same way.
     */
    @Override
    public int getChildViewId() {
        return R.id.diagnose_child;
    }

    @Override
    public int getGroupViewId() {
        return R.id.diagnose_group;
    }
}
