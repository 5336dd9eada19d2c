/*
 * Shows search suggestion strings as a tappable list and passes the tapped string to an
 * OnSuggestClickListener. Each row binds only its text.
 */
package com.quavora.jcloud.inforesources;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavora.jcloud.R;
import com.quavora.jcloud.base.recyclerview.LoadMoreAdapter;

public class SearchSuggestAdapter extends LoadMoreAdapter<String> {

    private OnSuggestClickListener listener;

    public SearchSuggestAdapter(OnSuggestClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
        return new SuggestViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.spareparts_search_suggest_item, parent, false));
    }

    @Override
    protected void bindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
        SuggestViewHolder vh = (SuggestViewHolder) holder;
        vh.nameView.setText(getItem(position));
    }

    public class SuggestViewHolder extends ClickableViewHolder {

        TextView nameView;

        public SuggestViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.suggest_name);
            itemView.setOnClickListener(this);
        }

        @Override
        protected void onItemClick(View v, int pos) {
            // Runs the base click handling first, then notifies the listener with the suggestion
            // at the tapped position.
            super.onItemClick(v, pos);
            if (listener != null) {
                listener.onSuggestClick(getItem(pos));
            }
        }
    }

    /**
     * Package-private, so only classes in this package can implement it.
     */
    interface OnSuggestClickListener {
        void onSuggestClick(String suggest);
    }
}
