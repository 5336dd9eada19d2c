/*
 * Shows info resource categories as rows with a name and an icon, and passes the tapped category
 * to an OnCategoryClickListener. It can also mark one category as selected by name. The selection
 * is stored in each bean's isSelected flag and becomes the row's selected and pressed states when
 * the row is bound.
 */
package com.quavora.jcloud.inforesources;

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
import com.quavora.jcloud.common.bean.InfoResCategoryBean;

import java.util.List;

public class InfoResCategoryAdapter extends LoadMoreAdapter<InfoResCategoryBean> {

    private OnCategoryClickListener listener;

    public InfoResCategoryAdapter(OnCategoryClickListener listener) {
        this.listener = listener;
    }

    /**
     * Marks each bean whose name equals name as selected and clears the flag on every other bean,
     * then makes items the adapter's list. With null items or an empty name no flags change, but
     * items is still passed to setItems. Example: names A, B, A with name A select the first and
     * third beans.
     */
    public void selectByName(List<InfoResCategoryBean> items, String name) {
        if (items != null && !TextUtils.isEmpty(name)) {
            for (InfoResCategoryBean bean : items) {
                // Each bean's name must be non-null, since equals is called on it.
                if (bean.name.equals(name)) {
                    bean.isSelected = true;
                } else {
                    bean.isSelected = false;
                }
            }
        }

        setItems(items);
    }

    @Override
    protected RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
        return new CategoryViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.info_res_category_item_layout, parent, false));
    }

    @Override
    protected void bindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
        InfoResCategoryBean bean = getItem(position);
        CategoryViewHolder vh = (CategoryViewHolder)holder;
        vh.titleView.setText(bean.name);
        Glide.with(vh.iconView.getContext())
                .load(bean.icon)
                .placeholder(R.drawable.image_default)
                .centerCrop()
                .crossFade()
                .into(vh.iconView);
        // Both states are set either way so that a recycled row does not keep an earlier row's
        // selection.
        if (bean.isSelected) {
            vh.itemView.setSelected(true);
            vh.itemView.setPressed(true);
        } else {
            vh.itemView.setSelected(false);
            vh.itemView.setPressed(false);
        }
    }

    private class CategoryViewHolder extends ClickableViewHolder {

        TextView titleView;
        ImageView iconView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.item_title);
            iconView = (ImageView) itemView.findViewById(R.id.item_icon);
            itemView.setOnClickListener(this);
        }

        @Override
        protected void onItemClick(View v, int pos) {
            // Without a listener a tap does nothing.
            if (listener != null) {
                listener.onCategoryClick(getItem(pos));
            }
        }
    }

    public interface OnCategoryClickListener {
        void onCategoryClick(InfoResCategoryBean bean);
    }
}
