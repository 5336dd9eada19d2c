/*
 * Builds one ViewPager page per parts level. Each page lists that level's children, grouped by
 * their field value into titled sections, and each section is a grid of name-and-icon tiles.
 * getCount, getPageTitle and instantiateItem all read the list supplied by setPartsLevels, so it
 * must be set before the pager asks for pages; until then the pager has zero pages. Tapping a tile
 * opens SparePartsSearchActivity with the tile's field and name, launched from the Activity given
 * to the constructor.
 */
package com.quavora.jcloud.spareparts;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quavora.jcloud.R;
import com.quavora.jcloud.base.recyclerview.BaseGridRecyclerView;
import com.quavora.jcloud.base.recyclerview.LoadMoreAdapter;
import com.quavora.jcloud.common.bean.PartsLevelBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PartsPagerAdapter extends PagerAdapter {

    private List<PartsLevelBean> partsLevels;
    /**
     * Used only to launch the search screen when a tile is tapped.
     */
    private Activity activity;

    public PartsPagerAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        View layout = inflater.inflate(R.layout.spareparts_page_layout, container, false);
        PartsLevelBean partsLevel = partsLevels.get(position);
        // A null level, or one with no children, still gets its inflated page added to the
        // container, just with no sections in it.
        if (partsLevel == null || partsLevel.childs == null || partsLevel.childs.size() <= 0) {
            container.addView(layout);
            return layout;
        }

        // Group the children by their field, keeping the original order
        Map<String, List<PartsLevelBean>> groupData = new LinkedHashMap<>();
        // Example: children with fields A, B, A give two sections, A holding the first and third
        // child and B the second, in first-seen order.
        for (PartsLevelBean child : partsLevel.childs) {
            if (groupData.containsKey(child.field)) {
                groupData.get(child.field).add(child);
            } else {
                List<PartsLevelBean> group = new ArrayList<>();
                group.add(child);
                groupData.put(child.field, group);
            }
        }
        LinearLayout contentLayout = (LinearLayout) layout.findViewById(R.id.parts_page_content);
        // Clears anything the inflated layout placed in the content container, so only the
        // generated sections remain.
        contentLayout.removeAllViews();
        int i = 0;
        for (Map.Entry<String, List<PartsLevelBean>> groupEntry : groupData.entrySet()) {
            View childView = inflater.inflate(R.layout.spareparts_page_content_item, contentLayout, false);
            TextView title = (TextView) childView.findViewById(R.id.parts_title);
            // The divider under a section is hidden only on the last one; with sections A and B
            // from the example, A shows it and B does not.
            if (i + 1 == groupData.size()) {
                childView.findViewById(R.id.divider).setVisibility(View.GONE);
            } else {
                childView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
            }
            title.setText(groupEntry.getKey());
            BaseGridRecyclerView gridRecyclerView = (BaseGridRecyclerView) childView.findViewById(R.id.parts_page_child_content);
            // Nested scrolling is switched off so the grid does not take part in nested scrolling
            // with the page around it.
            gridRecyclerView.setNestedScrollingEnabled(false);
            // Each section gets its own adapter that holds just that group's children.
            PartsChildAdapter adapter = new PartsChildAdapter();
            adapter.addAll(groupEntry.getValue());
            gridRecyclerView.setAdapter(adapter);
            contentLayout.addView(childView);
            i++;
        }

        // The returned view is also the key the pager later passes back to destroyItem and
        // isViewFromObject.
        container.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public void setPartsLevels(List<PartsLevelBean> partsLevels) {
        this.partsLevels = partsLevels;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the page view itself as the
        // key.
        return view == object;
    }

    @Override
    public int getCount() {
        // A null list means no pages, so instantiateItem is never asked for a position.
        return partsLevels != null ? partsLevels.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Returns an empty string for a null or empty list, otherwise the level's name, so
        // position must fall within the list.
        return (partsLevels == null || partsLevels.size() == 0) ? "" : partsLevels.get(position).name;
    }

    private class PartsChildAdapter extends LoadMoreAdapter<PartsLevelBean> {

        @Override
        protected RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
            return new PartsItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.spareparts_page_child_item, parent, false));
        }

        @Override
        protected void bindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
            PartsLevelBean item = getItem(position);
            PartsItemHolder partsItemHolder = (PartsItemHolder) holder;
            partsItemHolder.titleView.setText(item.name);
            // Glide shows the default machine icon until the image at item.icon loads, then crops
            // the image to fill the view.
            Glide.with(partsItemHolder.iconView.getContext())
                    .load(item.icon)
                    .placeholder(R.drawable.machine_default_icon)
                    .centerCrop()
                    .crossFade()
                    .into(partsItemHolder.iconView);
        }

        private class PartsItemHolder extends ClickableViewHolder {

            TextView titleView;
            ImageView iconView;

            public PartsItemHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.title);
                iconView = (ImageView) itemView.findViewById(R.id.image);
                itemView.setOnClickListener(this);
            }

            @Override
            protected void onItemClick(View v, int position) {
                PartsLevelBean item = PartsChildAdapter.this.getItem(position);
                // Opens the search screen filtered by the tapped child's field and labelled with
                // its name.
                SparePartsSearchActivity.start(activity, item.field, item.name);
            }
        }
    }

}
