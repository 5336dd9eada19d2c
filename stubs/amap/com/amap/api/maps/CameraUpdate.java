// A plain stand-in for the AMap SDK class CameraUpdate, not the real one.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLngBounds;

/**
 * A camera move: either to a given position, or to fit bounds with a padding in pixels. AMap
 * works out the target and zoom when the move is applied.
 */
public class CameraUpdate {
    final CameraPosition position;
    final LatLngBounds bounds;
    final int padding;

    CameraUpdate(CameraPosition position, LatLngBounds bounds, int padding) {
        this.position = position;
        this.bounds = bounds;
        this.padding = padding;
    }
}
