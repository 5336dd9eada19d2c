/*
 * Lists the companies the user follows, fetched with ApiClient.getAttentionCompany on creation and
 * on pull-to-refresh. Each response is parsed into CompanyBean objects that feed both the list
 * adapter and a set of map markers, and the camera is then fitted to those markers, even though
 * onCreate hides the map container. A row's cancel button calls cancelCompanyAttention and treats
 * the response as the new company list, while a tap elsewhere on the row opens
 * CompanyInfoActivity. Network callbacks return early once the activity is finishing or destroyed,
 * so no views are touched after that.
 */
package com.quavora.jcloud.taskresources;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.google.gson.reflect.TypeToken;
import com.quavora.jcloud.BaseActivity;
import com.quavora.jcloud.R;
import com.quavora.jcloud.api.ApiClient;
import com.quavora.jcloud.base.okhttp.BaseRequest;
import com.quavora.jcloud.base.recyclerview.LoadMoreAdapter;
import com.quavora.jcloud.base.util.JsonUtil;
import com.quavora.jcloud.base.util.ToastUtil;
import com.quavora.jcloud.common.bean.CompanyBean;
import com.quavora.jcloud.common.bean.CoordBean;
import com.quavora.jcloud.repair.user.CompanyInfoActivity;

import java.util.ArrayList;
import java.util.List;

