/*
 * Base for the three encyclopedia list tabs: it builds a pull-to-refresh list with a banner above
 * it and leaves loadData to subclasses. Subclasses pass listCallback, and bannerCallback if they
 * want a banner, to an API request. loadData runs after the activity is created, on every resume,
 * when the fragment is shown again after being hidden, and on each swipe refresh. The callbacks
 * parse the JSON response into beans, replace the adapter items or the banner data, and stop the
 * refresh indicators. Each callback first checks isDetachedOrDestroyed, because a response can
 * arrive after the views from onCreateView are gone.
 */
package com.quavora.jcloud.encyclopedia;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.quavora.jcloud.BaseFragment;
import com.quavora.jcloud.R;
import com.quavora.jcloud.base.okhttp.BaseRequest;
import com.quavora.jcloud.base.util.JsonUtil;
import com.quavora.jcloud.base.util.ToastUtil;
import com.quavora.jcloud.common.bean.BannerBean;
import com.quavora.jcloud.common.bean.EncyclopediaBean;
import com.quavora.jcloud.home.Banner;

import java.util.List;

public abstract class EncyclopediaBaseFragment extends BaseFragment {

    /**
     * These views are assigned in onCreateView; the callbacks below use them without null checks
     * and rely on that having run.
     */
    protected SwipeRefreshLayout swipeRefresh;
    protected EncyclopediaAdapter adapter;
    protected RecyclerView recycler;
    protected View progressLayout;
    protected Banner banner;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.encyclopedia_fragment, container, false);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
        recycler = (RecyclerView) rootView.findViewById(R.id.recycler);
        adapter = new EncyclopediaAdapter();
        recycler.setAdapter(adapter);
        progressLayout = rootView.findViewById(R.id.circle_progressBar_layout);

        banner = (Banner) rootView.findViewById(R.id.banner);
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Fires when a fragment transaction hides or shows this fragment; only becoming visible
        // triggers a reload.
        if (!hidden) {
            loadData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadData();
    }

    /**
     * Shared by every list load of this fragment; a response replaces the whole list rather than
     * appending to it.
     */
    protected BaseRequest.Callback listCallback = new BaseRequest.ResponseCallback() {

        private void hideProgress() {
            // Both the swipe spinner and the progress overlay are cleared on success and on
            // failure, so neither stays up after a request ends.
            swipeRefresh.setRefreshing(false);
            progressLayout.setVisibility(View.GONE);
        }

        @Override
        public void onFailure(int code, String message) {
            if (!isDetachedOrDestroyed()) {
                ToastUtil.showToast(message);
                hideProgress();
            }
        }

        @Override
        public void onSuccess(String responseText) {
            if (!isDetachedOrDestroyed()) {
                List<EncyclopediaBean> data = JsonUtil.fromJsonList(responseText, new TypeToken<List<EncyclopediaBean>>() {
                });
                adapter.setItems(data);
                hideProgress();
            }
        }
    };

    protected BaseRequest.Callback bannerCallback = new BaseRequest.ResponseCallback() {

        @Override
        public void onFailure(int code, String message) {
            if (!isDetachedOrDestroyed()) {
                ToastUtil.showToast(message);
            }
        }

        @Override
        public void onSuccess(String responseText) {
            if (!isDetachedOrDestroyed()) {
                List<BannerBean> data = JsonUtil.fromJsonList(responseText, new TypeToken<List<BannerBean>>() {
                });

                // An empty banner list hides the banner view entirely, and any non-empty list
                // shows it. A failed banner request only shows a toast and leaves the banner as it
                // was.
                banner.setVisibility(data.isEmpty() ? View.GONE : View.VISIBLE);
                banner.setData(data);
            }
        }
    };

    /**
     * Invoked from four lifecycle and refresh points; implementations only start requests, and the
     * results arrive later through the callbacks above.
     */
    protected abstract void loadData();

}
