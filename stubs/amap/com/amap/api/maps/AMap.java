// A plain stand-in for the AMap SDK class AMap, not the real one.
package com.amap.api.maps;

import android.graphics.Point;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of one MapView, kept in memory: its markers, its camera and its listeners. Nothing is
 * drawn. A camera move calls the camera change listener; a tap on a marker in the MapView calls
 * the marker click listener.
 */
public class AMap {
    private static final float MIN_ZOOM = 3;
    private static final float MAX_ZOOM = 20;
    // The touch area of a marker around its position, which is the icon's bottom centre.
    private static final int MARKER_HALF_WIDTH_DP = 24;
    private static final int MARKER_HEIGHT_DP = 48;

    private final View view;
    private final List<Marker> markers = new ArrayList<Marker>();
    private final UiSettings uiSettings = new UiSettings();
    // A new map opens on Beijing.
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10, 0, 0);
    private MyLocationStyle myLocationStyle;
    private boolean myLocationEnabled;
    private OnMarkerClickListener markerClickListener;
    private OnCameraChangeListener cameraChangeListener;

    AMap(View view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    /**
     * The markers whose position is inside the view at the current camera; a view with no size
     * shows none.
     */
    public List<Marker> getMapScreenMarkers() {
        Projection projection = getProjection();
        List<Marker> onScreen = new ArrayList<Marker>();
        for (Marker marker : markers) {
            Point point = projection.toScreenLocation(marker.getPosition());
            if (point.x >= 0 && point.x <= view.getWidth() && point.y >= 0 && point.y <= view.getHeight()) {
                onScreen.add(marker);
            }
        }
        return onScreen;
    }

    /**
     * Moves the camera at once, then reports the move as changed and finished.
     */
    public void animateCamera(CameraUpdate update) {
        moveTo(update.position != null ? update.position : fit(update.bounds, update.padding));
        finishCameraChange();
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight(), density());
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Only keeps the flag: no location layer is shown and no location is asked for, unlike the
        // AMap SDK, which does both when this is set.
        myLocationEnabled = enabled;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    /**
     * The camera that shows the whole bounds inside the view less the padding, as close as the
     * zoom range allows. Empty bounds leave the camera where it is; a view with no size keeps the
     * zoom and only centres the bounds.
     */
    private CameraPosition fit(LatLngBounds bounds, int padding) {
        if (bounds.southwest == null) {
            return camera;
        }
        double left = Projection.worldX(bounds.southwest.longitude);
        double right = Projection.worldX(bounds.northeast.longitude);
        double top = Projection.worldY(bounds.northeast.latitude);
        double bottom = Projection.worldY(bounds.southwest.latitude);
        LatLng center = Projection.fromWorld((left + right) / 2, (top + bottom) / 2);

        float zoom = camera.zoom;
        int width = view.getWidth() - 2 * padding;
        int height = view.getHeight() - 2 * padding;
        if (width > 0 && height > 0) {
            double world = Projection.worldPixels(0, density());
            double scale = Math.min(width / Math.max((right - left) * world, 1e-9),
                    height / Math.max((bottom - top) * world, 1e-9));
            zoom = (float) (Math.log(scale) / Math.log(2));
        }
        return new CameraPosition(center, zoom, camera.tilt, camera.bearing);
    }

    private float density() {
        return view.getResources().getDisplayMetrics().density;
    }

    private void moveTo(CameraPosition position) {
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
        camera = new CameraPosition(position.target, zoom, position.tilt, position.bearing);
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
        }
    }

    CameraPosition getCameraPosition() {
        return camera;
    }

    /** Restores a saved camera without telling the listener. */
    void restoreCamera(CameraPosition position) {
        camera = position;
    }

    /** A drag on the view: the camera follows the finger by dx, dy pixels. */
    void panBy(float dx, float dy) {
        LatLng target = getProjection().fromScreen(view.getWidth() / 2.0 + dx, view.getHeight() / 2.0 + dy);
        moveTo(new CameraPosition(target, camera.zoom, camera.tilt, camera.bearing));
    }

    /** Called when a camera move or drag ends, and when the visible area changes size. */
    void finishCameraChange() {
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChangeFinish(camera);
        }
    }

    /**
     * A tap at x, y of the view: the topmost marker under it, if any, goes to the marker click
     * listener.
     */
    void clickAt(float x, float y) {
        Projection projection = getProjection();
        float density = density();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            Point point = projection.toScreenLocation(marker.getPosition());
            if (Math.abs(x - point.x) <= MARKER_HALF_WIDTH_DP * density
                    && y <= point.y + MARKER_HALF_WIDTH_DP * density / 3 && y >= point.y - MARKER_HEIGHT_DP * density) {
                if (markerClickListener != null) {
                    markerClickListener.onMarkerClick(marker);
                }
                return;
            }
        }
    }

    /** Forgets the markers and listeners once the view is destroyed. */
    void destroy() {
        markers.clear();
        markerClickListener = null;
        cameraChangeListener = null;
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition cameraPosition);

        void onCameraChangeFinish(CameraPosition cameraPosition);
    }
}
