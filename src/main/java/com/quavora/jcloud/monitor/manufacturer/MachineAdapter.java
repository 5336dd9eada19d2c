/*
 * Shows each machine in the load-more list as one padded text row, and opens the machine's details
 * page by its id when the row is tapped.
 */
package com.quavora.jcloud.monitor.manufacturer;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavora.jcloud.base.recyclerview.LoadMoreAdapter;
import com.quavora.jcloud.common.bean.MachineBean;

/**
 * Search results: one row per machine with its name and box id. Tapping a row opens the device
 * details.
 */
public class MachineAdapter extends LoadMoreAdapter<MachineBean> {

    @Override
    protected RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
        TextView textView = new TextView(parent.getContext());
        textView.setPadding(24, 24, 24, 24);
        return new MachineHolder(textView);
    }

    @Override
    protected void bindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The row shows name and monMAC in full-width parentheses, so name "M1" with monMAC "A1"
        // gives "M1（A1）".
        MachineBean machine = getItem(position);
        ((TextView) holder.itemView).setText(machine.name + "（" + machine.monMAC + "）");
    }

    private class MachineHolder extends ClickableViewHolder {

        public MachineHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        protected void onItemClick(View v, int position) {
            // The position comes from ClickableViewHolder, and the item is looked up at click time
            // rather than stored at bind time.
            DeviceDescActivity.launch(v.getContext(), getItem(position).id);
        }
    }
}
