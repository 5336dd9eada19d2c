/*
 * Shows encyclopedia entries as list rows and opens the detail screen for a tapped row.
 * LoadMoreAdapter supplies the item list and getItem. createContentViewHolder inflates a row, and
 * the holder looks up its four text views once. bindContentViewHolder then copies title, system,
 * kind and usage from the bean at that position into those cached views.
 */
package com.quavora.jcloud.encyclopedia;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavora.jcloud.R;
import com.quavora.jcloud.base.recyclerview.LoadMoreAdapter;
import com.quavora.jcloud.common.bean.EncyclopediaBean;

public class EncyclopediaAdapter extends LoadMoreAdapter<EncyclopediaBean> {

    @Override
    protected RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
        return new EncyclopediaViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.encyclopedia_list_item, parent, false)
        );
    }

    @Override
    protected void bindContentViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        EncyclopediaBean bean = getItem(position);
        EncyclopediaViewHolder vh = (EncyclopediaViewHolder) viewHolder;
        vh.titleView.setText(bean.title);
        vh.systemView.setText(bean.system);
        vh.kindView.setText(bean.kind);
        vh.useView.setText(bean.usage);
    }

    /**
     * Non-static inner class, so onItemClick can reach the adapter's getItem to find the bean
     * behind the tapped row.
     */
    private class EncyclopediaViewHolder extends ClickableViewHolder {

        TextView titleView;
        TextView systemView;
        TextView kindView;
        TextView useView;

        public EncyclopediaViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
            systemView = (TextView) itemView.findViewById(R.id.system);
            kindView = (TextView) itemView.findViewById(R.id.type);
            useView = (TextView) itemView.findViewById(R.id.use);
            // The holder is the row's own click listener, so a tap on any part of the row ends in
            // onItemClick with that row's position.
            itemView.setOnClickListener(this);
        }

        @Override
        protected void onItemClick(View view, int pos) {
            // Hands the bean at the tapped position to the detail activity, which carries it to
            // the new screen as JSON in the intent data.
            EncyclopediaDescActivity.open(getItem(pos), view.getContext());
        }
    }
}
