package com.quavora.jcloud.base.expandable.click.listener;

import android.view.View;

import com.quavora.jcloud.base.expandable.holder.ExpandableViewHolder;

/**
 * Told when the clickable area of a row of an ExpandableAdapter is clicked; type is the row's view
 * type.
 */
public interface OnItemClickListener {

    /**
     * groupPosition indexes the adapter's groups; childPosition indexes that group's children.
     */
    void onChildClick(int type, int groupPosition, int childPosition, ExpandableViewHolder holder, View view);

    void onGroupClick(int type, int groupPosition, ExpandableViewHolder holder, View view);
}
