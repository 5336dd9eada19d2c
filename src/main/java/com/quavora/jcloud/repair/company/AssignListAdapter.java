/*
 * Shows one row per AssignBean in a recycler list, with its name, mobile number, jobs and an icon
 * picked by the admin flag. A toggle on each row mirrors the row's selection state, which
 * SelectableAdapter keeps. Each row holder listens for clicks on the phone text, the toggle and
 * the row itself, and dispatches them by view id. A phone tap dials the row's mobile number, a
 * toggle tap flips the row's selection, and any other tap goes to the optional item listener.
 */
package com.quavora.jcloud.repair.company;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavora.jcloud.R;
import com.quavora.jcloud.base.recyclerview.LoadMoreAdapter;
import com.quavora.jcloud.base.recyclerview.SelectableAdapter;
import com.quavora.jcloud.common.bean.AssignBean;
import com.quavora.jcloud.common.util.CommonUtils;
import com.quavora.jcloud.common.view.ToggleButton;

public class AssignListAdapter extends SelectableAdapter<AssignBean> {
    /**
     * Optional; while it is null, taps on the row body are ignored and only the phone and toggle
     * clicks do anything.
     */
    private LoadMoreAdapter.OnItemClickListener itemClickListener;
    
    public void setItemClickListener(LoadMoreAdapter.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
    
    @Override
    protected RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
        return new AssignViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.company_assign_item,
            parent, false));
    }
    
    @Override
    protected void bindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
        AssignBean bean = getItem(position);
        AssignViewHolder viewHolder = (AssignViewHolder) holder;
        // Admins get the manager icon and everyone else the normal person icon.
        viewHolder.iconView.setImageResource(bean.isAdmin ? R.drawable.person_manager_icon
            : R.drawable.person_normal_icon);
        viewHolder.nameView.setText(bean.nameString);
        viewHolder.phoneView.setText(bean.mobile);
        viewHolder.numberView.setText(bean.jobs);
        // The checked state is read from the adapter's selection on every bind, so a recycled
        // holder never keeps the toggle state of the row it showed before.
        viewHolder.toggleButton.setChecked(isSelected(position));
    }
    
    /**
     * The phone text, the toggle and the whole row all use this holder as their click listener,
     * and onItemClick tells them apart by view id.
     */
    private class AssignViewHolder extends LoadMoreAdapter<AssignBean>.ClickableViewHolder {
        private ImageView iconView;
        
        private TextView nameView;
        
        private TextView phoneView;
        
        private TextView numberView;
        
        private ToggleButton toggleButton;
        
        public AssignViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.icon);
            nameView = (TextView) itemView.findViewById(R.id.name);
            phoneView = (TextView) itemView.findViewById(R.id.phone);
            phoneView.setOnClickListener(this);
            numberView = (TextView) itemView.findViewById(R.id.number);
            toggleButton = (ToggleButton) itemView.findViewById(R.id.toggle);
            toggleButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }
        
        @Override
        protected void onItemClick(View v, int position) {
            switch (v.getId()) {
                case R.id.phone:
                    // Dials the mobile number of the bean at the clicked position, not the text
                    // currently shown in the view.
                    CommonUtils.dial(v.getContext(), ((AssignBean) AssignListAdapter.this.getItem(position)).mobile);
                    break;
                case R.id.toggle:
                    AssignListAdapter.this.toggleSelection(position);
                    break;
                // Reached by a tap on the row itself, or on any other view that forwards its
                // clicks to this holder.
                default:
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, position);
                    }
                    break;
            }
        }
    }
}
