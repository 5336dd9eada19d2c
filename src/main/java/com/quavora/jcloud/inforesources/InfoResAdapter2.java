/*
 * Extends InfoResAdapter's list of info resources with header rows: a grid of categories whose
 * taps open a search for that category, and a Banner view. A header's view type equals its
 * position, so position 0 maps to CATEGORY_HEADER and position 1 maps to BANNER_HEADER.
 * getHeaderCount reports one header. The categories are held in this adapter and handed to the
 * header's nested adapter on every bind, and setCategories refreshes the whole list. The banner
 * field keeps the last Banner created, so its auto-scroll can be started and stopped from outside.
 */
package com.quavora.jcloud.inforesources;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.quavora.jcloud.R;
import com.quavora.jcloud.base.recyclerview.GridDividerDecoration;
import com.quavora.jcloud.common.bean.BannerBean;
import com.quavora.jcloud.common.bean.InfoResBean;
import com.quavora.jcloud.common.bean.InfoResCategoryBean;
import com.quavora.jcloud.home.Banner;

import java.util.ArrayList;
import java.util.List;

public class InfoResAdapter2 extends InfoResAdapter {

    /**
     * Header view types double as header positions, because getHeaderViewType returns the position
     * unchanged.
     */
    private final static int CATEGORY_HEADER = 0;
    private final static int BANNER_HEADER = 1;

    private List<BannerBean> banners;
    private List<InfoResCategoryBean> categories;
    /**
     * Set only when a banner header holder is created and null until then, which is why the
     * auto-scroll methods check it.
     */
    private Banner banner;

    public InfoResAdapter2() {
        banners = new ArrayList<>();
        categories = new ArrayList<>();
    }

    @Override
    protected RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than the two header constants.
        ClickableViewHolder vh = null;
        switch (viewType) {
            case CATEGORY_HEADER:
                vh = new CategoryHeaderViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.info_res_category_layout, parent, false));
                break;
            case BANNER_HEADER:
                banner = new Banner(parent.getContext());
                vh = new BannerViewHolder(banner);
                break;
        }
        return vh;
    }

    @Override
    protected void bindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on position rather than holder type, which works because getHeaderViewType
        // makes the two equal.
        if (position == BANNER_HEADER) {
            Banner banner = (Banner) holder.itemView;
            banner.setData(banners);
        } else if (position == CATEGORY_HEADER) {
            ((CategoryHeaderViewHolder)holder).bindCategories(categories);
        }
    }

    /**
     * A null list is ignored and the current categories stay. Otherwise the elements are copied
     * into this adapter's own list before a full refresh, so later additions to or removals from
     * items do not change it.
     */
    public void setCategories(List<InfoResCategoryBean> items) {
        if (items != null) {
            categories.clear();
            categories.addAll(items);
            notifyDataSetChanged();
        }
    }

    @Override
    protected int getHeaderCount() {
        return 1;
    }

    /**
     * Hands a non-null list to setItems and refreshes every row; null is ignored.
     */
    public void appendItems(List<InfoResBean> items) {
        if (items != null) {
            setItems(items);
            notifyDataSetChanged();
        }
    }

    @Override
    protected void bindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
        InfoResBean bean = getItem(position);
        InfoResViewHolder vh = (InfoResViewHolder) holder;
        vh.levelView.setText(bean.level);
        vh.titleView.setText(bean.title);
        vh.createAtView.setText(bean.createAt);
        // Reads owner and its address without null checks, so each bean must carry both.
        vh.addressView.setText(bean.owner.address.toString(false));
        // A bean with no pictures shows the default image. Otherwise only the first picture is
        // loaded, with the default image as a placeholder while it loads.
        if (bean.pic == null || bean.pic.isEmpty()) {
            vh.iconView.setImageResource(R.drawable.image_default);
        } else {
            Glide.with(vh.iconView.getContext())
                    .load(bean.pic.get(0))
                    .placeholder(R.drawable.image_default)
                    .centerCrop()
                    .crossFade()
                    .into(vh.iconView);
        }
        // Only the first content row shows the new tag. Both branches set visibility because a
        // recycled row would otherwise keep the previous row's state.
        if (position == 0) {
            vh.itemView.findViewById(R.id.new_tag).setVisibility(View.VISIBLE);
        } else {
            vh.itemView.findViewById(R.id.new_tag).setVisibility(View.GONE);
        }
    }

    /**
     * Starts the banner's auto-scroll if a banner has been created, and does nothing before that.
     */
    public void loadMoreIfNeeded() {
        if (banner != null)
            banner.startAutoScroll();
    }

    /**
     * Stops the banner's auto-scroll if a banner has been created.
     */
    public void notifyItemsChanged() {
        if (banner != null)
            banner.stopAutoScroll();
    }

    @Override
    protected int getHeaderViewType(int position) {
        return position;
    }

    private class BannerViewHolder extends ClickableViewHolder {

        public BannerViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class CategoryHeaderViewHolder extends ClickableViewHolder {

        private RecyclerView categoryLayout;
        private InfoResCategoryAdapter categoryAdapter;

        public CategoryHeaderViewHolder(final View itemView) {
            super(itemView);
            categoryLayout = (RecyclerView) itemView.findViewById(R.id.category_layout);
            categoryAdapter = new InfoResCategoryAdapter(new InfoResCategoryAdapter.OnCategoryClickListener() {
                @Override
                public void onCategoryClick(InfoResCategoryBean bean) {
                    // Opens the search screen with the tapped category's name. The cast requires
                    // the item view's context to be an Activity.
                    InfoResSearchActivity.start((Activity) itemView.getContext(), bean.name);
                }
            });
            categoryLayout.setAdapter(categoryAdapter);
            categoryLayout.addItemDecoration(new GridDividerDecoration(1, 0xFF96AAB4));
        }

        public void bindCategories(List<InfoResCategoryBean> items) {
            categoryAdapter.setItems(items);
        }
    }
}
