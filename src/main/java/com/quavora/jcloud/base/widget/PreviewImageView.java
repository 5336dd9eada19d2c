package com.quavora.jcloud.base.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView for image preview: pinch to zoom (enableZoom), and drag, double tap and tap as a
 * click (enableGestures). At the smallest zoom the image shows by its own scale type.
 */
public class PreviewImageView extends ImageView {
    /**
     * The largest zoom, as a multiple of the scale type's fit.
     */
    private static final float MAX_ZOOM = 4f;

    /**
     * Null until enableZoom() is called; onTouchEvent skips pinch handling while it is null.
     */
    private ScaleGestureDetector scaleDetector;
    /**
     * Null until enableGestures() is called; without it, taps and drags go to the normal ImageView
     * handling.
     */
    private GestureDetector gestureDetector;
    private final Matrix zoomMatrix = new Matrix();
    private final RectF bounds = new RectF();
    /**
     * Zoom over the scale type's fit; 1 means not zoomed.
     */
    private float zoom = 1f;
    /**
     * The scale type to go back to when the zoom returns to 1.
     */
    private ScaleType fitScaleType;

    public PreviewImageView(Context context) {
        super(context);
    }

    public void enableZoom() {
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public void enableGestures() {
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event is what lets the detector report the later scroll and
                // tap events.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // This waits out the double-tap timeout, so a double tap never also counts as a
                // click.
                performClick();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Zooms in two times at the tap, or back out when zoomed.
                if (zoom > 1f) {
                    resetZoom();
                } else {
                    zoomBy(2f, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (zoom > 1f) {
                    // The distance is the old point minus the new one, so it is negated to make
                    // the image follow the finger.
                    zoomMatrix.postTranslate(-distanceX, -distanceY);
                    // Clamps the pan so that dragging cannot pull the image past the view's edges.
                    applyZoomMatrix();
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scaleDetector != null) {
            scaleDetector.onTouchEvent(event);
        }
        if (gestureDetector == null) {
            // With zoom enabled this returns true, so the view keeps receiving the pointer events
            // of a pinch.
            return super.onTouchEvent(event) || scaleDetector != null;
        }
        gestureDetector.onTouchEvent(event);
        // While zoomed, drags move the image instead of the parent (such as a pager).
        if (getParent() != null) {
            // This runs on every event, so the parent gets its interception back as soon as the
            // zoom returns to 1.
            getParent().requestDisallowInterceptTouchEvent(zoom > 1f);
        }
        return true;
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        // Clamped to [1, MAX_ZOOM]. For example, zoom 3 times factor 2 gives 6, which is cut to 4.
        float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
        // An exact 1 hands the image back to the scale type rather than keeping a matrix at fit
        // size.
        if (newZoom == 1f) {
            resetZoom();
            return;
        }
        if (getScaleType() != ScaleType.MATRIX) {
            // Starts from the matrix that the scale type drew with.
            fitScaleType = getScaleType();
            zoomMatrix.set(getImageMatrix());
            // super is called so the override below does not clear fitScaleType and the zoom.
            super.setScaleType(ScaleType.MATRIX);
        }
        // Scales by the change, not the target. From 3 to 4 this posts 4/3 at the focus point.
        zoomMatrix.postScale(newZoom / zoom, newZoom / zoom, focusX, focusY);
        zoom = newZoom;
        applyZoomMatrix();
    }

    /**
     * Keeps the image over the view: centred on an axis where it is smaller, no gap where larger.
     */
    private void applyZoomMatrix() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        bounds.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        zoomMatrix.mapRect(bounds);
        float dx = 0;
        float dy = 0;
        // Centring example: a view 1000 wide with a 600-wide image at left 100 gives dx = 200 -
        // 100 = 100.
        if (bounds.width() <= getWidth()) {
            dx = (getWidth() - bounds.width()) / 2 - bounds.left;
        } else if (bounds.left > 0) {
            dx = -bounds.left;
        } else if (bounds.right < getWidth()) {
            dx = getWidth() - bounds.right;
        }
        if (bounds.height() <= getHeight()) {
            dy = (getHeight() - bounds.height()) / 2 - bounds.top;
        } else if (bounds.top > 0) {
            dy = -bounds.top;
        } else if (bounds.bottom < getHeight()) {
            dy = getHeight() - bounds.bottom;
        }
        zoomMatrix.postTranslate(dx, dy);
        setImageMatrix(zoomMatrix);
    }

    private void resetZoom() {
        zoom = 1f;
        if (fitScaleType != null) {
            // zoomMatrix is left as it is; the next zoomBy reloads it from the fit matrix, because
            // the scale type is no longer MATRIX.
            super.setScaleType(fitScaleType);
        }
    }

    /**
     * A new scale type drops the zoom.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        // zoomBy and resetZoom call super.setScaleType, so only outside callers reach this reset.
        zoom = 1f;
        fitScaleType = null;
        super.setScaleType(scaleType);
    }
}
