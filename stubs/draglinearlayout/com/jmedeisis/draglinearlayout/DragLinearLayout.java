// A plain stand-in for the drag linear layout library (com.jmedeisis.draglinearlayout), not the
// real one.
package com.jmedeisis.draglinearlayout;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * A vertical LinearLayout whose draggable children can be reordered: a child dragged by its handle
 * follows the finger and swaps places with a neighbour once its centre passes the neighbour's.
 */
public class DragLinearLayout extends LinearLayout {

    // Draggable child to its drag handle
    private Map<View, View> handles = new WeakHashMap<>();
    private OnViewSwapListener swapListener;
    private int touchSlop;

    // The child under the finger since ACTION_DOWN, and whether it is being dragged yet
    private View dragView;
    private boolean dragging;
    private float downY;
    private float dragStartTop;
    // Where the dragged child's top should be, following the finger
    private float dragTop;

    public DragLinearLayout(Context context) {
        this(context, null);
    }

    public DragLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnViewSwapListener(OnViewSwapListener swapListener) {
        this.swapListener = swapListener;
    }

    /**
     * Adds {@code child} at the end, draggable by {@code dragHandle} (the child or a view in it).
     */
    public void a(View child, View dragHandle) {
        addView(child);
        handles.put(child, dragHandle);
    }

    // The draggable child whose handle holds the point (x, y) of this layout, or null
    private View findDraggable(float x, float y) {
        Rect rect = new Rect();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            View handle = handles.get(child);
            if (handle == null) {
                continue;
            }
            handle.getDrawingRect(rect);
            offsetDescendantRectToMyCoords(handle, rect);
            if (rect.contains((int) x, (int) y)) {
                return child;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragView = findDraggable(event.getX(), event.getY());
                dragging = false;
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Children keep taps; a move past the slop on a handle starts a drag
                if (dragView != null && Math.abs(event.getY() - downY) > touchSlop) {
                    startDrag();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragView = null;
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child took the touch
                dragView = findDraggable(event.getX(), event.getY());
                dragging = false;
                downY = event.getY();
                return dragView != null;
            case MotionEvent.ACTION_MOVE:
                if (dragView == null) {
                    return false;
                }
                if (!dragging) {
                    if (Math.abs(event.getY() - downY) <= touchSlop) {
                        return true;
                    }
                    startDrag();
                }
                onDrag(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragView != null) {
                    // The child snaps back into its slot at once. The library animates it settling
                    // there.
                    dragView.setTranslationY(0);
                }
                dragView = null;
                dragging = false;
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void startDrag() {
        dragging = true;
        dragStartTop = dragView.getTop();
        dragTop = dragStartTop;
        if (getParent() != null) {
            // Keeps a scrolling parent from taking the drag
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void onDrag(float y) {
        int index = indexOfChild(dragView);
        dragTop = dragStartTop + y - downY;
        float centre = dragTop + dragView.getHeight() / 2.0F;
        View next = index + 1 < getChildCount() ? getChildAt(index + 1) : null;
        View previous = index > 0 ? getChildAt(index - 1) : null;
        if (next != null && centre > next.getTop() + next.getHeight() / 2.0F) {
            swap(index, next, index + 1);
        } else if (previous != null && centre < previous.getTop() + previous.getHeight() / 2.0F) {
            swap(index, previous, index - 1);
        }
        dragView.setTranslationY(dragTop - dragView.getTop());
    }

    // Moves the dragged child from index to switchIndex, where switchView was
    private void swap(int index, View switchView, int switchIndex) {
        View draggedView = dragView;
        // The neighbour jumps to its new place at once. The library slides it there.
        detachViewFromParent(draggedView);
        attachViewToParent(draggedView, switchIndex, draggedView.getLayoutParams());
        requestLayout();
        invalidate();
        if (swapListener != null) {
            swapListener.onSwap(draggedView, index, switchView, switchIndex);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // A swap moves the dragged child's slot; it keeps following the finger from there
        if (dragging && dragView != null) {
            dragView.setTranslationY(dragTop - dragView.getTop());
        }
    }

    /**
     * Told when a dragged child swaps places with another.
     */
    public interface OnViewSwapListener {
        void onSwap(View draggedView, int draggedPos, View switchView, int switchPos);
    }
}
