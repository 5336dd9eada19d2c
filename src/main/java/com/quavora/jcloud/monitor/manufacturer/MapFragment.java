/*
 * Shows an AMap map with an optional search bar, draws markers for machines, facilities or bids,
 * and reports camera moves and search submissions to a MapListener. Hosts set the listener, the
 * search visibility and the scroll view before the view is built, and onCreateView applies them.
 * Arguments read in onCreate (a keyword to prefill and a JSON list of bids) are used in
 * onCreateView and onActivityCreated. Every marker this fragment adds is tagged with the object
 * "Marker", so the stale-marker passes can tell its markers from any other marker on the map. Each
 * fragment lifecycle callback is forwarded to the map view.
 */
package com.quavora.jcloud.monitor.manufacturer;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.google.gson.reflect.TypeToken;
import com.quavora.jcloud.BaseFragment;
import com.quavora.jcloud.R;
import com.quavora.jcloud.base.util.JsonUtil;
import com.quavora.jcloud.common.bean.CoordBean;
import com.quavora.jcloud.common.bean.FacilityMapBean;
import com.quavora.jcloud.common.bean.MachineBean;
import com.quavora.jcloud.common.bean.TaskDescBean;
import com.quavora.jcloud.repair.AddressInfoMapContainer;

import java.util.List;

public class MapFragment extends BaseFragment implements View.OnClickListener, AMap.OnCameraChangeListener, AMap.OnMarkerClickListener {

    private TextureMapView mapView;
    private MyLocationStyle locationStyle;
    private EditText searchEdit;
    /**
     * Search text from the arguments. It is copied into the search box when the view is built.
     */
    private String keyword;
    private MapListener listener;
    /**
     * Bids parsed from the arguments in onCreate. It stays null when none were passed, and then no
     * bid markers are drawn.
     */
    private List<TaskDescBean.Bid> bids;
    /**
     * Handed to the map container in onCreateView, so setScrollView2 must be called before the
     * view exists for it to take effect.
     */
    private ScrollView scrollView;

    private View searchLayout;
    /**
     * Kept so that setSearchVisible can be called before the view exists. onCreateView applies it
     * to the inflated layout.
     */
    private boolean searchVisible = true;

    /**
     * Converts a pixel position in the map view to the geographic point under it, using the map's
     * current projection.
     */
    private LatLng screenToLatLng(Point p) {
        return mapView.getMap().getProjection().fromScreenLocation(p);
    }

