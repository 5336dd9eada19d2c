// A plain stand-in for the AMap SDK class Projection, not the real one.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

/**
 * Converts between view pixels and map coordinates for one camera position and view size, on a
 * flat Web Mercator map (256 dp tiles) with the camera target at the view's centre. Tilt and
 * bearing are not applied.
 */
public class Projection {
    private static final double TILE_SIZE = 256;
    private static final double MAX_LATITUDE = 85.0511287798;

    private final double centerX;
    private final double centerY;
    private final double scale;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.centerX = worldX(camera.target.longitude);
        this.centerY = worldY(camera.target.latitude);
        this.scale = worldPixels(camera.zoom, density);
        this.width = width;
        this.height = height;
    }

    public LatLng fromScreenLocation(Point point) {
        return fromScreen(point.x, point.y);
    }

    LatLng fromScreen(double x, double y) {
        return fromWorld(centerX + (x - width / 2.0) / scale, centerY + (y - height / 2.0) / scale);
    }

    Point toScreenLocation(LatLng latLng) {
        double dx = worldX(latLng.longitude) - centerX;
        // the shorter way round the world
        dx -= Math.floor(dx + 0.5);
        double dy = worldY(latLng.latitude) - centerY;
        return new Point((int) Math.round(width / 2.0 + dx * scale), (int) Math.round(height / 2.0 + dy * scale));
    }

    /** The width of the whole world in pixels at this zoom. */
    static double worldPixels(float zoom, float density) {
        return TILE_SIZE * density * Math.pow(2, zoom);
    }

    /** Longitude as a fraction of the world's width, 0 at -180. */
    static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Latitude as a fraction of the world's height, 0 at the top. */
    static double worldY(double latitude) {
        double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude));
        double sin = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static LatLng fromWorld(double x, double y) {
        double clampedY = Math.max(0, Math.min(1, y));
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * clampedY))));
        return new LatLng(latitude, x * 360 - 180);
    }
}
