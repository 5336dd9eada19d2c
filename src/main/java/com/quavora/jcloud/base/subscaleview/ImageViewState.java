/*
 * Captures an image view's scale, center and orientation as a Serializable snapshot for saving and
 * restoring. The center is stored as two floats, and getCenter builds a new PointF on each call,
 * so editing the returned point leaves the snapshot unchanged.
 */
package com.quavora.jcloud.base.subscaleview;

import android.graphics.PointF;

import java.io.Serializable;

/**
 * 保存和恢复当前图片的状态
 */
public class ImageViewState implements Serializable {

    private float scale;

    private float centerX;

    private float centerY;

    private int orientation;

    public ImageViewState(float scale, PointF center, int orientation) {
        this.scale = scale;
        this.centerX = center.x;
        this.centerY = center.y;
        this.orientation = orientation;
    }

    public float getScale() {
        return scale;
    }

    public PointF getCenter() {
        return new PointF(centerX, centerY);
    }

    public int getOrientation() {
        return orientation;
    }

}
