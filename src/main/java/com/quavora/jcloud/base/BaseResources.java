package com.quavora.jcloud.base;

import com.quavora.jcloud.R;

/**
 * The app resources that the shared base widgets use, named as in R.
 */
public class BaseResources {

    /**
     * Each field copies the R value of the same name. A resource the base widgets need has to be
     * added here as well.
     */
    public static final class color {
        // Refresh spinner colours, in the order they cycle.
        public static final int public_color_swipe_refresh_layout_1 = R.color.public_color_swipe_refresh_layout_1;
        public static final int public_color_swipe_refresh_layout_2 = R.color.public_color_swipe_refresh_layout_2;
        public static final int public_color_swipe_refresh_layout_3 = R.color.public_color_swipe_refresh_layout_3;
        public static final int public_color_swipe_refresh_layout_4 = R.color.public_color_swipe_refresh_layout_4;
    }

    public static final class layout {
        public static final int public_recycler_list_footer = R.layout.public_recycler_list_footer;
    }

    public static final class id {
        public static final int footer_progressbar = R.id.footer_progressbar;
        public static final int footer_no_more = R.id.footer_no_more;
    }

    /**
     * Resources that ResourceUtil looks up by field name; none are named yet, so lookups give
     * null or 0.
     */
    public static final class ResIds {
    }
}
