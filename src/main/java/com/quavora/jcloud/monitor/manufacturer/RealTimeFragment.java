/*
 * Combines a map of facilities with a pull-to-refresh list of recent alarms and tasks. It embeds a
 * MapFragment with the search bar hidden. As that fragment's MapListener, it queries the
 * facilities inside the visible area after each camera move and draws them. The list loads once
 * when the activity is created and again on each pull. Tapping the register guide opens
 * registration, and a submitted search opens SearchActivity.
 */
package com.quavora.jcloud.monitor.manufacturer;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.google.gson.reflect.TypeToken;
import com.quavora.jcloud.AppConst;
import com.quavora.jcloud.BaseFragment;
import com.quavora.jcloud.R;
import com.quavora.jcloud.api.ApiClient;
import com.quavora.jcloud.base.okhttp.BaseRequest;
import com.quavora.jcloud.base.util.JsonUtil;
import com.quavora.jcloud.base.util.ToastUtil;
import com.quavora.jcloud.common.bean.FacilityMapBean;
import com.quavora.jcloud.common.bean.RecentAlarmBean;
import com.quavora.jcloud.common.bean.RecentTaskBean;
import com.quavora.jcloud.common.bean.UserBean;
import com.quavora.jcloud.me.UserManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RealTimeFragment extends BaseFragment implements MapFragment.MapListener {

    /**
     * A new child map fragment is created on each onCreateView.
     */
    private MapFragment mapFragment;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recycler;
    private RealTimeAdapter adapter;
    /**
     * Tag of the latest facility query. Responses that carry any other tag are dropped.
     */
    private String requestTag;

    private void openRegister() {
        ManufacturerRegisterActivity.startRegister(getContext());
    }

    /**
     * Fetches recent alarms and tasks and rebuilds the whole list from the response.
     */
    private void loadRecent() {
        ApiClient.getRealtimeManufacturer(new BaseRequest.ResponseCallback() {

            // Stops the pull-to-refresh spinner, whether the load came from a pull or from the
            // first load.
            private void stopRefreshing() {
                if (swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                // UI work is skipped once the fragment reports itself detached or destroyed, since
                // a response can arrive after the view is gone.
                if (!isDetachedOrDestroyed()) {
                    ToastUtil.showToast(message);
                    stopRefreshing();
                }
            }

            @Override
            public void onSuccess(String data) {
                if (!isDetachedOrDestroyed()) {
                    // A new list is built on each load and handed to the adapter whole, replacing
                    // every previous row. If parsing throws partway, the rows added before the
                    // failure are still shown.
                    List<ManufacturerItem> items = new ArrayList<ManufacturerItem>();
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        List<RecentAlarmBean> recentAlarms = JsonUtil.fromJsonList(jsonObject.optString("recentAlarm"),
                                new TypeToken<List<RecentAlarmBean>>() {});

                        // The heading is added only when there is at least one alarm, so an empty
                        // section gets no heading.
                        if (recentAlarms != null && recentAlarms.size() != 0) {
                            items.add(new HeaderItem(getString(R.string.monitor_recent_alarm_title)));
                            items.addAll(recentAlarms);
                        }

                        UserBean userBean = UserManager.getInstance().getUser();
                        // If the user, its info or its role list is null, this check fails and the
                        // task section is shown instead.
                        if (userBean != null && userBean.info != null && userBean.info.roles != null
                                && AppConst.containsRole(userBean.info.roles, "ROLE_USER")) {
                            // plain users get the register guide instead of recent tasks
                            items.add(new RegisterGuideItem());
                        } else {
                            // recentTask is parsed only in this branch, so it is ignored for users
                            // who get the guide.
                            List<RecentTaskBean> recentTasks = JsonUtil.fromJsonList(jsonObject.optString("recentTask"),
                                    new TypeToken<List<RecentTaskBean>>() {});

                            if (recentTasks != null && recentTasks.size() != 0) {
                                items.add(new HeaderItem(getString(R.string.monitor_recent_task_title)));
                                items.addAll(recentTasks);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Also runs after a parse failure, so the spinner always stops here.
                    adapter.setItems(items);
                    stopRefreshing();
                }
            }
        });
    }

    @Override
    public void onMapMoved(CameraPosition cameraPosition, LatLng topLeft, LatLng bottomRight) {
        // Each query gets a fresh tag, and a response is applied only if its "code" field equals
        // the tag current when the response arrives. Example: camera moves at 1000 ms and 1200 ms
        // leave the tag at "1200", so a late reply tagged "1000" is dropped.
        requestTag = String.valueOf(System.currentTimeMillis());
        // The area is sent as top-left longitude and latitude, followed by bottom-right longitude
        // and latitude.
        ApiClient.queryFacilitiesInArea(topLeft.longitude, topLeft.latitude, bottomRight.longitude, bottomRight.latitude, requestTag, new BaseRequest.ResponseCallback() {
            @Override
            public void onFailure(int code, String message) {
                if (!isDetachedOrDestroyed()) {
                    ToastUtil.showToast(message);
                }
            }

            @Override
            public void onSuccess(String data) {
                if (!isDetachedOrDestroyed()) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        String tag = jsonObject.optString("code");
                        if (TextUtils.equals(tag, requestTag)) {
                            List<FacilityMapBean> facilities = JsonUtil.fromJsonList(jsonObject.optString("cncs"), new TypeToken<List<FacilityMapBean>>() {
                            });
                            // showFacilities keeps markers already drawn for the returned
                            // facilities and removes the others.
                            mapFragment.showFacilities(facilities);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onSearchSubmit(String keyword) {
        // Guards against an empty keyword before the search screen is opened.
        if (!TextUtils.isEmpty(keyword)) {
            SearchActivity.start(getContext(), keyword);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // First load of the list; later loads come from the pull-to-refresh listener.
        loadRecent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.manufacturer_real_time_fragment, container, false);

        mapFragment = new MapFragment().setListener(this);
        getChildFragmentManager().beginTransaction().replace(R.id.map_container, mapFragment).commit();
        // commit runs asynchronously, so the map fragment has no view yet. setSearchVisible stores
        // the value, and MapFragment applies it when it builds its view.
        mapFragment.setSearchVisible(false);

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRecent();
            }
        });

        recycler = (RecyclerView) view.findViewById(R.id.recycler);
        // Taps on the guide row open the registration screen.
        adapter = new RealTimeAdapter(new RealTimeAdapter.OnGuideClickListener() {
            @Override
            public void onGuideClick() {
                openRegister();
            }
        });
        recycler.setAdapter(adapter);
        return view;
    }
}
