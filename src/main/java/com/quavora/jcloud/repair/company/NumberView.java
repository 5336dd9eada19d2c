/*
 * A TextView that measures itself as an exact square whose side comes from the width of its text,
 * ignoring the size its parent offers.
 */
package com.quavora.jcloud.repair.company;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class NumberView extends TextView {
    private float density;
    
    private float minSize;
    
    private float padding;
    
    public NumberView(Context context) {
        super(context);
        initDimens();
    }
    
    public NumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDimens();
    }
    
    public NumberView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDimens();
    }
    
    private void initDimens() {
        // Converts dp values to pixels. Example: at a density of 2, minSize is 34 px and padding
        // is 8 px.
        density = getResources().getDisplayMetrics().density;
        minSize = 17 * density;
        padding = 4 * density;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // square view: text width plus padding on both sides
        String text = getText().toString();
        int size;
        if (TextUtils.isEmpty(text)) {
            // Only empty text uses the minimum size, so a narrow single digit can give a square
            // smaller than minSize.
            size = Math.round(minSize);
        } else {
            // Example: text that measures 20 px at a density of 2 gives a side of 20 + 2 × 8 = 36
            // px.
            size = Math.round(getPaint().measureText(text) + 2 * padding);
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
    }
    
}
