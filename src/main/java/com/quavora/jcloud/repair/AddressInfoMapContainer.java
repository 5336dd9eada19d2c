/*
 * Wraps the map in the address header. Once given the enclosing ScrollView, it asks the ScrollView
 * not to intercept touches from the start of a gesture until the finger lifts, so dragging pans
 * the map instead of scrolling the page.
 */
package com.quavora.jcloud.repair;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

public class AddressInfoMapContainer extends RelativeLayout {
    private ScrollView scrollView;

    public AddressInfoMapContainer(Context context) {
        super(context);
    }

    public AddressInfoMapContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AddressInfoMapContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (scrollView != null) {
            if(ev.getAction() == MotionEvent.ACTION_UP){
                scrollView.requestDisallowInterceptTouchEvent(false);
            } else {
                scrollView.requestDisallowInterceptTouchEvent(true);
            }
        }
        // Always false, so the map child still gets every event; the container only changes the
        // parent's intercept flag.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes touches no child handled, so they stop here.
        return true;
    }

    public void setScrollView(ScrollView scrollView) {
        this.scrollView = scrollView;
    }
}
