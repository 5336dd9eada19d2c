// A plain stand-in for the quick side bar library (com.bigkoo.quicksidebar), not the real one.
package com.bigkoo.quicksidebar.a;

/**
 * Told about touches on a QuickSideBarView.
 */
public interface a {

    /**
     * The finger is on letter {@code letter}, the {@code position}th of the bar, whose centre is
     * at {@code y} in the bar's coordinates.
     */
    void a(String letter, int position, float y);

    /**
     * True when a touch starts on the bar, false when it ends.
     */
    void a(boolean touching);
}
