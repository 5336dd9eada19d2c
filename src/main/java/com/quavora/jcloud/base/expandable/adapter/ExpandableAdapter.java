/*
 * Flattens a list of groups into RecyclerView rows: each group takes one row, followed by one row
 * per child while its state is expanded. Positions are not cached; locate walks the groups on each
 * call to turn a row position into a group and child index, and the item count, view type, binding
 * and clicks all go through it. Expanding or collapsing flips the group's own State and redraws
 * the whole list, so expansion lives in the group objects passed in.
 */
package com.quavora.jcloud.base.expandable.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.quavora.jcloud.base.expandable.click.listener.OnItemClickListener;
import com.quavora.jcloud.base.expandable.holder.ExpandableViewHolder;
import com.quavora.jcloud.base.expandable.model.ExpandableGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over groups that expand to show their children. A tap on a group row
 * outside its clickable area expands or collapses an expandable group; a tap on the clickable
 * area of a row goes to the OnItemClickListener.
 */
public abstract class ExpandableAdapter extends RecyclerView.Adapter<ExpandableViewHolder> {

    private Context context;
    /**
     * Never null: the constructor and setGroups replace null with an empty list.
     */
    private List<? extends ExpandableGroup> groups;
    private OnItemClickListener onItemClickListener;

    public ExpandableAdapter(Context context, List<? extends ExpandableGroup> groups) {
        this.context = context;
        this.groups = groups == null ? new ArrayList<ExpandableGroup>() : groups;
    }

    public abstract ExpandableViewHolder onCreateHolder(Context context, View itemView, int viewType);

    public abstract View createGroupView(ViewGroup parent);

    public abstract View createChildView(ViewGroup parent);

    public abstract void onBindChild(ExpandableViewHolder viewHolder, int itemPosition, int groupPosition, int childPosition, Object child);

    public abstract void onBindGroup(ExpandableViewHolder viewHolder, int itemPosition, int groupPosition, Object group);

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Replaces all groups and redraws the list.
     */
    public void setGroups(List<? extends ExpandableGroup> groups) {
        this.groups = groups == null ? new ArrayList<ExpandableGroup>() : groups;
        notifyDataSetChanged();
    }

    // Rows a group takes: itself, and its children while expanded
    private int rowCount(ExpandableGroup group) {
        return group.getState().isExpanded() ? 1 + group.getChildren().size() : 1;
    }

    /**
     * {group position, child position} of the row at itemPosition; the child position is -1 for
     * a group row.
     */
    private int[] locate(int itemPosition) {
        // start is the first row of group i. With group A expanded with 2 children and group B
        // collapsed, rows are A=0, its children 1 and 2, and B=3; locate(2) gives {0, 2-0-1} =
        // {0,1}, and locate(3) skips A (3 rows), then gives {1, 3-3-1} = {1,-1}.
        int start = 0;
        for (int i = 0; i < groups.size(); i++) {
            int rows = rowCount(groups.get(i));
            if (itemPosition < start + rows) {
                return new int[]{i, itemPosition - start - 1};
            }
            start += rows;
        }
        // Only reached for a position past the last row.
        return new int[]{-1, -1};
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (ExpandableGroup group : groups) {
            count += rowCount(group);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // A child index below zero marks a group row.
        return locate(position)[1] < 0 ? ExpandableViewHolder.TYPE_GROUP : ExpandableViewHolder.TYPE_CHILD;
    }

    @Override
    public ExpandableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = viewType == ExpandableViewHolder.TYPE_GROUP ? createGroupView(parent) : createChildView(parent);
        final ExpandableViewHolder holder = onCreateHolder(context, itemView, viewType);
        final View clickView = holder.getClickView();
        clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAreaClick(holder, view);
            }
        });
        // Child rows never toggle, and a group row whose click area is the whole row gets no
        // separate toggle listener, so it cannot be expanded by tapping.
        if (holder.isGroup() && clickView != itemView) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleGroup(holder);
                }
            });
        }
        return holder;
    }

    private void onAreaClick(ExpandableViewHolder holder, View view) {
        int itemPosition = holder.getAdapterPosition();
        // A holder without a current adapter position, or no listener, drops the click.
        if (itemPosition == RecyclerView.NO_POSITION || onItemClickListener == null) {
            return;
        }
        int[] location = locate(itemPosition);
        if (location[1] < 0) {
            // The row's view type is passed on as the listener's type argument; group rows get
            // only the group position.
            onItemClickListener.onGroupClick(holder.getItemViewType(), location[0], holder, view);
        } else {
            onItemClickListener.onChildClick(holder.getItemViewType(), location[0], location[1], holder, view);
        }
    }

    private void toggleGroup(ExpandableViewHolder holder) {
        int itemPosition = holder.getAdapterPosition();
        if (itemPosition == RecyclerView.NO_POSITION) {
            return;
        }
        ExpandableGroup group = groups.get(locate(itemPosition)[0]);
        // Non-expandable groups ignore taps and keep whatever state they have.
        if (group.isExpandable()) {
            group.getState().setExpanded(!group.getState().isExpanded());
            // The whole list is refreshed because every row after the group shifts by its child
            // count.
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(ExpandableViewHolder holder, int position) {
        int[] location = locate(position);
        ExpandableGroup group = groups.get(location[0]);
        if (location[1] < 0) {
            onBindGroup(holder, position, location[0], group.getGroup());
        } else {
            onBindChild(holder, position, location[0], location[1], group.getChildren().get(location[1]));
        }
    }
}
