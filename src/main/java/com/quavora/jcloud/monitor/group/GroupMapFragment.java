/*
 * Shows a group's machines as markers on an AMap map, together with four machine-state counters.
 * refreshData fetches the group map, or a single machine in the outsourced variant, and the shared
 * requestCallback parses the reply into mapBean. updateStatus then fills the counters, replaces
 * all markers and fits the camera around them. Tapping a marker finds its machine by the id stored
 * in the marker title and opens a bottom dialog, whose hide listener launches the machine monitor.
 * The fragment forwards its own lifecycle calls to the MapView, and it gets the group id from the
 * hosting activity through GroupInfoProvider.
 */
package com.quavora.jcloud.monitor.group;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.quavora.jcloud.R;
import com.quavora.jcloud.api.ApiClient;
import com.quavora.jcloud.base.okhttp.BaseRequest;
import com.quavora.jcloud.base.util.JsonUtil;
import com.quavora.jcloud.base.util.ToastUtil;
import com.quavora.jcloud.common.bean.CNCBean;
import com.quavora.jcloud.common.bean.CoordBean;
import com.quavora.jcloud.common.bean.GroupMapBean;
import com.quavora.jcloud.monitor.machine.MachineMonitorActivity;

import java.util.ArrayList;
import java.util.List;

public class GroupMapFragment extends GroupBaseFragment implements AMap.OnCameraChangeListener, AMap.OnMarkerClickListener {
    private TextView runText;
    private TextView freeText;
    private TextView alarmText;
    private TextView offText;
    private MapView mapView;
    private MyLocationStyle locationStyle;
    /**
     * The latest parsed reply. It is null until the first successful response, and a later reply
     * that fails to parse leaves it unchanged.
     */
    private GroupMapBean mapBean;
    private View progressLayout;
    /**
     * Holds the markers added by addCncMarker so clearMarkers can remove them before each rebuild.
     */
    private final List<Marker> cncMarkers = new ArrayList<>();

    /**
     * Maps a machine state code to the colour of its marker label. Codes 3 and 5 share one colour,
     * and any code outside 0 to 5 gets the same colour as 0.
     */
    private int getStatusColor(int status) {
        int color;
        switch (status) {
            case 0:
                color = Color.parseColor("#ffffff");
                break;
            case 1:
                color = Color.parseColor("#28a0aa");
                break;
            case 2:
                color = Color.parseColor("#fbab18");
                break;
            case 3:
            case 5:
                color = Color.parseColor("#ff323f");
                break;
            case 4:
                color = Color.parseColor("#6a828e");
                break;
            default:
                color = Color.parseColor("#ffffff");
        }
        return color;
    }

    /**
     * Converts a pixel position in the map view to a map coordinate using the map's current
     * projection.
     */
    private LatLng toLatLng(Point point) {
        return mapView.getMap().getProjection().fromScreenLocation(point);
    }

    /**
     * Adds one labelled marker for a machine and extends the camera bounds with its position.
     * Returns false and adds nothing when the coordinate counts as missing.
     */
    private boolean addCncMarker(CNCBean cnc, LatLngBounds.Builder boundsBuilder) {
        boolean ret = false;
        if (!isInvalidCoord(cnc.coord)) {
            ret = true;
            MarkerOptions markerOptions = new MarkerOptions();
            // LatLng takes latitude first, so coord.y is the latitude and coord.x the longitude.
            markerOptions.position(new LatLng(cnc.coord.y, cnc.coord.x));
            // The title carries the machine id, which onMarkerClick uses to find the machine
            // again.
            markerOptions.title(cnc.id);
            markerOptions.snippet(cnc.name);
            View view = View.inflate(getContext(), R.layout.group_map_mark, null);
            TextView textView = (TextView) view.findViewById(R.id.title);
            textView.setText(cnc.name);
            textView.setTextColor(getStatusColor(cnc.state));
            // The marker icon is the inflated label view rendered to a bitmap, with its text
            // coloured by the machine's state.
            BitmapDescriptor icon = BitmapDescriptorFactory.fromView(view);
            markerOptions.icon(icon);

            Marker m = mapView.getMap().addMarker(markerOptions);
            // tagged so clearMarkers() removes only the markers added here
            m.setObject("Marker");
            cncMarkers.add(m);
            boundsBuilder.include(m.getPosition());
        }
        return ret;
    }

    /**
     * && binds tighter than ||, so a coordinate is missing when it is null or when both parts are
     * exactly zero; (0, 12.5) still counts as valid.
     */
    private boolean isInvalidCoord(CoordBean coord) {
        return coord == null || coord.x == 0D && coord.y == 0D;
    }

