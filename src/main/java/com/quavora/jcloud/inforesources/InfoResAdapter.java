/*
 * Binds info-resource items to the rows of a load-more list and opens the detail screen for a
 * tapped row. Each row shows the level, title, creation time, the owner's address and the first
 * picture. The row's holder turns its adapter position back into an item index before starting
 * InfoResDetailsActivity with that item's id.
 */
package com.quavora.jcloud.inforesources;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quavora.jcloud.R;
import com.quavora.jcloud.base.recyclerview.LoadMoreAdapter;
import com.quavora.jcloud.common.bean.InfoResBean;

public class InfoResAdapter extends LoadMoreAdapter<InfoResBean> {

    @Override
    protected RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
        return new InfoResViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.info_res_item, parent, false));
    }

    @Override
    protected void bindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
        InfoResBean item = getItem(position);
        InfoResViewHolder vh = (InfoResViewHolder) holder;
        vh.levelView.setText(item.level);
        vh.titleView.setText(item.title);
        vh.createAtView.setText(item.createAt);
        // item.owner and its address must both be non-null, or binding this row throws.
        vh.addressView.setText(item.owner.address.toString(false));
        // Only the first picture is loaded. A null or empty list sets the default image directly,
        // so a recycled row never keeps another item's picture.
        if (item.pic != null && !item.pic.isEmpty()) {
            Glide.with(vh.iconView.getContext())
                    .load(item.pic.get(0)).placeholder(R.drawable.image_default).centerCrop().crossFade().into(vh.iconView);
        } else {
            vh.iconView.setImageResource(R.drawable.image_default);
        }
        vh.topMarginView.setVisibility(View.GONE);
    }

    protected class InfoResViewHolder extends ClickableViewHolder {

        View topMarginView;
        TextView levelView;
        TextView createAtView;
        TextView titleView;
        TextView addressView;
        ImageView iconView;

        public InfoResViewHolder(View itemView) {
            super(itemView);
            topMarginView = itemView.findViewById(R.id.top_margin);
            levelView = (TextView) itemView.findViewById(R.id.title);
            createAtView = (TextView) itemView.findViewById(R.id.today_below);
            titleView = (TextView) itemView.findViewById(R.id.description);
            addressView = (TextView) itemView.findViewById(R.id.address);
            iconView = (ImageView) itemView.findViewById(R.id.icon);
            itemView.setOnClickListener(this);
        }

        @Override
        protected void onItemClick(View view, int position) {
            // The click position counts header rows, so they are subtracted before the item is
            // read; with one header, a tap at position 3 reads item 2.
            InfoResBean item = getItem(position - getHeaderCount());
            // The row must have been inflated with an Activity context, because
            // InfoResDetailsActivity.start takes an Activity.
            Activity activity = (Activity) view.getContext();
            InfoResDetailsActivity.start(activity, item.id);
        }
    }
}
