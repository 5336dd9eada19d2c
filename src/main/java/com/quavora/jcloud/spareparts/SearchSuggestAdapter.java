/*
 * Shows search suggestion strings in a list and reports the text of a tapped suggestion to the
 * listener given at construction. Each holder registers itself as its row's click listener. Its
 * onItemClick runs the base click handling first and then calls onSuggestClick with the string at
 * that position.
 */
package com.quavora.jcloud.spareparts;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavora.jcloud.R;
import com.quavora.jcloud.base.recyclerview.LoadMoreAdapter;

public class SearchSuggestAdapter extends LoadMoreAdapter<String> {

    /**
     * May be null, in which case a tap only runs the base click handling.
     */
    private SuggestClickListener listener;

    public SearchSuggestAdapter(SuggestClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
        return new SuggestHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.spareparts_search_suggest_item, parent, false));
    }

    @Override
    protected void bindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((SuggestHolder) holder).nameView.setText(getItem(position));
    }

    interface SuggestClickListener {
        /**
         * Receives the exact suggestion string that was tapped.
         */
        void onSuggestClick(String keyword);
    }

    public class SuggestHolder extends ClickableViewHolder {

        TextView nameView;

        public SuggestHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.suggest_name);
            itemView.setOnClickListener(this);
        }

        @Override
        protected void onItemClick(View v, int position) {
            super.onItemClick(v, position);
            if (SearchSuggestAdapter.this.listener != null) {
                SearchSuggestAdapter.this.listener.onSuggestClick(SearchSuggestAdapter.this.getItem(position));
            }
        }

    }

}
