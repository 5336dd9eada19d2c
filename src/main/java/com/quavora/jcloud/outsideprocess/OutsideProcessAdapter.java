/*
 * Feeds OutsideProcessBean items from LoadMoreAdapter into OutsideProcessItemView cards. Each
 * holder gets its own card, which is rebound with the item at its position. The compact flag given
 * at construction is passed to every card as its editable flag.
 */
package com.quavora.jcloud.outsideprocess;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.quavora.jcloud.base.recyclerview.LoadMoreAdapter;
import com.quavora.jcloud.common.bean.OutsideProcessBean;

public class OutsideProcessAdapter extends LoadMoreAdapter<OutsideProcessBean> {
    private boolean compact;

    public OutsideProcessAdapter(boolean compact) {
        super();
        this.compact = compact;
    }

    @Override
    protected RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
        return new OutsideProcessViewHolder(new OutsideProcessItemView(parent.getContext()));
    }

    @Override
    protected void bindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((OutsideProcessViewHolder) holder).card.setData(getItem(position), compact);
    }

    /**
     * Casts the item view once when the holder is made, so binding just calls setData on the
     * stored card.
     */
    private class OutsideProcessViewHolder extends ClickableViewHolder {
        OutsideProcessItemView card;

        public OutsideProcessViewHolder(View itemView) {
            super(itemView);
            card = (OutsideProcessItemView) itemView;
        }
    }
}
