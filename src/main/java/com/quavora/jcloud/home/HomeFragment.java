/*
 * Home tab screen: a pull-to-refresh list whose HomeAdapter holds the banners, the important
 * notices and the outside work list. loadData fires three independent ApiClient requests. Each
 * callback parses its JSON list and hands it to the matching adapter setter, doing nothing once
 * the fragment is detached or destroyed. Only the outside work request ends the refresh spinner.
 * onStart and onStop forward to the adapter's loadMoreIfNeeded and notifyItemsChanged.
 */
package com.quavora.jcloud.home;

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
import com.quavora.jcloud.common.bean.BannerBean;
import com.quavora.jcloud.common.bean.InfoBean;
import com.quavora.jcloud.common.bean.OutsideProcessBean;
import com.quavora.jcloud.messages.MessageViewWidget;

import java.util.List;

public class HomeFragment extends BaseFragment implements View.OnClickListener {

    private MessageViewWidget messageView;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private HomeAdapter homeAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_fragment, container, false);
        messageView = (MessageViewWidget) view.findViewById(R.id.nav_message);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        // A pull reloads all three data sets. The spinner is cleared only by the outside work
        // callback, not by the banner or notice callbacks.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        homeAdapter = new HomeAdapter();
        recyclerView.setAdapter(homeAdapter);
        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        homeAdapter.notifyItemsChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
        // homeAdapter is created in onCreateView, which runs before onStart, so it is set by the
        // time this line runs.
        homeAdapter.loadMoreIfNeeded();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load happens once the host activity exists; later loads come from the swipe
        // listener.
        loadData();
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * The three requests are independent and may answer in any order. Each callback updates only
     * its own section of the adapter.
     */
    private void loadData() {
        //加载广告数据
        ApiClient.getBannerList("", bannerListResponseCallback);

        //户外作业列表
        ApiClient.getListByType("", "", false, outsideProcessListResponseCallback);

        //重要通知
        ApiClient.getImportantMessages(importantMessageResponseCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        // messageView stays null until onCreateView has assigned it.
        if (messageView != null) {
            messageView.refreshIcon();
        }
    }

    private BaseRequest.ResponseCallback bannerListResponseCallback = new BaseRequest.ResponseCallback() {
        @Override
        public void onError(int errorCode, String errorMessage) {
            // A response can arrive after the user has left the screen. This guard skips toasting
            // for a fragment that is no longer attached.
            if (!isDetachedOrDestroyed()) {
                ToastUtil.showToast(errorMessage);
            }
        }

        @Override
        public void onSuccess(String responseString) {
            if (!isDetachedOrDestroyed()) {
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // BannerBean objects rather than untyped maps.
                List<BannerBean> bannerDtoList = JsonUtil.fromJsonList(responseString, new TypeToken<List<BannerBean>>() {});
                homeAdapter.setBanners(bannerDtoList);
            }
        }
    };

    private BaseRequest.ResponseCallback importantMessageResponseCallback = new BaseRequest.ResponseCallback() {
        @Override
        public void onError(int i, String s) {
            if (!isDetachedOrDestroyed()) {
                ToastUtil.showToast(s);
            }
        }

        @Override
        public void onSuccess(String s) {
            if (!isDetachedOrDestroyed()) {
                List<InfoBean> infoDtoList = JsonUtil.fromJsonList(s, new TypeToken<List<InfoBean>>() {
                });
                homeAdapter.setInfos(infoDtoList);
            }
        }
    };

    private BaseRequest.ResponseCallback outsideProcessListResponseCallback = new BaseRequest.ResponseCallback() {
        @Override
        public void onError(int i, String s) {
            if (!isDetachedOrDestroyed()) {
                ToastUtil.showToast(s);
                // Failures also end the spinner, so a failed pull does not leave it spinning.
                stopRefreshing();
            }
        }

        @Override
        public void onSuccess(String s) {
            if (!isDetachedOrDestroyed()) {

                List<OutsideProcessBean> list = JsonUtil.fromJsonList(s, new TypeToken<List<OutsideProcessBean>>() {
                });

                homeAdapter.setOutsideProcesses(list);
                stopRefreshing();
            }
        }
    };

    private void stopRefreshing() {
        // The spinner's state changes only while a refresh is showing, so the first load from
        // onActivityCreated leaves it alone.
        if (swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
    }
}
