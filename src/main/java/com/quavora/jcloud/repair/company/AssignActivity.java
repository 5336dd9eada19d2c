/*
 * Lets the user pick which workers to assign to a repair task, then sends the choice and returns
 * the server reply to the caller. The caller passes the task id as the intent data and may pass
 * the workers already assigned as a JSON "worker" extra. onCreate reads both, wires the views and
 * loads the worker list. When the list arrives, the adapter is refilled, earlier workers are
 * pre-selected by id, and markers go to the inherited map. Tapping a row moves the camera to that
 * worker. Confirming sends the selected ids, and on success the reply becomes the result data with
 * result code -1.
 */
package com.quavora.jcloud.repair.company;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.quavora.jcloud.R;
import com.quavora.jcloud.api.ApiClient;
import com.quavora.jcloud.base.okhttp.BaseRequest;
import com.quavora.jcloud.base.recyclerview.LoadMoreAdapter;
import com.quavora.jcloud.base.util.JsonUtil;
import com.quavora.jcloud.base.util.ToastUtil;
import com.quavora.jcloud.common.bean.AssignBean;
import com.quavora.jcloud.common.bean.ContactBean;
import com.quavora.jcloud.repair.RepairMapActivity;

import java.util.ArrayList;
import java.util.List;

public class AssignActivity extends RepairMapActivity implements View.OnClickListener {

    private View progressLayout;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private String taskId;
    private List<ContactBean> workers;

    private AssignListAdapter adapter;

    /**
     * The task id travels as the intent data URI and is read back with getDataString in onCreate.
     * The "worker" extra is added only for a non-empty list. onCreate parses it inside a try, so a
     * missing or unparsable extra is only printed.
     */
    public static void start(Activity context, int requestCode, String taskId, ArrayList<ContactBean> worker) {
        Intent intent = new Intent(context, AssignActivity.class);
        intent.setData(Uri.parse(taskId));
        if (worker != null && !worker.isEmpty()) {
            intent.putExtra("worker", JsonUtil.toJson2(worker));
        }
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Runs on first display and on every pull-to-refresh. Each callback returns early once the
     * activity is destroyed or finishing, so views are not touched after the screen is gone.
     * Otherwise both the swipe spinner and the progress overlay are stopped on success and on
     * failure.
     */
    private void loadAssignList() {
        ApiClient.getFixWorkers(new BaseRequest.ResponseCallback() {
            private void hideProgress() {
                refreshLayout.setRefreshing(false);
                progressLayout.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int code, String msg) {
                if (isDestroyedOrFinishing()) return;

                ToastUtil.showToast(msg);
                hideProgress();
            }

            @Override
            public void onSuccess(String data) {
                if (isDestroyedOrFinishing()) return;

                List<AssignBean> assignBeanList = JsonUtil.fromJsonList(data, new TypeToken<List<AssignBean>>() {
                });
                adapter.clear();
                adapter.setItems(assignBeanList);
                // pre-select the workers that were already assigned
                if (workers != null && !workers.isEmpty()) {
                    // Matches every returned worker against the assigned ones by id. For example,
                    // with assigned ids A and C and a list [A, B, C], positions 0 and 2 are
                    // toggled. The break ends the inner loop at the first match, so a row is
                    // toggled at most once even if the assigned list repeats an id.
                    for (int i = 0; i < assignBeanList.size(); i++) {
                        for (ContactBean bean : workers) {
                            if (TextUtils.equals(bean.id, assignBeanList.get(i).id)) {
                                adapter.toggleSelection(i);
                                break;
                            }
                        }
                    }
                }
                showAssignMarkers(assignBeanList);

                hideProgress();
            }
        });
    }

    /**
     * Sends nothing and shows a prompt when no row is selected. Otherwise it maps each selected
     * position back to its worker id and shows the overlay until the request answers. On success
     * the raw reply is stored as the result data. CompanyTaskDescActivity, which starts this
     * screen with request code 10, binds that reply as task JSON.
     */
    private void submitAssign() {

        if (adapter.getSelectedItemCount() == 0) {
            ToastUtil.showToast(R.string.repair_assign_not_choose_person);
        } else {
            List<Integer> positions = adapter.getSelectedPositions();
            List<String> fwIds = new ArrayList<>();
            for (int i : positions) {
                fwIds.add(adapter.getItem(i).id);
            }

            progressLayout.setVisibility(View.VISIBLE);
            ApiClient.assignWorkers(taskId, fwIds, new BaseRequest.ResponseCallback() {
                @Override
                public void onFailure(int code, String msg) {
                    if (isDestroyedOrFinishing()) return;

                    progressLayout.setVisibility(View.GONE);
                    ToastUtil.showToast(msg);
                }

                @Override
                public void onSuccess(String data) {
                    if (isDestroyedOrFinishing()) return;

                    progressLayout.setVisibility(View.GONE);
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(data));
                    // -1 is Activity.RESULT_OK, the only result code the caller acts on.
                    setResult(-1, intent);
                    finish();
                }
            });
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                onBackPressed();
                break;
            case R.id.ok:
                submitAssign();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.company_assign_activity);

        taskId = getIntent().getDataString();
        try {
            workers = JsonUtil.fromJsonList(getIntent().getStringExtra("worker"), new TypeToken<List<ContactBean>>() {
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.ok).setOnClickListener(this);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadAssignList();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        adapter = new AssignListAdapter();
        // Row clicks only move the map camera to the worker's coordinates.
        adapter.setItemClickListener(new LoadMoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                AssignBean bean = adapter.getItem(position);
                moveCameraTo(bean.coord);
            }
        });
        recyclerView.setAdapter(adapter);

        progressLayout = findViewById(R.id.circle_progressBar_layout);

        loadAssignList();
    }
}
