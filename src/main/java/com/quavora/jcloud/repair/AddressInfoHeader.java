/*
 * Shows the one party chosen by setData, owner or dealer, as name, address, company and phone.
 * Below that is a map with a labelled marker for the owner, the dealer and each contact that has a
 * non-zero coordinate. setData stores every party, fills the text fields through bindInfo and
 * rebuilds the markers in fitMapBounds, which also fits the camera around them. The phone field
 * dials its shown text, and the navigate button routes to the chosen party's coordinate. The host
 * must forward its lifecycle calls to the embedded TextureMapView and can pass its ScrollView so
 * map gestures are not taken by the page.
 */
package com.quavora.jcloud.repair;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.quavora.jcloud.R;
import com.quavora.jcloud.base.util.ToastUtil;
import com.quavora.jcloud.common.MapNavigator;
import com.quavora.jcloud.common.util.CommonUtils;
import com.quavora.jcloud.common.bean.ContactBean;
import com.quavora.jcloud.common.bean.CoordBean;
import com.quavora.jcloud.common.bean.TaskDescBean;

import java.util.ArrayList;
import java.util.List;

public class AddressInfoHeader extends FrameLayout implements AMap.OnMarkerClickListener {
    private TextureMapView mapView;
    private TextView nameView;
    private TextView addressView;
    private TextView companyView;
    private TextView phoneView;
    private TaskDescBean.Owner owner;
    private TaskDescBean.Dealer dealer;
    private List<ContactBean> contacts;
    private int role;
    private ContactBean currentContact;
    private MyLocationStyle locationStyle;
    private AddressInfoMapContainer mapContainer;
    private boolean showOwner;
    /**
     * Markers added by addMarker. fitMapBounds empties it through clearMarkers before each
     * rebuild, then checks it to decide whether to move the camera.
     */
    private final List<Marker> partyMarkers = new ArrayList<>();

    public AddressInfoHeader(Context context) {
        super(context);
        initViews();
    }

