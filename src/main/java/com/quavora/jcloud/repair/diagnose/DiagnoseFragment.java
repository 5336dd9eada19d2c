/*
 * Shows the diagnosis list in a pull-to-refresh RecyclerView backed by a DiagnoseAdapter.
 * loadDiagnoses fetches the list through ApiClient and runs in four cases: once the activity is
 * created, on every pull, each time the fragment is shown again, and on each
 * repair_refresh_diagnose_list event from EventCenter. The views are set up in onCreateView before
 * any of these can fire. The event listener registered there is removed in onDestroyView.
 */
package com.quavora.jcloud.repair.diagnose;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.quavora.jcloud.AppConst;
import com.quavora.jcloud.BaseFragment;
import com.quavora.jcloud.R;
import com.quavora.jcloud.api.ApiClient;
import com.quavora.jcloud.base.eventcenter.EventCenter;
import com.quavora.jcloud.base.eventcenter.EventListener;
import com.quavora.jcloud.base.eventcenter.EventName;
import com.quavora.jcloud.base.okhttp.BaseRequest;
import com.quavora.jcloud.base.util.JsonUtil;
import com.quavora.jcloud.base.util.ToastUtil;
import com.quavora.jcloud.common.bean.DiagnoseBean;
import com.quavora.jcloud.guide.GuideHelper;

import java.util.List;

public class DiagnoseFragment extends BaseFragment {

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private DiagnoseAdapter adapter;
    private View progressLayout;
    private RepairRefreshListener refreshListener;
    private View emptyView;

    /**
     * On success, parses the JSON body into DiagnoseBean objects and shows the empty view only for
     * an empty list. A non-empty list brings up the diagnose guide, and the list goes to the
     * adapter. On failure, shows the returned message as a toast. Both paths end by clearing the
     * loading indicators.
     */
    private void loadDiagnoses() {
        ApiClient.getDiagnoses(new BaseRequest.ResponseCallback() {
            @Override
            public void onFailure(int i, String s) {
                // Drops the response once the fragment is detached or destroyed, because its views
                // may no longer be usable by then.
                if (isDetachedOrDestroyed()) {
                    return;
                }
                super.onFailure(i, s);
                ToastUtil.showToast(s);
                finishRefresh();
            }

            @Override
            public void onSuccess(String s) {
                if (isDetachedOrDestroyed()) {
                    return;
                }
                super.onSuccess(s);
                List<DiagnoseBean> beans = JsonUtil.fromJsonList(s, new TypeToken<List<DiagnoseBean>>() {
                });
                emptyView.setVisibility(beans.size() == 0?View.VISIBLE:View.GONE);
                if (beans.size()!=0) {
                    GuideHelper.show2(getActivity(), AppConst.guideDiagnoseKey);
                }
                adapter.setDiagnoses(beans);
                finishRefresh();
            }
        });
    }


    /**
     * Stops whichever indicator is active: the swipe spinner after a pull, or the progress layout
     * if the layout has one and it is visible.
     */
    private void finishRefresh() {
        if (swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
        if (progressLayout!=null && progressLayout.getVisibility()==View.VISIBLE) {
            progressLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadDiagnoses();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.repair_diagnose_fragment, container, false);

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadDiagnoses();
            }
        });
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        adapter = new DiagnoseAdapter(getContext());
        recyclerView.setAdapter(adapter);
        progressLayout = view.findViewById(R.id.circle_progressBar_layout);
        emptyView = view.findViewById(R.id.empty_view);
        // Registered under the name the listener reports, so a repair_refresh_diagnose_list event
        // posted anywhere reloads this list.
        refreshListener = new RepairRefreshListener();
        EventCenter.getInstance().register(refreshListener.getEventName(), refreshListener);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the listener registered in onCreateView.
        EventCenter.getInstance().unregister(refreshListener);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads each time the fragment is shown again after being hidden; hiding triggers
        // nothing.
        if (!hidden) {
            loadDiagnoses();
        }
    }

    private class RepairRefreshListener extends EventListener {

        @Override
        public EventName getEventName() {
            return EventName.repair_refresh_diagnose_list;
        }

        @Override
        public void onEvent(Object[] eventArgs, Object[] keyValues) {
            loadDiagnoses();
        }
    }
}
