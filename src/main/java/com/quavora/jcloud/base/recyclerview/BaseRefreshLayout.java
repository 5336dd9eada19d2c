/*
 * A SwipeRefreshLayout that applies the app's four swipe-refresh colors from shared resources as
 * soon as it is built, whether from code or from XML.
 */
package com.quavora.jcloud.base.recyclerview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import com.quavora.jcloud.base.BaseResources;

public class BaseRefreshLayout extends SwipeRefreshLayout {
    public BaseRefreshLayout(Context context) {
        super(context);
        initColors();
    }

    public BaseRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initColors();
    }

    private void initColors() {
        // The refresh spinner cycles through these colors in the order given.
        setColorSchemeResources(
                BaseResources.color.public_color_swipe_refresh_layout_1,
                BaseResources.color.public_color_swipe_refresh_layout_2,
                BaseResources.color.public_color_swipe_refresh_layout_3,
                BaseResources.color.public_color_swipe_refresh_layout_4);
    }
}