    public AddressInfoHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public AddressInfoHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }


    /**
     * Adds a marker only for a non-empty coordinate, drawing its icon from the group_map_mark
     * layout with the title in black, and widens the bounds builder to include it. CoordBean y
     * becomes latitude and x longitude, matching the LatLng argument order.
     */
    private void addMarker(String title, CoordBean coord, LatLngBounds.Builder builder) {
        if (!isEmptyCoord(coord)) {
            MarkerOptions options = new MarkerOptions();
            options.position(new LatLng(coord.y, coord.x));
            options.title(title);
            View view = View.inflate(getContext(), R.layout.group_map_mark, null);
            TextView titleView = (TextView) view.findViewById(R.id.title);
            titleView.setText(title);
            titleView.setTextColor(Color.parseColor("#000000"));
            options.icon(BitmapDescriptorFactory.fromView(view));
            Marker marker = mapView.getMap().addMarker(options);
            // Kept so that clearMarkers removes them, else they would pile up on each setData.
            marker.setObject("Marker");
            partyMarkers.add(marker);
            builder.include(marker.getPosition());
        }
    }

    /**
     * A coordinate of exactly (0, 0) counts as missing, the same as null; a party at x 0, y 5
     * still gets a marker.
     */
    private boolean isEmptyCoord(CoordBean coord) {
        return coord == null || (coord.x == 0 && coord.y == 0);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return true;
    }

    private void initViews() {
        inflate(getContext(), R.layout.repair_address_info_header, this);
        nameView = (TextView) findViewById(R.id.name);
        phoneView = (TextView) findViewById(R.id.phone);
        // Dials whatever the field shows, so when bindInfo has masked the number, the masked text
        // is what gets passed on.
        phoneView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.dial(v.getContext(), phoneView.getText().toString());
            }
        });
        addressView = (TextView) findViewById(R.id.address);
        companyView = (TextView) findViewById(R.id.company);
        findViewById(R.id.navigate).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same test as isEmptyCoord, inverted: a null or (0, 0) coordinate shows a toast
                // instead of navigating.
                if (currentContact != null && currentContact.coord != null
                        && (currentContact.coord.x != 0 || currentContact.coord.y != 0)) {
                    MapNavigator.navigate(v.getContext(), currentContact.coord.y, currentContact.coord.x);
                } else {
                    ToastUtil.showToast(R.string.repair_navigate_no_coord);
                }
            }
        });
        // Holds the map. setScrollView hands the page's ScrollView to it so drags on the map stay
        // with the map.
        mapContainer = (AddressInfoMapContainer) findViewById(R.id.address_info_map_container);
        initMap();
    }

    private void initMap() {
        mapView = (TextureMapView) findViewById(R.id.address_info_map_view);
        // Turns on the device location layer with the SHOW style, hides the zoom buttons and keeps
        // the my-location button.
        locationStyle = new MyLocationStyle();
        locationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_SHOW);
        locationStyle.showMyLocation(true);
        mapView.getMap().setMyLocationStyle(locationStyle);
        mapView.getMap().setMyLocationEnabled(true);
        mapView.getMap().getUiSettings().setZoomControlsEnabled(false);
        mapView.getMap().getUiSettings().setMyLocationButtonEnabled(true);
        mapView.getMap().setOnMarkerClickListener(this);
    }

    private void bindInfo() {
        // Needs currentContact set; only setData calls this, after assigning it.
        nameView.setText(currentContact.name);
        // A contact with a null address shows an empty address field.
        addressView.setText(currentContact.address == null ? "" : currentContact.address.toString());
        companyView.setText(currentContact.company);

        String phone = currentContact.mobile;
        // A null or empty number is set as is, so the field is cleared rather than masked.
        if (!TextUtils.isEmpty(phone)) {
            // roles 1 and 2 always see the full number; otherwise the owner's number is masked
            if (role == 1 || role == 2 || !showOwner) {
                phoneView.setText(phone);
            } else {
                phoneView.setText(CommonUtils.maskString(phone));
            }
        } else {
            phoneView.setText(phone);
        }
    }

    private void fitMapBounds() {
        clearMarkers();

        // Owner, dealer, then contacts all go into one bounds builder, so the camera frames every
        // party that has a coordinate.
        final LatLngBounds.Builder builder = new LatLngBounds.Builder();
        if (owner != null) {
            addMarker(owner.company, owner.coord, builder);
        }
        if (dealer != null) {
            addMarker(dealer.company, dealer.coord, builder);
        }
        if (contacts != null) {
            for (ContactBean contact : contacts) {
                addMarker(contact.name, contact.coord, builder);
            }
        }

        // The camera move waits 200 ms, giving the view time to be measured, since a bounds update
        // needs a laid-out map. If no marker was added, the camera is left where it is.
        if (partyMarkers.isEmpty()) {
            return;
        }
        mapView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The second argument is padding in pixels around the bounds, keeping edge markers
                // off the map border.
                mapView.getMap().animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 15));
            }
        }, 200);
    }

    private void clearMarkers() {
        // Every marker added here goes, on screen or not.
        for (Marker marker : partyMarkers) {
            marker.remove();
        }
        partyMarkers.clear();
    }

    /**
     * These lifecycle methods only forward to the map view; the host must call each at its
     * matching point for the map to render and free its resources.
     */
    public void onDestroy() {
        mapView.onDestroy();
    }

    public void onCreate(Bundle savedInstanceState) {
        mapView.onCreate(savedInstanceState);
    }

    public void setData(TaskDescBean.Owner owner, TaskDescBean.Dealer dealer, List<ContactBean> contacts, int role, boolean showOwner) {
        // Owner and Dealer are both used as a ContactBean here, and showOwner picks which one
        // fills the text fields and the navigate target. If that one is null, the header is hidden
        // and the earlier data is left as it was, even when the other party exists.
        ContactBean address = showOwner ? owner : dealer;
        if (address == null) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            this.owner = owner;
            this.dealer = dealer;
            this.role = role;
            this.contacts = contacts;
            this.showOwner = showOwner;
            this.currentContact = address;
            bindInfo();
            fitMapBounds();
        }
    }

    public void onResume() {
        mapView.onResume();
    }

    public void onSaveInstanceState(Bundle outState) {
        mapView.onSaveInstanceState(outState);
    }

    public void onPause() {
        mapView.onPause();
    }

    /**
     * Without this call the map container has no ScrollView to ask, so vertical drags on the map
     * can scroll the page.
     */
    public void setScrollView(ScrollView scrollView) {
        mapContainer.setScrollView(scrollView);
    }
}
