/*
 * Lists years as plain rows, reusing the month row layout, and keeps one selection that a tap
 * toggles. loadMoreIfNeeded hands the selected year to YearFragment.
 */
package com.quavora.jcloud.monitor.date;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavora.jcloud.R;
import com.quavora.jcloud.base.recyclerview.LoadMoreAdapter;

public class YearAdapter extends LoadMoreAdapter<Integer> {

    /**
     * Adapter position of the selected year, or -1 for none.
     */
    private int selectedPosition = -1;

    @Override
    protected RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
        return new YearItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.date_month_item, parent, false));
    }

    @Override
    protected void bindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
        int year = getItem(position);

        Resources resources = holder.itemView.getResources();

        YearItemHolder itemHolder = (YearItemHolder) holder;
        itemHolder.dateText.setText(resources.getString(R.string.monitor_year_format, year));
        // The marker is shown on the selected row only; every row is rebound after a click.
        itemHolder.selectedView.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns -1 when nothing is selected; a real year is positive, so -1 cannot be mistaken for
     * one.
     */
    public int loadMoreIfNeeded() {
        if (-1 == selectedPosition)
            return -1;

        return getItem(selectedPosition);
    }

    private class YearItemHolder extends ClickableViewHolder {

        TextView dateText;
        View selectedView;

        public YearItemHolder(View itemView) {
            super(itemView);

            dateText = (TextView) itemView.findViewById(R.id.date);
            selectedView = itemView.findViewById(R.id.selected);
            itemView.setOnClickListener(this);
        }

        @Override
        protected void onItemClick(View v, int position) {
            // A second tap on the selected row clears the selection, and a tap on another row
            // moves it there.
            selectedPosition = selectedPosition == position ? -1 : position;
            YearAdapter.this.notifyDataSetChanged();
        }
    }
}
