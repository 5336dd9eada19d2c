package com.quavora.jcloud.base.expandable.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holder of a group or child row of an ExpandableAdapter; subclasses name the clickable area of
 * each kind of row.
 */
public abstract class ExpandableViewHolder extends RecyclerView.ViewHolder {

    /**
     * These are also the view types ExpandableAdapter.getItemViewType returns.
     */
    public static final int TYPE_GROUP = 0;
    public static final int TYPE_CHILD = 1;

    protected Context context;
    /**
     * Fixed at creation; isGroup depends on it, not on the current getItemViewType.
     */
    private int viewType;

    public ExpandableViewHolder(Context context, View itemView, int viewType) {
        super(itemView);
        this.context = context;
        this.viewType = viewType;
    }

    /**
     * The id of the clickable area in a child row.
     */
    public abstract int getChildViewId();

    /**
     * The id of the clickable area in a group row.
     */
    public abstract int getGroupViewId();

    public boolean isGroup() {
        return viewType == TYPE_GROUP;
    }

    /**
     * The clickable area of this row, or the whole row when its layout has no such view.
     */
    public View getClickView() {
        // Looked up on every call. The adapter calls it once per holder when it sets the click
        // listener.
        View view = itemView.findViewById(isGroup() ? getGroupViewId() : getChildViewId());
        return view == null ? itemView : view;
    }
}
