/*
 * Grid recycler view that measures itself against an unbounded height so it grows to fit all of
 * its rows.
 */
package com.quavora.jcloud.monitor.common;

import android.content.Context;
import android.util.AttributeSet;

import com.quavora.jcloud.base.recyclerview.BaseGridRecyclerView;

public class RegisterTypeGridView extends BaseGridRecyclerView {
    public RegisterTypeGridView(Context context) {
        super(context);
    }

    public RegisterTypeGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RegisterTypeGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Lets the grid take the full height of its rows instead of scrolling itself.
    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        // The size is shifted right by 2 because a MeasureSpec keeps its size in the low 30 bits
        // and its mode in the top two; 2147483647 >> 2 = 536870911 fits there, while the full
        // maximum would overflow into the mode bits.
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