public class AttentionUserActivity extends BaseActivity implements AMap.OnCameraChangeListener,
        AMap.OnMarkerClickListener {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private View progressLayout;
    private MapView mapView;
    /**
     * Holds exactly the markers this screen added, which lets clearMarkers remove them without
     * touching other markers on the map.
     */
    private final List<Marker> companyMarkers = new ArrayList<>();
    private MyLocationStyle locationStyle;
    private AttentionCompanyAdapter adapter;

    public static void start(Context context) {
        context.startActivity(new Intent(context, AttentionUserActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_resources_attention_user_activity);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The MapView needs onCreate with the saved state before it is used; onResume, onPause,
        // onDestroy and onSaveInstanceState below pass the rest of the activity lifecycle on to
        // it.
        initMap(savedInstanceState);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadAttentionUsers();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        adapter = new AttentionCompanyAdapter();
        recyclerView.setAdapter(adapter);
        progressLayout = findViewById(R.id.circle_progressBar_layout);

        // The map is hidden, but markers are still built and the camera still moves on each load.
        findViewById(R.id.map_layout).setVisibility(View.GONE);

        // First load; later loads come from pull-to-refresh or from cancel responses.
        loadAttentionUsers();
    }

    private void initMap(Bundle savedInstanceState) {
        mapView = (MapView) findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        locationStyle = new MyLocationStyle();
        locationStyle.myLocationType(1);
        locationStyle.showMyLocation(true);
        mapView.getMap().setMyLocationStyle(locationStyle);
        mapView.getMap().setMyLocationEnabled(true);
        mapView.getMap().getUiSettings().setZoomControlsEnabled(false);
        mapView.getMap().getUiSettings().setMyLocationButtonEnabled(true);
        // This activity is both listener; onCameraChange and onCameraChangeFinish do nothing, and
        // onMarkerClick only consumes the click.
        mapView.getMap().setOnCameraChangeListener(this);
        mapView.getMap().setOnMarkerClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the MapView restore its state on the next onCreate, through initMap.
        mapView.onSaveInstanceState(outState);
    }

    private void addCompanyMarker(CompanyBean company, LatLngBounds.Builder boundsBuilder) {
        // Companies with no coordinates, or with coordinates exactly at 0,0, get no marker and do
        // not widen the camera bounds.
        if (isInvalidCoord(company.coord)) {
            return;
        }
        MarkerOptions markerOptions = new MarkerOptions();
        // LatLng takes latitude first, so y is used as latitude and x as longitude.
        markerOptions.position(new LatLng(company.coord.y, company.coord.x));
        // The marker title carries the company id and the snippet carries the company field.
        markerOptions.title(company.id);
        markerOptions.snippet(company.company);
        View markerView = View.inflate(this, R.layout.group_map_mark, null);
        TextView localText = (TextView) markerView.findViewById(R.id.title);
        localText.setText(company.name);
        localText.setTextColor(Color.parseColor("#000000"));
        // The inflated view is turned into a bitmap at this point, so later changes to markerView
        // do not reach the marker.
        markerOptions.icon(BitmapDescriptorFactory.fromView(markerView));
        Marker marker = mapView.getMap().addMarker(markerOptions);
        // Tag the marker so clearMarkers() can find it again
        marker.setObject("Marker");
        companyMarkers.add(marker);
        // Each placed marker widens the bounds that showCompanies later uses to fit the camera.
        boundsBuilder.include(marker.getPosition());
    }

    @Override
    public boolean onMarkerClick(Marker marker) {

        // Returning true marks the click as handled, so the map's default marker-click behaviour
        // does not run.
        return true;
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
    }

    private void parseCompanies(String json) {
        // The initial load, refresh and cancel responses all come through here, so the list and
        // the markers are filled from the same parsed list.
        List<CompanyBean> companies = JsonUtil.fromJsonList(json, new TypeToken<List<CompanyBean>>() {
        });
        adapter.setItems(companies);
        showCompanies(companies);
    }

    private void showCompanies(List<CompanyBean> companies) {
        // If parsing gives null, the existing markers and camera are left as they are.
        if (companies == null) {
            return;
        }

        // Old markers are removed first so repeated loads do not stack duplicates.
        clearMarkers();

        // Final so the delayed Runnable can read the builder after the loop has filled it.
        final LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        for (CompanyBean company : companies) {
            addCompanyMarker(company, boundsBuilder);
        }

        // After a 200 ms delay, the camera fits all added markers with 15 px padding. With no
        // marker added, build() throws and the camera stays where it is.
        mapView.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    mapView.getMap().animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 15));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 200);
    }

    private boolean isInvalidCoord(CoordBean coord) {
        // Exact comparison: only a pair where both values are zero counts as invalid, so for
        // example (0, 5) is kept.
        return coord == null || (coord.x == 0.000000 && coord.y == 0.000000);
    }


    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    private void loadAttentionUsers() {
        ApiClient.getAttentionCompany(new BaseRequest.ResponseCallback() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // Returns before touching any view once the activity is going away.
                if (isDestroyedOrFinishing()) {
                    return;
                }
                progressLayout.setVisibility(View.GONE);
                // Stops the pull-to-refresh spinner in both outcomes, so a failed refresh does not
                // leave it spinning.
                refreshLayout.setRefreshing(false);
                ToastUtil.showToast(errorMsg);
            }

            @Override
            public void onSuccess(String result) {
                if (isDestroyedOrFinishing()) {
                    return;
                }
                progressLayout.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
                parseCompanies(result);
            }
        });
    }

    private class AttentionCompanyAdapter extends LoadMoreAdapter<CompanyBean> {

        @Override
        protected RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
            return new CompanyHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.task_resources_attention_user_item, parent, false));
        }

        @Override
        protected void bindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
            CompanyHolder companyHolder = (CompanyHolder) holder;
            CompanyBean item = getItem(position);
            companyHolder.nameView.setText(item.company);
            companyHolder.addressView.setText(item.address == null ? "" : item.address.toString(false));
        }

        private class CompanyHolder extends ClickableViewHolder {

            TextView nameView;
            TextView addressView;

            public CompanyHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.company_name);
                addressView = (TextView) itemView.findViewById(R.id.company_address);
                // The cancel button and the whole row both go to onItemClick, which tells them
                // apart by view id.
                itemView.findViewById(R.id.cancel_attention).setOnClickListener(this);
                itemView.setOnClickListener(this);
            }

            @Override
            protected void onItemClick(View v, int position) {
                switch (v.getId()) {
                    case R.id.cancel_attention:
                        // The progress view stays visible until the cancel request returns, in
                        // either outcome.
                        progressLayout.setVisibility(View.VISIBLE);
                        ApiClient.cancelCompanyAttention(AttentionCompanyAdapter.this.getItem(position).id,
                                new BaseRequest.ResponseCallback() {
                            @Override
                            public void onFailure(int errorCode, String errorMsg) {
                                if (isDestroyedOrFinishing()) {
                                    return;
                                }
                                progressLayout.setVisibility(View.GONE);
                                ToastUtil.showToast(errorMsg);
                            }

                            @Override
                            public void onSuccess(String result) {
                                if (isDestroyedOrFinishing()) {
                                    return;
                                }
                                progressLayout.setVisibility(View.GONE);
                                ToastUtil.showToast(R.string.public_handle_success);
                                // The cancel response is parsed as the updated company list, which
                                // refreshes both the list and the markers.
                                parseCompanies(result);
                            }
                        });
                        break;
                    default:
                        // Any other view, that is the row itself, opens the company's info page,
                        // passing "attention_user" along with the id.
                        CompanyInfoActivity.start(v.getContext(), AttentionCompanyAdapter.this.getItem(position).id, "attention_user");
                        break;
                }
            }
        }

    }

    /**
     * Removes only the markers that addCompanyMarker added, on screen or not. Other markers on the
     * map stay.
     */
    private void clearMarkers() {
        for (Marker marker : companyMarkers) {
            marker.remove();
        }
        companyMarkers.clear();
    }

}
