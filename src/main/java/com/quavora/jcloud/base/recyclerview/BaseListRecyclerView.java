/*
 * A RecyclerView that sets itself up as a vertical, fixed-size list with the default item
 * animator, whichever constructor is used.
 */
package com.quavora.jcloud.base.recyclerview;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class BaseListRecyclerView extends RecyclerView {
    public BaseListRecyclerView(Context context) {
        super(context);
        initLayout();
    }

    public BaseListRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public BaseListRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    private void initLayout() {
        // setHasFixedSize(true) tells RecyclerView that adapter changes don't alter the view's own
        // size, so item updates don't force a relayout of the view itself.
        setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        setLayoutManager(manager);
        setItemAnimator(new DefaultItemAnimator());
    }
}
