/*
 * Searches manufacturer machines by keyword and shows the results both in a list and as markers on
 * an embedded MapFragment. The keyword comes in the launch intent; it is passed to the map
 * fragment to prefill the search box and is searched right away. Later searches come back through
 * onSearchSubmit when the fragment's search button is pressed. A progress overlay is shown while
 * each request runs.
 */
package com.quavora.jcloud.monitor.manufacturer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.google.gson.reflect.TypeToken;
import com.quavora.jcloud.BaseActivity;
import com.quavora.jcloud.R;
import com.quavora.jcloud.api.ApiClient;
import com.quavora.jcloud.base.okhttp.BaseRequest;
import com.quavora.jcloud.base.util.JsonUtil;
import com.quavora.jcloud.base.util.ToastUtil;
import com.quavora.jcloud.common.bean.MachineBean;

import java.util.List;

public class SearchActivity extends BaseActivity implements View.OnClickListener, MapFragment.MapListener {

    private View progressLayout;
    private RecyclerView recyclerView;
    private MachineAdapter adapter;
    private MapFragment mapFragment;

    /**
     * The keyword travels under the machine-id extra and is read back in onCreate.
     */
    public static void start(Context context, String machineId) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("KEY_MACHINE_ID", machineId);
        context.startActivity(intent);
    }

    /**
     * Shows the progress overlay and requests machines for the keyword. On success, it parses the
     * response body as a JSON list and fills both the list and the map; a null parse leaves both
     * unchanged. The overlay is hidden after success or failure unless the activity is finishing.
     */
    private void loadMachines(String machineId) {
        progressLayout.setVisibility(View.VISIBLE);
        ApiClient.getManufacturer(machineId, new BaseRequest.ResponseCallback() {

            private void hideProgress() {
                if (!isFinishing()) {
                    progressLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                ToastUtil.showToast(message);
                hideProgress();
            }

            @Override
            public void onSuccess(String data) {
                List<MachineBean> machines = JsonUtil.fromJsonList(data, new TypeToken<List<MachineBean>>(){});
                if (machines != null) {
                    adapter.setItems(machines);
                    mapFragment.showMachines(machines);
                }
                hideProgress();
            }
        });
    }

    /**
     * Area changes are not used here; results come only from keyword searches.
     */
    @Override
    public void onMapMoved(CameraPosition cameraPosition, LatLng topLeft, LatLng bottomRight) {

    }

    /**
     * Runs a new search with the keyword submitted from the map fragment's search bar; an empty
     * keyword is ignored.
     */
    @Override
    public void onSearchSubmit(String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            loadMachines(keyword);
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.back:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manufacturer_search_activity);

        findViewById(R.id.back).setOnClickListener(this);
        progressLayout = findViewById(R.id.circle_progressBar_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        adapter = new MachineAdapter();
        recyclerView.setAdapter(adapter);

        String machineId = getIntent().getStringExtra("KEY_MACHINE_ID");
        mapFragment = new MapFragment().setListener(this);
        Bundle bundle = new Bundle();
        // Prefills the map fragment's search box with the keyword from the launch intent.
        bundle.putString("ARGUMENTS_KEY_KEYWORD", machineId);
        mapFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.map_container, mapFragment).commit();

        // First search, using the keyword from the intent.
        loadMachines(machineId);
    }
}
