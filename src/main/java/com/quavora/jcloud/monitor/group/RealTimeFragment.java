/*
 * Polls the group's real-time endpoint and hands each reply to GroupRealTimeAdapter, which fills a
 * list view built in onCreateView. Only one chain of refreshTask runs at a time: each run sends
 * one request, and only its reply posts the next run 2 seconds later. refreshData starts a fresh
 * chain and bumps generation so that an older reply cannot continue its chain. onPause,
 * onDestroyView, hiding or detaching stop the chain.
 */
package com.quavora.jcloud.monitor.group;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quavora.jcloud.R;
import com.quavora.jcloud.api.ApiClient;
import com.quavora.jcloud.base.eventcenter.EventCenter;
import com.quavora.jcloud.base.okhttp.BaseRequest;
import com.quavora.jcloud.base.util.JsonUtil;
import com.quavora.jcloud.common.bean.GroupRealTimeBean;

/**
 * Real-time view of a group: its machines with the summary and chart headers of
 * GroupRealTimeAdapter. Polls the group endpoint every 2 seconds while visible and resumed.
 */
public class RealTimeFragment extends GroupBaseFragment {

    private GroupInfoProvider infoProvider;
    private GroupRealTimeAdapter adapter;
    /**
     * Set in onPause and cleared in onResume; a reply that arrives while paused does not schedule
     * another run.
     */
    private boolean paused;
    /**
     * Counts chain restarts. Example: a reply for gen 3 arrives after onResume has raised
     * generation to 4; it still updates the adapter, but scheduleNext sees 3 ≠ 4 and stops.
     */
    private int generation;

    /**
     * Each run requests once and posts the next run only after the response, so requests never
     * overlap.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // While the full table dialog is open, postpone polling
            if (adapter.isScanning()) {
                EventCenter.getInstance().postDelayed(refreshTask, 2000);
                return;
            }
            final int gen = generation;
            ApiClient.getGroupRealtime(infoProvider.getGroupId(), new BaseRequest.ResponseCallback() {
                @Override
                public void onSuccess(String s) {
                    if (!isDetachedOrDestroyed()) {
                        adapter.setData(JsonUtil.fromJson2(s, GroupRealTimeBean.class));
                        scheduleNext();
                    }
                }

                @Override
                public void onFailure(int i, String s) {
                    if (!isDetachedOrDestroyed()) {
                        // On failure the update time shows the network-warning string, and polling
                        // keeps going.
                        adapter.setLastUpdateTime(getString(R.string.monitor_network_not_good));
                        scheduleNext();
                    }
                }

                private void scheduleNext() {
                    if (!isDetachedOrDestroyed() && !isHidden() && !paused && gen == generation) {
                        EventCenter.getInstance().postDelayed(refreshTask, 2000);
                    }
                }
            });
        }
    };

    @Override
    public void refreshData() {
        generation++;
        // Removing first drops any pending delayed run, so only the new chain stays queued.
        EventCenter.getInstance().removeCallbacks(refreshTask);
        EventCenter.getInstance().post(refreshTask);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement GroupInfoProvider, or this cast throws
        // ClassCastException.
        infoProvider = (GroupInfoProvider) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getContext());
        // Managers see boot and fault times; an outsourced group does not open other screens.
        adapter = new GroupRealTimeAdapter(listView, infoProvider.isEditable(), infoProvider.isShowAll());
        listView.setAdapter(adapter);
        return listView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventCenter.getInstance().removeCallbacks(refreshTask);
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        EventCenter.getInstance().removeCallbacks(refreshTask);
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        refreshData();
    }
}
