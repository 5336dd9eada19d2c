/*
 * Holds fixed integer constants in nested holder classes: three colour values, and a seven-entry
 * array with named indices into it.
 */
package q.rorbin.verticaltablayout;

public final class ResourceIds {
	public static final class Color2 {
		public static final int colorAccent = 2131492883;
		public static final int colorPrimary = 2131492884;
		public static final int colorPrimaryDark = 2131492885;
	}
	public static final class Styleable {
		/**
		 * Each index names a position in the VerticalTabLayout array below; indicator_width = 1,
		 * for instance, selects the array's second entry, so indices and array order must change
		 * together.
		 */
		public static final int VerticalTabLayout_indicator_color = 0;
		public static final int VerticalTabLayout_indicator_corners = 2;
		public static final int VerticalTabLayout_indicator_gravity = 3;
		public static final int VerticalTabLayout_indicator_width = 1;
		public static final int VerticalTabLayout_tab_height = 6;
		public static final int VerticalTabLayout_tab_margin = 4;
		public static final int VerticalTabLayout_tab_mode = 5;
		public static final int[] VerticalTabLayout = {
			0x7f010163, 0x7f010164, 0x7f010165, 0x7f010166,
			0x7f010167, 0x7f010168, 0x7f010169
		};
	}
}
