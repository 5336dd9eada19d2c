/*
 * Shows one list of tasks fetched from ApiClient.searchRepairs, with pull-to-refresh. onCreateView
 * builds the views and the adapter. The fetch then runs when the activity is created, on each
 * swipe, and each time the fragment is shown again. Each reply either fills the adapter or shows a
 * toast, and then ends the loading state.
 */
package com.quavora.jcloud.repair.mart;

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
import com.quavora.jcloud.common.bean.TaskBean;

import java.util.List;

public class MartFragment extends BaseFragment {

	private MartAdapter adapter;
	private SwipeRefreshLayout swipeRefresh;
	private RecyclerView recycler;
	private View progressLayout;

	/**
	 * Both callbacks return early once the fragment is detached or destroyed, because the view
	 * fields may no longer belong to a live screen.
	 */
	private void loadData() {
		ApiClient.searchRepairs("m", "0", new BaseRequest.ResponseCallback() {
			@Override
			public void onSuccess(String json) {
				if (!MartFragment.this.isDetachedOrDestroyed()) {
					List<TaskBean> result = JsonUtil.fromJsonList(json, new TypeToken<List<TaskBean>>(){});
					adapter.setItems(result);
					hideLoading();
				}
			}

			@Override
			public void onError(int code, String message) {
				if (!MartFragment.this.isDetachedOrDestroyed()) {
					ToastUtil.showToast(message);
					hideLoading();
				}
			}

			// Clears both loading signs, the first-load progress layout and the swipe spinner,
			// whichever one is showing.
			private void hideLoading() {
				progressLayout.setVisibility(View.GONE);
				swipeRefresh.setRefreshing(false);
			}
		});
	}

	/**
	 * In the fragment lifecycle this runs after onCreateView, so the adapter and views exist
	 * before the first reply can arrive.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		loadData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.mart_fragment, container, false);
		swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadData();
			}
		});
		recycler = (RecyclerView) rootView.findViewById(R.id.recycler);
		adapter = new MartAdapter();
		recycler.setAdapter(adapter);

		progressLayout = rootView.findViewById(R.id.circle_progressBar_layout);
		return rootView;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			loadData();
		}
	}
}
