/*
 * Shows count statistics for a host in a list driven by CountAdapter, with a filter dialog that
 * chooses which items are requested. refreshData collects the selected item keys and the adapter's
 * start time, end time and time type. It then asks ApiClient for group or facility statistics,
 * depending on isGroupMode and getHostId, and requestCallback parses the reply into a CountBean
 * for the adapter. Refreshes run on resume, after a filter change, after an adapter date change
 * and on swipe. The hosting activity must implement the provider interface that isPermitted and
 * getHostId cast to.
 */
package com.quavora.jcloud.monitor.count;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quavora.jcloud.BaseFragment;
import com.quavora.jcloud.R;
import com.quavora.jcloud.api.ApiClient;
import com.quavora.jcloud.base.okhttp.BaseRequest;
import com.quavora.jcloud.base.util.ToastUtil;
import com.quavora.jcloud.base.util.JsonUtil;
import com.quavora.jcloud.common.util.ShareUtil;
import com.quavora.jcloud.common.bean.CountBean;
import com.quavora.jcloud.common.bean.ShareArgsBean;
import com.quavora.jcloud.monitor.group.GroupBaseFragment;
import com.quavora.jcloud.monitor.group.GroupInfoProvider;

import java.util.List;

import org.json.JSONObject;

public class CountGroupFragment extends GroupBaseFragment implements View.OnClickListener {
    private CountAdapter adapter;
    private CountFilterDialog filterDialog;
    private ListView listView;
    private View progressLayout;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Each branch checks isDetachedOrDestroyed first, because a response can arrive after the
     * fragment's views are gone.
     */
    private BaseRequest.Callback requestCallback = new BaseRequest.ResponseCallback() {
        // Clears both loading indicators, whichever one refreshData turned on.
        private void hideProgress() {
            swipeRefresh.setRefreshing(false);
            progressLayout.setVisibility(View.GONE);
        }

        @Override
        public void onFailure(int statusCode, String exception) {
            if (!isDetachedOrDestroyed()) {
                ToastUtil.showToast(exception);
                hideProgress();
            }
        }

        @Override
        public void onSuccess(String responseBody) {
            if (!isDetachedOrDestroyed()) {
                hideProgress();
                // The whole response body is parsed into one CountBean and handed to the adapter.
                CountBean bean = JsonUtil.fromJson2(responseBody, CountBean.class);
                adapter.bindCountBean(bean);
            }
        }
    };

    private CountFilterDialog.CountFilterListener filterCallback = new CountFilterDialog.CountFilterListener() {
        @Override
        public void onItemsChanged() {
            // Shows the full-screen progress before refreshing, since this trigger never comes
            // from a swipe.
            progressLayout.setVisibility(View.VISIBLE);
            refreshData();
        }

        @Override
        public boolean isSpecialMode() {
            // The dialog's special mode follows the same permission check that the adapter
            // receives.
            return isPermitted();
        }
    };

    protected boolean isPermitted() {
        // The hosting context must implement GroupInfoProvider, or this cast throws
        // ClassCastException.
        return ((GroupInfoProvider) getContext()).isEditable();
    }

    protected boolean isGroupMode() {
        return true;
    }

    protected String getHostId() {
        return ((GroupInfoProvider) getActivity()).getGroupId();
    }

    @Override
    public void refreshData() {
        // A swipe already shows its own spinner, so the progress layout is shown only for the
        // other triggers.
        if (!swipeRefresh.isRefreshing()) {
            progressLayout.setVisibility(View.VISIBLE);
        }
        List<String> items = filterDialog.getSelectedKeys();
        // With no items selected, or if any of the three time values is empty, no request is sent
        // and the spinner set above is hidden again.
        if (items == null || items.isEmpty()) {
            swipeRefresh.setRefreshing(false);
            progressLayout.setVisibility(View.GONE);
            ToastUtil.showToast(R.string.monitor_analysis_items_is_null);
        } else {
            String startTime = adapter.getStartTime();
            String endTime = adapter.getEndTime();
            String timeType = adapter.getTimeType();
            if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime) && !TextUtils.isEmpty(timeType)) {
                if (isGroupMode()) {
                    // Group mode calls getGroupStatistics, and the machine subclass calls
                    // getFacilityStatistics, both with the same host id, time range, time type and
                    // item keys.
                    ApiClient.getGroupStatistics(getHostId(), startTime, endTime, timeType, items, requestCallback);
                } else {
                    ApiClient.getFacilityStatistics(getHostId(), startTime, endTime, timeType, items, requestCallback);
                }
            } else {
                swipeRefresh.setRefreshing(false);
                progressLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 100 with RESULT_OK is forwarded to the adapter; other codes and
        // cancelled results are ignored.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 100:
                    adapter.applyIntent(data);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_layout:
                // Prevents the dialog from being shown again while it is already open.
                if (!filterDialog.isShowing()) {
                    filterDialog.show();
                }
                break;
            case R.id.share_layout:
                progressLayout.setVisibility(View.VISIBLE);
                // The share type picks group/statistic for groups and cnc/statistic for machines,
                // and the share carries the same parameters as the current statistics request.
                String type = isGroupMode() ? "group/statistic" : "cnc/statistic";
                ShareArgsBean bean = new ShareArgsBean();
                bean.id = getHostId();
                bean.startTime = adapter.getStartTime();
                bean.endTime = adapter.getEndTime();
                bean.timeType = adapter.getTimeType();
                bean.items = filterDialog.getSelectedKeys();
                ApiClient.shareContent(type, bean, new BaseRequest.ResponseCallback() {
                    @Override
                    public void onFailure(int statusCode, String exception) {
                        if (!isDetachedOrDestroyed()) {
                            progressLayout.setVisibility(View.GONE);
                            ToastUtil.showToast(exception);
                        }
                    }

                    @Override
                    public void onSuccess(String responseBody) {
                        if (!isDetachedOrDestroyed()) {
                            progressLayout.setVisibility(View.GONE);
                            try {
                                JSONObject jsonObject = new JSONObject(responseBody);
                                // optString returns an empty string when url is absent, so nothing
                                // is shared in that case; a body that is not JSON lands in the
                                // catch and is only printed.
                                String shareContent = jsonObject.optString("url");
                                if (!TextUtils.isEmpty(shareContent)) {
                                    ShareUtil.shareUrl(getActivity(), shareContent);
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                });
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.count_fragment, container, false);
        rootView.findViewById(R.id.edit_layout).setOnClickListener(this);
        rootView.findViewById(R.id.share_layout).setOnClickListener(this);
        this.swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        this.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        // Pull-to-refresh is disabled, so the listener above stays attached but the gesture cannot
        // trigger it.
        this.swipeRefresh.setEnabled(false);
        this.listView = (ListView) rootView.findViewById(R.id.list_view);
        // isPermitted is read once here, so the adapter's permission is fixed when the view is
        // created.
        this.adapter = new CountAdapter(this.listView, isPermitted(), new CountAdapter.CountAdapterListener() {
            @Override
            public void onDateChanged() {
                refreshData();
            }

            @Override
            public BaseFragment getFragment() {
                return CountGroupFragment.this;
            }
        });
        this.listView.setAdapter(this.adapter);
        // The dialog is created here because onResume and refreshData both use it.
        this.filterDialog = new CountFilterDialog(getContext(), filterCallback);
        this.progressLayout = rootView.findViewById(R.id.circle_progressBar_layout);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so each return to the fragment reloads the filter items and sends
        // a fresh request.
        this.filterDialog.loadItems();
        refreshData();
    }
}
