/*
 * Lays out an adapter's positions as headers first, then content, then footers, and lets
 * subclasses work with section-relative positions and view types. getItemCount, getItemViewType,
 * onCreateViewHolder and onBindViewHolder are final and route each call to the create, bind and
 * count hooks of the matching section. Each section's view types must lie in 0 to 999 and are
 * shifted into that section's own band of 1000 (headers from 0, footers from 1000, content from
 * 2000), so the band alone tells onCreateViewHolder which section to build for. The notifyContent
 * helpers turn content indexes into adapter positions.
 */
package com.quavora.jcloud.base.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

abstract class HeaderFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // 每类 item 占用 1000 个 viewType
    private static final int TYPE_HEADER_OFFSET = 0;
    private static final int TYPE_FOOTER_OFFSET = 1000;
    private static final int TYPE_CONTENT_OFFSET = 2000;

    /**
     * Rejects section view types outside 0 to 999 with IllegalStateException, so a type can't
     * spill into another section's band.
     */
    private int checkViewType(int viewType) {
        if (viewType >= 0 && viewType < TYPE_FOOTER_OFFSET - TYPE_HEADER_OFFSET) {
            return viewType;
        } else {
            throw new IllegalStateException("viewType must be between 0 and " + (TYPE_FOOTER_OFFSET - TYPE_HEADER_OFFSET));
        }
    }

    @Override
    public final int getItemCount() {
        return getHeaderCount() + getContentCount() + getFooterCount();
    }

    @Override
    public final int getItemViewType(int position) {
        // Example with 2 headers and 5 content items: position 1 is header 1, position 4 is
        // content item 2 (a content type 3 there becomes 2003), and position 7 is footer 0.
        if (getHeaderCount() > 0 && position < getHeaderCount()) {
            return checkViewType(getHeaderViewType(position)) + TYPE_HEADER_OFFSET;
        } else if (getContentCount() > 0 && position - getHeaderCount() < getContentCount()) {
            return checkViewType(getContentViewType(position - getHeaderCount())) + TYPE_CONTENT_OFFSET;
        } else {
            return checkViewType(getFooterViewType(position - getHeaderCount() - getContentCount())) + TYPE_FOOTER_OFFSET;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType >= TYPE_HEADER_OFFSET && viewType < TYPE_FOOTER_OFFSET) {
            return createHeaderViewHolder(parent, viewType - TYPE_HEADER_OFFSET);
        } else if (viewType >= TYPE_FOOTER_OFFSET && viewType < TYPE_CONTENT_OFFSET) {
            return createFooterViewHolder(parent, viewType - TYPE_FOOTER_OFFSET);
        } else if (viewType >= TYPE_CONTENT_OFFSET && viewType < TYPE_CONTENT_OFFSET + TYPE_FOOTER_OFFSET) {
            return createContentViewHolder(parent, viewType - TYPE_CONTENT_OFFSET);
        } else {
            throw new IllegalStateException();
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Uses the same section tests as getItemViewType, so a holder is always bound by the same
        // section that created it.
        if (getHeaderCount() > 0 && position < getHeaderCount()) {
            bindHeaderViewHolder(holder, position);
        } else if (getContentCount() > 0 && position - getHeaderCount() < getContentCount()) {
            bindContentViewHolder(holder, position - getHeaderCount());
        } else {
            bindFooterViewHolder(holder, position - getHeaderCount() - getContentCount());
        }
    }

    protected abstract RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType);
    protected abstract void bindHeaderViewHolder(RecyclerView.ViewHolder holder, int position);
    protected abstract int getHeaderCount();

    protected abstract RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int viewType);
    protected abstract void bindFooterViewHolder(RecyclerView.ViewHolder holder, int position);
    protected abstract int getFooterCount();

    protected abstract RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType);
    protected abstract void bindContentViewHolder(RecyclerView.ViewHolder holder, int position);
    protected abstract int getContentCount();


    /**
     * One view type per section by default; override to use several, each within 0 to 999.
     */
    protected int getHeaderViewType(int position) {
        return 0;
    }

    protected int getFooterViewType(int position) {
        return 0;
    }

    protected int getContentViewType(int position) {
        return 0;
    }

    public final void notifyContentItemInserted(int position) {
        int offset = getHeaderCount();
        int count = getContentCount();
        // The bound uses the current count, so the item must already be in the content before this
        // is called; otherwise IndexOutOfBoundsException is thrown.
        if (position < 0 || position >= count) {
            throw new IndexOutOfBoundsException("The given position " + position
                    + " is not within the position bounds for content items [0 - " + --count + "].");
        } else {
            notifyItemInserted(offset + position);
        }
    }

    public final void notifyContentItemRemoved(int position) {
        // Checked against the count before removal, so call this while the item is still in the
        // content.
        if (position < 0 || position >= getContentCount()) {
            throw new IndexOutOfBoundsException("The given position " + position
                    + " is not within the position bounds for content items [0 - " + (getContentCount()-1) + "].");
        } else {
            notifyItemRemoved(getHeaderCount() + position);
        }
    }
}