    /**
     * Adds a default-icon marker whose snippet holds the entity id. The stale-marker passes match
     * markers to entities by this snippet.
     */
    private void addMarker3(LatLng latLng, String macId) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.title(getString(R.string.monitor_device_code));
        markerOptions.snippet(macId);
        Marker marker = mapView.getMap().addMarker(markerOptions);
        marker.setObject("Marker");
    }

    /**
     * Finds the facility whose id equals the marker's snippet, removes it from the list and
     * returns whether one was found. Because the method returns right after the removal, the loop
     * never advances its iterator after the list changes. With duplicate ids, only the first match
     * is removed.
     */
    private boolean removeMatchedFacility(Marker marker, List<FacilityMapBean> facilities) {
        int position = -1;
        for (FacilityMapBean facilityMapBean : facilities) {
            ++position;
            if (TextUtils.equals(marker.getSnippet(), facilityMapBean.id)) {
                facilities.remove(position);
                return true;
            }
        }
        return false;
    }

    /**
     * Does the same match-and-remove as the facility version, keyed on the machine id.
     */
    private boolean removeMatchedMachine(Marker marker, List<MachineBean> machines) {
        int position = -1;
        for (MachineBean machine : machines) {
            ++position;
            if (TextUtils.equals(marker.getSnippet(), machine.id)) {
                machines.remove(position);
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps each on-screen tagged marker whose snippet matches a facility and drops that facility
     * from the list; tagged markers with no match are removed. Afterwards the list holds only
     * facilities without a marker, so showFacilities draws only those. Example: with markers for A
     * and B on screen and facilities [B, C], A's marker is removed, B leaves the list and only C
     * is drawn. The caller's list is changed in place.
     */
    private void clearStaleFacilityMarkers(List<FacilityMapBean> facilities) {
        List<Marker> mapScreenMarkers = mapView.getMap().getMapScreenMarkers();
        if (mapScreenMarkers != null) {
            for (Marker marker : mapScreenMarkers) {
                // Only markers tagged by this fragment are touched; untagged markers are left as
                // they are.
                if (marker.getObject() != null && TextUtils.equals(marker.getObject().toString(), "Marker")) {
                    if (!removeMatchedFacility(marker, facilities)) {
                        marker.remove();
                    }
                }
            }
        }
    }

    /**
     * Machine counterpart of clearStaleFacilityMarkers, with the same in-place change to the
     * caller's list.
     */
    private void clearStaleMachineMarkers(List<MachineBean> allMachines) {
        List<Marker> mapScreenMarkers = mapView.getMap().getMapScreenMarkers();
        if (mapScreenMarkers != null) {
            for (Marker marker : mapScreenMarkers) {
                if (marker.getObject() != null && TextUtils.equals(marker.getObject().toString(), "Marker")) {
                    if (!removeMatchedMachine(marker, allMachines)) {
                        marker.remove();
                    }
                }
            }
        }
    }

    /**
     * Returns this so a host can chain the call onto the constructor.
     */
    public MapFragment setListener(MapListener listener) {
        this.listener = listener;
        return this;
    }

    public void setScrollView2(ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    /**
     * Removes stale markers first, then adds a marker for each remaining machine that has a
     * coordinate. A null list leaves the map unchanged, and any exception is printed and
     * swallowed.
     */
    public void showMachines(List<MachineBean> machines) {
        if (machines != null) {
            try {
                clearStaleMachineMarkers(machines);

                for (MachineBean machine : machines) {
                    if (machine.coord != null) {
                        // Coordinates store longitude in x and latitude in y, while LatLng takes
                        // latitude first.
                        addMarker3(new LatLng(machine.coord.y, machine.coord.x), machine.id);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Can be called before the view exists. The value is stored here and applied when the layout
     * is inflated.
     */
    public void setSearchVisible(boolean visible) {
        searchVisible = visible;
        if (searchLayout != null) {
            searchLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Facility version of showMachines: a null list is ignored, stale markers are cleared, and
     * each remaining facility with a coordinate gets a marker.
     */
    public void showFacilities(List<FacilityMapBean> facilities) {
        if (facilities != null) {
            try {
                clearStaleFacilityMarkers(facilities);

                for (FacilityMapBean facility : facilities) {
                    if (facility.coord != null) {
                        addMarker3(new LatLng(facility.coord.y, facility.coord.x), facility.id);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs after onCreateView, so mapView exists by the time the bids parsed in onCreate are drawn
     * and framed.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (bids != null) {
            fitBidsInView(bids);
        }
    }

    /**
     * Because && binds tighter than ||, a coordinate counts as empty when it is null or when both
     * x and y are zero.
     */
    private boolean isEmptyCoord(CoordBean coord) {
        return coord == null || coord.x == 0 && coord.y == 0;
    }

    /**
     * Draws one bid marker whose icon is rendered from an inflated layout showing the address in
     * black, then adds its position to the bounds builder. Empty coordinates are skipped, so they
     * neither show a marker nor widen the bounds.
     */
    private void addCoordMarker(CoordBean coord, String orderId, String address, LatLngBounds.Builder builder) {
        if (!isEmptyCoord(coord)) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(new LatLng(coord.y, coord.x));
            markerOptions.title(orderId);
            markerOptions.snippet(address);

            View view = LayoutInflater.from(getContext()).inflate(R.layout.group_map_mark, null);
            TextView title = (TextView) view.findViewById(R.id.title);
            title.setText(address);
            title.setTextColor(Color.parseColor("#000000"));
            markerOptions.icon(BitmapDescriptorFactory.fromView(view));

            Marker marker = mapView.getMap().addMarker(markerOptions);
            marker.setObject("Marker");
            builder.include(marker.getPosition());
        }
    }

    /**
     * Draws a marker for each bid, then frames every drawn marker with the camera. The builder is
     * filled synchronously here and read later inside the delayed Runnable.
     */
    private void fitBidsInView(final List<TaskDescBean.Bid> bids) {
        if (bids != null) {
            try {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (TaskDescBean.Bid bidder : bids) {
                    addCoordMarker(bidder.coord, bidder.id, bidder.name, builder);
                }

                // The camera move is delayed 200 ms, presumably so the map has a size before the
                // bounds are fitted. The 15 is padding in pixels. If no bid had a usable
                // coordinate, builder.build() throws inside the Runnable, and it is caught there
                // because the surrounding catch does not reach it.
                mapView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mapView.getMap().animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 15));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 200);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Intermediate camera moves are ignored; only the end of a move is reported.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    /**
     * Projects the view's top-left pixel and its bottom-right pixel to map coordinates and reports
     * them with the camera position, giving the listener the visible area. For a 1080×1920 view,
     * the pixels used are (0, 0) and (1080, 1920).
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        LatLng topLeft = screenToLatLng(new Point(0, 0));
        LatLng bottomRight = screenToLatLng(new Point(mapView.getWidth(), mapView.getHeight()));

        if (listener != null) {
            listener.onMapMoved(cameraPosition, topLeft, bottomRight);
        }
    }

    /**
     * Sends the trimmed search text to the listener and ignores blank text. The local keyword
     * shadows the field.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search:
                String keyword = searchEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(keyword)) {
                    if (listener != null) {
                        listener.onSearchSubmit(keyword);
                    }
                }
                break;
        }
    }

    /**
     * Reads the prefill keyword, which defaults to empty, and the bids JSON. bids stays null when
     * that string is missing or empty.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            keyword = getArguments().getString("ARGUMENTS_KEY_KEYWORD", "");
            String bidsStr = getArguments().getString("ARGUMENTS_KEY_BIDS", "");
            if (!TextUtils.isEmpty(bidsStr)) {
                bids = JsonUtil.fromJsonList(bidsStr, new TypeToken<List<TaskDescBean.Bid>>() {
                });
            }
        }
    }

    /**
     * Inflates the layout and applies the stored search visibility and keyword. It then passes the
     * scroll view to the map container and sets up the map: location display on, zoom buttons off,
     * location button on, and this fragment registered for camera and marker events.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.manufacturer_map_fragment, container, false);

        searchLayout = view.findViewById(R.id.search_layout);
        searchLayout.setVisibility(searchVisible ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.search).setOnClickListener(this);
        searchEdit = (EditText) view.findViewById(R.id.search_edit);
        if (!TextUtils.isEmpty(keyword)) {
            searchEdit.setText(keyword);
            // Places the cursor after the prefilled text.
            searchEdit.setSelection(keyword.length());
        }

        AddressInfoMapContainer mapContainer = (AddressInfoMapContainer) view.findViewById(R.id.map_layout);
        mapContainer.setScrollView(scrollView);

        mapView = (TextureMapView) view.findViewById(R.id.map);
        // The map view must get onCreate with the saved state before its map is used.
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
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The map view is destroyed together with the fragment's view, which owns it.
        mapView.onDestroy();
    }

    /**
     * Returning true marks the click as handled, so the map skips its default marker-click
     * behaviour.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Forwarded so that the map view pauses with the fragment.
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Forwarded so that the map view resumes with the fragment.
        mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Lets the map view store its own state in the fragment's bundle.
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Implemented by hosts to receive search submissions and the visible area after each camera
     * move.
     */
    public interface MapListener {

        void onSearchSubmit(String keyword);

        void onMapMoved(CameraPosition cameraPosition, LatLng topLeft, LatLng bottomRight);
    }
}
