// A plain stand-in for the AMap SDK class LatLng, not the real one.
package com.amap.api.maps.model;

/**
 * A point on the map, latitude first. Latitude is kept within -90..90 and longitude within
 * -180..180.
 */
public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = Math.max(-90, Math.min(90, latitude));
        if (longitude >= -180 && longitude < 180) {
            this.longitude = longitude;
        } else {
            this.longitude = ((longitude + 180) % 360 + 360) % 360 - 180;
        }
    }
}
