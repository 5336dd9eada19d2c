/*
 * Shows a map with the device's location layer and markers for assignees, through protected
 * methods for this class or subclasses. showAssignMarkers clears the markers it drew before and
 * adds one per assignment that has a coordinate. It tracks them in assignMarkers so that
 * clearMarkers removes exactly those. moveCameraTo animates to one coordinate, or shows a toast
 * when there is none. The MapView is found in onPostCreate, so the content view holding R.id.map
 * must be set in onCreate; each lifecycle callback then forwards to the MapView.
 */
package com.quavora.jcloud.repair;

import android.os.Bundle;

import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.quavora.jcloud.BaseActivity;
import com.quavora.jcloud.R;
import com.quavora.jcloud.base.util.PrefsUtil;
import com.quavora.jcloud.base.util.ToastUtil;
import com.quavora.jcloud.common.bean.AssignBean;
import com.quavora.jcloud.common.bean.CoordBean;

import java.util.ArrayList;
import java.util.List;

public class RepairMapActivity extends BaseActivity {

    private MapView mapView;
    private MyLocationStyle locationStyle;
    /**
     * Only markers created by addMarker go in here; clearMarkers empties it after removing them
     * from the map.
     */
    private final List<Marker> assignMarkers = new ArrayList<>();

    /**
     * A null coordinate, or one at exactly x = 0 and y = 0, counts as missing, so a point at (0,0)
     * is never drawn or moved to.
     */
    private boolean isLocationEmpty(CoordBean coordBean) {
        return coordBean == null || (coordBean.x == 0 && coordBean.y == 0);
    }

    protected void addMarker(LatLng latLng, String title, String desc, boolean isMe) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.title(title);
        markerOptions.snippet(desc);
        // The isMe flag picks between two icons: mapicon4 for the logged-in user's own marker,
        // mapicon1 for everyone else.
        markerOptions.icon(BitmapDescriptorFactory.fromResource(isMe ? R.drawable.mapicon4 : R.drawable.mapicon1));
        Marker marker = mapView.getMap().addMarker(markerOptions);
        // tagged so that clearMarkers only removes markers added here
        marker.setObject("Marker");
        assignMarkers.add(marker);
    }

    protected void moveCameraTo(CoordBean coordBean) {
        if (isLocationEmpty(coordBean)) {
            ToastUtil.showToast(R.string.repair_assign_no_location);
        } else {
            // LatLng takes latitude first, so y is read as latitude and x as longitude. The camera
            // goes to zoom 18 with a 30 degree tilt and bearing 0.
            CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(coordBean.y, coordBean.x), 18, 30, 0));
            mapView.getMap().animateCamera(update);
        }
    }

    protected void showAssignMarkers(List<AssignBean> data) {
        // A null list leaves the current markers in place, while an empty list clears them and
        // adds none.
        if (data != null) {
            clearMarkers();
            String loginPhone = PrefsUtil.getString("key_login_phone");
            for (AssignBean bean : data) {
                if (!isLocationEmpty(bean.coord)) {
                    CoordBean coordBean = bean.coord;
                    LatLng latLng = new LatLng(coordBean.y, coordBean.x);
                    // The marker is drawn as the user's own when its mobile number equals the
                    // phone saved at login under key_login_phone.
                    addMarker(latLng, bean.name, bean.mobile, bean.mobile.equals(loginPhone));
                }
            }
        }
    }

    /**
     * Only markers added by addMarker are removed, on screen or not, so other map content such as
     * the location layer stays.
     */
    protected void clearMarkers() {
        for (Marker marker : assignMarkers) {
            marker.remove();
        }
        assignMarkers.clear();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mapView = (MapView) findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        locationStyle = new MyLocationStyle();
        locationStyle.myLocationType(1);
        locationStyle.showMyLocation(true);
        mapView.getMap().setMyLocationStyle(locationStyle);
        mapView.getMap().setMyLocationEnabled(true);
        mapView.getMap().getUiSettings().setZoomControlsEnabled(false);
        mapView.getMap().getUiSettings().setMyLocationButtonEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }
}
