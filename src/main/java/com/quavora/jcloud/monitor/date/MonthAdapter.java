/*
 * Backs the month list. MonthItem.viewType decides whether a row is a year header or a month, and
 * tapping a month row makes it the single selection. selectedPosition holds the adapter position
 * of that row, or -1 for none. Binding uses it to show the selected marker, and loadMoreIfNeeded
 * returns the item at it for MonthFragment to confirm.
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

public class MonthAdapter extends LoadMoreAdapter<MonthItem> {

    /**
     * View type of year header rows; any other value, such as the 0 that MonthFragment uses for
     * months, is bound as a month row.
     */
    public static final int TYPE_YEAR = 1;

    /**
     * -1 means no month is selected.
     */
    private int selectedPosition = -1;

    @Override
    protected RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
        ClickableViewHolder holder;

        switch (viewType) {
            case TYPE_YEAR:
                holder = new YearHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.date_month_menu_item, parent, false));
                break;

            default:
                holder = new MonthHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.date_month_item, parent, false));
                break;
        }

        return holder;
    }

    @Override
    protected void bindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
        MonthItem monthItem = getItem(position);
        int viewType = getContentViewType(position);

        Resources resources = holder.itemView.getResources();

        switch (viewType) {
            case TYPE_YEAR:
                YearHolder yearHolder = (YearHolder) holder;
                yearHolder.yearText.setText(resources.getString(R.string.monitor_year_format, monthItem.year));
                // The top divider is hidden only on the very first row, so the list does not open
                // with a line.
                yearHolder.firstDivider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
                break;

            default:
                MonthHolder monthHolder = (MonthHolder) holder;
                monthHolder.dateText.setText(resources.getString(R.string.monitor_month_format, monthItem.month));
                // Every bind compares its position against selectedPosition, which is why a click
                // rebinds the whole list.
                monthHolder.selectedView.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
                // No divider under the last month of a year when the next row is a year header
                monthHolder.divider.setVisibility(position == getItemCount() - 1 || 1 != getContentViewType(position + 1) ? View.VISIBLE : View.GONE);
                break;
        }
    }

    @Override
    protected int getContentViewType(int position) {
        return getItem(position).viewType;
    }

    /**
     * Returns the selected month item, or null when nothing is selected; MonthFragment turns null
     * into a toast.
     */
    public MonthItem loadMoreIfNeeded() {
        if (-1 == selectedPosition)
            return null;

        return getItem(selectedPosition);
    }

    private class YearHolder extends ClickableViewHolder {

        TextView yearText;
        View firstDivider;

        public YearHolder(View itemView) {
            super(itemView);

            yearText = (TextView) itemView.findViewById(R.id.year);
            firstDivider = itemView.findViewById(R.id.first_divider);
        }
    }

    private class MonthHolder extends ClickableViewHolder {

        TextView dateText;
        View selectedView;
        View divider;

        public MonthHolder(View itemView) {
            super(itemView);

            dateText = (TextView) itemView.findViewById(R.id.date);
            selectedView = itemView.findViewById(R.id.selected);
            divider = itemView.findViewById(R.id.divider);
            // Only MonthHolder registers itself as click listener; YearHolder's constructor does
            // not.
            itemView.setOnClickListener(this);
        }

        @Override
        protected void onItemClick(View v, int position) {
            // Tapping the selected row clears the selection, and tapping another row moves it
            // there. notifyDataSetChanged then redraws both the old and the new marker.
            selectedPosition = selectedPosition == position ? -1 : position;
            MonthAdapter.this.notifyDataSetChanged();
        }
    }
}
