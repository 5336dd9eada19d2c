/*
 * Lists the workers bound to the current account and marks them on the map inherited from
 * RepairMapActivity. loadPersons fetches the list, fills the adapter and draws the markers. It
 * runs on every resume, on pull to refresh and after a successful delete. The add button and the
 * list footer both open ScanQrCodeActivity to bind a new worker, and the onResume after returning
 * reloads the list.
 */
package com.quavora.jcloud.me;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.quavora.jcloud.R;
import com.quavora.jcloud.api.ApiClient;
import com.quavora.jcloud.base.okhttp.BaseRequest;
import com.quavora.jcloud.base.recyclerview.LoadMoreAdapter;
import com.quavora.jcloud.base.util.JsonUtil;
import com.quavora.jcloud.base.util.ToastUtil;
import com.quavora.jcloud.common.bean.AssignBean;
import com.quavora.jcloud.repair.RepairMapActivity;

import java.util.List;

public class PersonManagerActivity extends RepairMapActivity implements View.OnClickListener {
    private PersonAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    
    private View progressLayout;
    
    /**
     * Whichever action started the load, both the progress overlay and the pull-to-refresh spinner
     * are hidden when it ends.
     */
    private void loadPersons() {
        ApiClient.getWorkers(new BaseRequest.ResponseCallback() {
            @Override
            public void onError(int errorCode, String msg) {
                // Callbacks can arrive after the activity is finishing; then no views are touched.
                if (!isDestroyedOrFinishing()) {
                    hideProgress();
                    ToastUtil.showToast(msg);
                }
            }

            private void hideProgress() {
                progressLayout.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(String response) {
                if (!isDestroyedOrFinishing()) {
                    // The reply is parsed as a JSON array of AssignBean, and the same list feeds
                    // both the adapter and the map markers so the two stay in step.
                    List<AssignBean> assignBeans = JsonUtil.fromJsonList(response, new TypeToken<List<AssignBean>>() {
                    });
                    adapter.setItems(assignBeans);
                    showAssignMarkers(assignBeans);
                    hideProgress();
                }
            }
        });
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
        }
    }
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_person_manager_activity);
        findViewById(R.id.back).setOnClickListener(this);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadPersons();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        adapter = new PersonAdapter();
        adapter.setItemClickListener(new LoadMoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                // The adapter passes the view that was clicked. The delete button asks for
                // confirmation first; any other view in the row moves the map camera to that
                // worker's coordinates.
                switch (view.getId()) {
                    case R.id.delete:
                        new AlertDialog.Builder(view.getContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle(R.string.me_delete_dialog_title).setMessage(R.string.me_delete_dialog_msg).setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                progressLayout.setVisibility(View.VISIBLE);
                                // The item is looked up by the row position captured at click
                                // time, when the user confirms.
                                ApiClient.deleteWorker(adapter.getItem(position).id, new BaseRequest.ResponseCallback() {
                                    @Override
                                    public void onError(int errorCode, String msg) {
                                        if (!isDestroyedOrFinishing()) {
                                            ToastUtil.showToast(msg);
                                            progressLayout.setVisibility(View.GONE);
                                        }
                                    }

                                    @Override
                                    public void onSuccess(String response) {
                                        if (!isDestroyedOrFinishing()) {
                                            // The overlay is not hidden here; the reload's own
                                            // callback hides it once the new list is shown.
                                            loadPersons();
                                        }
                                    }
                                });
                            }
                        }).setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
                            // Cancel only closes the dialog.
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create().show();
                        break;
                    default:
                        moveCameraTo(adapter.getItem(position).coord);
                        break;
                }
            }
        });
        
        adapter.setFooterClickListener(new LoadMoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Same as the add button: flag 0 and a null bundle start the scanner with no extra
                // intent flags or extras.
                ScanQrCodeActivity.start(PersonManagerActivity.this, 0, null);
            }
        });

        recyclerView.setAdapter(adapter);
        progressLayout = findViewById(R.id.circle_progressBar_layout);
        findViewById(R.id.add_person).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScanQrCodeActivity.start(PersonManagerActivity.this, 0, null);
            }
        });
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume makes a worker bound in ScanQrCodeActivity appear after
        // returning.
        loadPersons();
    }
}
