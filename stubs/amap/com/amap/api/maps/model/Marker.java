// A plain stand-in for the AMap SDK class Marker, not the real one.
package com.amap.api.maps.model;

import java.util.List;

/**
 * A marker kept in its map's marker list until remove() takes it out.
 */
public class Marker {
    private final List<Marker> markers;
    private final LatLng position;
    private final String title;
    private final String snippet;
    private final BitmapDescriptor icon;
    private Object object;

    /**
     * markers is the list of the map that holds this marker.
     */
    public Marker(MarkerOptions options, List<Marker> markers) {
        this.markers = markers;
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
        this.icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }

    public void remove() {
        markers.remove(this);
    }
}
