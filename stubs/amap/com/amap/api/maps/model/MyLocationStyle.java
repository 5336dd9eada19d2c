// A plain stand-in for the AMap SDK class MyLocationStyle, not the real one.
package com.amap.api.maps.model;

/**
 * How the map shows the device's own location. Nothing is drawn on this host, so it is only kept.
 */
public class MyLocationStyle {
    // Show the location without moving the camera.
    public static final int LOCATION_TYPE_SHOW = 0;

    private int myLocationType = LOCATION_TYPE_SHOW;
    private boolean showMyLocation = true;

    public MyLocationStyle myLocationType(int type) {
        this.myLocationType = type;
        return this;
    }

    public MyLocationStyle showMyLocation(boolean show) {
        this.showMyLocation = show;
        return this;
    }
}