    /**
     * Both fetch endpoints share this callback. Each method does nothing when
     * isDetachedOrDestroyed reports true, so a reply that arrives after the fragment is gone does
     * not touch its views.
     */
    BaseRequest.Callback requestCallback = new BaseRequest.ResponseCallback() {
        @Override
        public void onFailure(int i, String s) {
            if (!isDetachedOrDestroyed()) {
                ToastUtil.showToast(s);
                progressLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onSuccess(String s) {
            if (!isDetachedOrDestroyed()) {
                progressLayout.setVisibility(View.GONE);
                // The outsourced reply is a single machine, wrapped into a new GroupMapBean with
                // only cncs set. Its states stays null, so updateStatus leaves the counters as
                // they were.
                if (isOutsourced()) {
                    CNCBean cnc = JsonUtil.fromJson2(s, CNCBean.class);
                    // A reply that does not parse returns here, leaving the previous mapBean and
                    // markers on screen.
                    if (cnc == null) return;
                    mapBean = new GroupMapBean();
                    mapBean.cncs = new ArrayList<CNCBean>();
                    mapBean.cncs.add(cnc);
                } else {
                    // This local variable shadows the field, which is why the assignment below is
                    // qualified.
                    GroupMapBean mapBean = JsonUtil.fromJson2(s, GroupMapBean.class);
                    if (mapBean == null) return;
                    GroupMapFragment.this.mapBean = mapBean;
                }
                updateStatus();
            }
        }
    };


    /**
     * Needs mapBean to be non-null, which both onSuccess branches ensure before calling. The
     * counters and the markers are updated separately, each only when its part of the reply is
     * present.
     */
    private void updateStatus() {
        if (mapBean.states != null) {
            runText.setText(getString(R.string.manufacturer_status_run_format, mapBean.states.run));
            freeText.setText(getString(R.string.manufacturer_status_free_format, mapBean.states.free));
            alarmText.setText(getString(R.string.manufacturer_status_alarm_format, mapBean.states.fault));
            offText.setText(getString(R.string.manufacturer_status_off_format, mapBean.states.off));
        }
        if (mapBean.cncs != null) {
            // Old markers are removed before the new set is built, so a refresh never shows
            // duplicates.
            clearMarkers();
            final LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
            for (CNCBean cnc : mapBean.cncs) {
                addCncMarker(cnc, boundsBuilder);
            }
            // The camera move is delayed, presumably to let the map finish laying out before
            // fitting the bounds. Builder.build() requires at least one included point, so the
            // step is skipped when no marker was added.
            if (cncMarkers.isEmpty()) return;
            mapView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LatLngBounds bounds = boundsBuilder.build();
                    // 15 is the padding in pixels kept between the bounds and the map edges.
                    mapView.getMap().animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 15));
                }
            }, 200);
        }
    }

    private void clearMarkers() {
        // Every marker added here goes, on screen or not.
        for (Marker marker : cncMarkers) {
            marker.remove();
        }
        cncMarkers.clear();
    }

    /**
     * Called from the marker dialog's hide listener with the machine the dialog showed. It is
     * protected so a subclass can open a different screen.
     */
    protected void openMachineMonitor(CNCBean cnc) {
        MachineMonitorActivity.start(getContext(), cnc.id, cnc.name, 0);
    }

    /**
     * Returns false here, so this class uses the group endpoint and GroupMapBean parsing; the
     * outsourced branches run only when a subclass returns true.
     */
    protected boolean isOutsourced() {
        return false;
    }

    protected String getGroupId() {
        // The hosting activity must implement GroupInfoProvider, or this cast throws.
        return ((GroupInfoProvider) getContext()).getGroupId();
    }

    @Override
    public void refreshData() {
        if(isOutsourced()){
            ApiClient.getFacilityMap(getGroupId(), requestCallback);
        }else {
            ApiClient.getGroupMap(getGroupId(), requestCallback);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshData();
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        toLatLng(new Point(0, 0));
        toLatLng(new Point(mapView.getWidth(), mapView.getHeight()));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.group_map_fragment, container, false);
        runText = (TextView) view.findViewById(R.id.run);
        freeText = (TextView) view.findViewById(R.id.free);
        alarmText = (TextView) view.findViewById(R.id.alarm);
        offText = (TextView) view.findViewById(R.id.off);

        // The counters show an empty value until the first reply that has states arrives.
        runText.setText(getString(R.string.manufacturer_status_run_format, ""));
        freeText.setText(getString(R.string.manufacturer_status_free_format, ""));
        alarmText.setText(getString(R.string.manufacturer_status_alarm_format, ""));
        offText.setText(getString(R.string.manufacturer_status_off_format, ""));
        // The outsourced variant hides the map menu.
        if (isOutsourced()) {
            view.findViewById(R.id.map_menu).setVisibility(View.GONE);
        }

        mapView = (MapView) view.findViewById(R.id.map);
        // AMap's MapView needs the fragment's lifecycle events forwarded to it; this call pairs
        // with onResume, onPause, onSaveInstanceState and onDestroyView below.
        mapView.onCreate(savedInstanceState);
        locationStyle = new MyLocationStyle();
        locationStyle.myLocationType(0);
        locationStyle.showMyLocation(true);
        mapView.getMap().setMyLocationStyle(locationStyle);
        mapView.getMap().setMyLocationEnabled(true);

        mapView.getMap().getUiSettings().setZoomControlsEnabled(false);
        mapView.getMap().getUiSettings().setMyLocationButtonEnabled(true);
        mapView.getMap().setOnCameraChangeListener(this);
        mapView.getMap().setOnMarkerClickListener(this);

        progressLayout = view.findViewById(R.id.circle_progressBar_layout);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Destroys the map together with the view, matching mapView.onCreate in onCreateView.
        mapView.onDestroy();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        if (mapBean != null && mapBean.cncs != null) {
            String cncId = marker.getTitle();
            for (final CNCBean cncBean : mapBean.cncs) {
                if (TextUtils.equals(cncBean.id, cncId)) {
                    MachineBottomDialog machineBottomDialog = new MachineBottomDialog(getContext(), new MachineBottomDialog.OnHideListener() {
                        @Override
                        public void onHide(CNCBean bean) {
                            openMachineMonitor(bean);
                        }
                    });
                    machineBottomDialog.bind(cncBean).show();
                    break;
                }
            }
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }
}
