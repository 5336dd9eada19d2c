/*
 * Binds spare-parts search results into list rows showing the first picture, title, date, brand
 * and serial, description, price and owner address. Tapping a row opens SparePartsDetailsActivity
 * for that item's id. Each branch sets both sides of every toggled view (image, colour, and text
 * or an empty string), because a recycled holder keeps whatever the previous item left in it.
 */
package com.quavora.jcloud.spareparts;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quavora.jcloud.R;
import com.quavora.jcloud.base.recyclerview.LoadMoreAdapter;
import com.quavora.jcloud.common.bean.SparePartsBean;

public class SparePartsSearchAdapter extends LoadMoreAdapter<SparePartsBean> {

    @Override
    protected RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
        return new SearchResultHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.spareparts_search_result_item, parent, false));
    }

    @Override
    protected void bindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
        SearchResultHolder viewHolder = (SearchResultHolder) holder;
        SparePartsBean item = getItem(position);
        // A null or empty picture list shows the static default image; otherwise only the first
        // picture is loaded.
        if (item.pic == null || item.pic.isEmpty()) {
            viewHolder.iconView.setImageResource(R.drawable.image_default);
        } else {
            Glide.with(viewHolder.iconView.getContext())
                    .load(item.pic.get(0))
                    .placeholder(R.drawable.machine_default_icon)
                    .centerCrop()
                    .crossFade()
                    .into(viewHolder.iconView);
        }

        viewHolder.titleView.setText(item.title);
        viewHolder.dateView.setText(item.createAt);
        // Joined as brand, a hyphen, then serial; for example, brand X and serial 12 give "X-12".
        viewHolder.brandSnView.setText(item.brand + "-" + item.sn);
        // detail must be non-null, because trim() is called on it directly.
        viewHolder.descriptionView.setText(item.detail.trim());

        // No price, or a price equal to the localized no-price text, shows an empty grey label
        // with the normal price icon. Any other value is formatted with outside_money_format and
        // shown in orange with the selected icon.
        if (TextUtils.isEmpty(item.money) || TextUtils.equals(item.money,
                viewHolder.itemView.getContext().getString(R.string.outside_no_money))) {
            viewHolder.moneyView.setText("");
            viewHolder.priceIcon.setImageResource(R.drawable.price_normal_icon);
            viewHolder.moneyView.setTextColor(Color.parseColor("#888888"));
        } else {
            viewHolder.moneyView.setText(
                    viewHolder.itemView.getContext().getString(R.string.outside_money_format, item.money));
            viewHolder.priceIcon.setImageResource(R.drawable.price_selected_icon);
            viewHolder.moneyView.setTextColor(Color.parseColor("#e69800"));
        }

        // The address needs both an owner and an address; if either is missing the label is
        // cleared, so a recycled row shows no stale address.
        if (item.owner != null && item.owner.address != null) {
            viewHolder.addressView.setText(item.owner.address.toString(false));
        } else {
            viewHolder.addressView.setText("");
        }
    }

    public class SearchResultHolder extends ClickableViewHolder {

        ImageView iconView;
        ImageView priceIcon;
        TextView titleView;
        TextView dateView;
        TextView brandSnView;
        TextView descriptionView;
        TextView moneyView;
        TextView addressView;

        public SearchResultHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.icon);
            priceIcon = (ImageView) itemView.findViewById(R.id.price_icon);
            titleView = (TextView) itemView.findViewById(R.id.title);
            dateView = (TextView) itemView.findViewById(R.id.today_below);
            brandSnView = (TextView) itemView.findViewById(R.id.brand_and_sn);
            descriptionView = (TextView) itemView.findViewById(R.id.description);
            moneyView = (TextView) itemView.findViewById(R.id.money);
            addressView = (TextView) itemView.findViewById(R.id.address);
            itemView.setOnClickListener(this);
        }

        @Override
        protected void onItemClick(View v, int position) {
            super.onItemClick(v, position);

            // The row's context is cast to Activity, so the list must be hosted with an Activity
            // context.
            SparePartsDetailsActivity.start((Activity) v.getContext(), SparePartsSearchAdapter.this.getItem(position).id);
        }
    }

}
