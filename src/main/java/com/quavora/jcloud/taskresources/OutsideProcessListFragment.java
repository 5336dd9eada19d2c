/*
 * Shows one outside-process list for the type, state and service flag passed in its arguments. It
 * fetches data through ApiClient.getPublishList each time the fragment resumes and on
 * pull-to-refresh. Each successful response replaces the adapter's items. Callbacks return early
 * once the fragment is detached or destroyed, so views are touched only while they exist.
 */
package com.quavora.jcloud.taskresources;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.quavora.jcloud.BaseFragment;
import com.quavora.jcloud.R;
import com.quavora.jcloud.api.ApiClient;
import com.quavora.jcloud.base.okhttp.BaseRequest;
import com.quavora.jcloud.base.util.JsonUtil;
import com.quavora.jcloud.base.util.ToastUtil;
import com.quavora.jcloud.common.bean.OutsideProcessBean;
import com.quavora.jcloud.outsideprocess.OutsideProcessAdapter;

import java.util.List;

public class OutsideProcessListFragment extends BaseFragment {

    private boolean isService;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private OutsideProcessAdapter adapter;
    private View progressLayout;
    private String type;
    private int state;

    /**
     * Both outcomes stop the refresh spinner and hide the progress view; a failure keeps the
     * current items and shows the error message.
     */
    private void loadData() {
        ApiClient.getPublishList(isService, type, this.state, new BaseRequest.ResponseCallback() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                if (isDetachedOrDestroyed()) {
                    return;
                }
                refreshLayout.setRefreshing(false);
                progressLayout.setVisibility(View.GONE);
                ToastUtil.showToast(errorMsg);
            }

            @Override
            public void onSuccess(String result) {
                if (isDetachedOrDestroyed()) {
                    return;
                }
                refreshLayout.setRefreshing(false);
                progressLayout.setVisibility(View.GONE);
                List<OutsideProcessBean> list =
                        JsonUtil.fromJsonList(result, new TypeToken<List<OutsideProcessBean>>() {
                        });
                // The parsed list replaces the adapter's items rather than being added to them.
                adapter.setItems(list);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set, as OutsideProcessListActivity does; otherwise getArguments()
        // returns null and these reads throw.
        type = getArguments().getString("type");
        state = getArguments().getInt("state");
        isService = getArguments().getBoolean("is_service");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.task_resources_outside_process_list_fragment, container, false);
        recyclerView = (RecyclerView) layout.findViewById(R.id.recycler);
        refreshLayout = (SwipeRefreshLayout) layout.findViewById(R.id.swipe_refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });

        // The service flag goes to the adapter as well as to the request.
        adapter = new OutsideProcessAdapter(isService);
        recyclerView.setAdapter(adapter);
        progressLayout = layout.findViewById(R.id.circle_progressBar_layout);

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because loading happens here rather than in onCreateView, coming back to this page from
        // another screen fetches the list again.
        loadData();
    }

}
