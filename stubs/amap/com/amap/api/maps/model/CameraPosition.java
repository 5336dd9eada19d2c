// A plain stand-in for the AMap SDK class CameraPosition, not the real one.
package com.amap.api.maps.model;

/**
 * Where the camera looks: the target at the view's centre, the zoom level, the tilt and the
 * bearing in degrees.
 */
public class CameraPosition {
    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }
}
