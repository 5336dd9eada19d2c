/*
 * A RecyclerView set up as a fixed-size grid with the default item animator. Its column count
 * comes from a spanCount attribute in the app namespace, and is 2 when that attribute is absent or
 * the view is built without attributes. When given a LoadMoreAdapter, it installs a span lookup so
 * header and footer positions fill a whole row while content items take one cell.
 */
package com.quavora.jcloud.base.recyclerview;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class BaseGridRecyclerView extends RecyclerView {

    public BaseGridRecyclerView(Context context) {
        this(context, null);
    }

    public BaseGridRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseGridRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Constructors without XML pass null attributes, so this falls back to two columns.
        if (attrs == null) {
            initLayout(2);
        } else {
            // Reads the raw integer attribute by namespace and name; a layout that omits spanCount
            // gets 2.
            initLayout(attrs.getAttributeIntValue("http://schemas.android.com/apk/res-auto", "spanCount", 2));
        }
    }

    private void initLayout(int spanCount) {
        setHasFixedSize(true);
        setLayoutManager(new GridLayoutManager(getContext(), spanCount));
        setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof LoadMoreAdapter) {
            final LoadMoreAdapter loadMoreAdapter = (LoadMoreAdapter) adapter;
            // The cast relies on initLayout having installed a GridLayoutManager; setting a layout
            // manager of another type before this call would make it throw ClassCastException.
            final GridLayoutManager layoutManager = (GridLayoutManager) getLayoutManager();
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    boolean isHeader = loadMoreAdapter.isHeaderPosition(position);
                    boolean isFooter = loadMoreAdapter.isFooterPosition(position);
                    // Example: with spanCount 3, a header or footer position returns 3 and fills
                    // the row, and any other position returns 1.
                    return (!isHeader && !isFooter) ? 1 : layoutManager.getSpanCount();
                }
            });
        }
    }
}
