/*
 * Shows a list of label strings, one name per row. The row holder attaches no click listener of
 * its own.
 */
package com.quavora.jcloud.labels;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavora.jcloud.R;
import com.quavora.jcloud.base.recyclerview.LoadMoreAdapter;

public class OutsideProcessLabelAdapter extends LoadMoreAdapter<String> {

    @Override
    protected RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
        // Inflates each row with attachToRoot set to false, leaving it to the RecyclerView to add
        // the row to the parent.
        return new OutsideProcessLabelViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.outside_process_label_item, parent, false));
    }

    @Override
    protected void bindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
        OutsideProcessLabelViewHolder vh = (OutsideProcessLabelViewHolder) holder;
        String name = getItem(position);
        vh.nameView.setText(name);
    }

    private class OutsideProcessLabelViewHolder extends ClickableViewHolder {
        TextView nameView;

        public OutsideProcessLabelViewHolder(View itemView) {
            super(itemView);
            // Only the name view is looked up; this holder sets no click listener on the row.
            nameView = (TextView) itemView.findViewById(R.id.name);
        }
    }
}
