// A plain stand-in for the AMap SDK class UiSettings, not the real one.
package com.amap.api.maps;

/**
 * Which map controls are shown. Nothing is drawn on this host, so the choices are only kept.
 */
public class UiSettings {
    private boolean zoomControlsEnabled = true;
    private boolean myLocationButtonEnabled;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
