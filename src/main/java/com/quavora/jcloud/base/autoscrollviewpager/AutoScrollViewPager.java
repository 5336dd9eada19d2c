package com.quavora.jcloud.base.autoscrollviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager that moves on to the next page every interval while started.
 */
public class AutoScrollViewPager extends ViewPager {

    /**
     * Default is 3000 ms. A new interval takes effect from the next scheduled move, not the one
     * already pending.
     */
    private long interval = 3000;
    private boolean started;

    private Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            // Nothing to move to with fewer than two pages; the timer keeps running for new data
            if (adapter != null && getCurrentItem() + 1 < adapter.getCount()) {
                // Stops at the last page; it never wraps back to the first.
                setCurrentItem(getCurrentItem() + 1, true);
            }
            scheduleNext();
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Time between two page moves, in milliseconds.
     */
    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void startAutoScroll() {
        started = true;
        scheduleNext();
    }

    /**
     * A run already under way still ends in scheduleNext, which posts nothing once started is
     * false.
     */
    public void stopAutoScroll() {
        started = false;
        removeCallbacks(scrollTask);
    }

    private void scheduleNext() {
        // Removed first so that starting twice does not double the speed
        removeCallbacks(scrollTask);
        if (started) {
            postDelayed(scrollTask, interval);
        }
    }
}
