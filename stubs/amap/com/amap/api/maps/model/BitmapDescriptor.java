// A plain stand-in for the AMap SDK class BitmapDescriptor, not the real one.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

/**
 * A marker icon: either a bitmap already drawn or a drawable resource id. Nothing is drawn on this
 * host, so it is only kept.
 */
public class BitmapDescriptor {
    final Bitmap bitmap;
    final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }
}
