/*
 * Shows the info-resource list screen, where a category list and a list of resource items both
 * fill one InfoResAdapter2 through two independent requests in loadData. onCreate only wires the
 * views, so the first loadData runs from onResume; it runs again on every resume and on every pull
 * to refresh. hideLoading clears the progress layout shown in onCreate and the swipe spinner once
 * the item request succeeds or either request fails. The header buttons go back, open the search
 * screen or open the add screen.
 */
package com.quavora.jcloud.inforesources;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.quavora.jcloud.BaseActivity;
import com.quavora.jcloud.R;
import com.quavora.jcloud.api.ApiClient;
import com.quavora.jcloud.base.okhttp.BaseRequest;
import com.quavora.jcloud.base.util.JsonUtil;
import com.quavora.jcloud.base.util.ToastUtil;
import com.quavora.jcloud.common.bean.InfoResBean;
import com.quavora.jcloud.common.bean.InfoResCategoryBean;

import java.util.List;

public class InfoResActivity extends BaseActivity implements View.OnClickListener {

    private InfoResAdapter2 adapter;
    private View progressLayout;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_res_activity);

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.search).setOnClickListener(this);
        findViewById(R.id.add).setOnClickListener(this);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });

        // recyclerview
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        adapter = new InfoResAdapter2();
        recyclerView.setAdapter(adapter);

        progressLayout = findViewById(R.id.circle_progressBar_layout);
        // Made visible here and hidden only by hideLoading, so it stays up until the first
        // loadData round reports back.
        progressLayout.setVisibility(View.VISIBLE);
    }

    private void loadData() {
        // The two requests run side by side and may answer in either order. Only the item
        // request's success or a failure of either one ends the loading state, so a category
        // answer on its own leaves the spinner running.
        ApiClient.getInfoLevels(new BaseRequest.ResponseCallback() {
            @Override
            public void onFailure(int code, String message) {
                ToastUtil.showToast(message);
                hideLoading();
            }

            @Override
            public void onSuccess(String response) {
                List<InfoResCategoryBean> resList = JsonUtil.fromJsonList(response,
                        new TypeToken<List<InfoResCategoryBean>>() {
                        });
                adapter.setCategories(resList);
            }
        });

        // Passes an empty label and an empty keyword; the search screen calls the same method with
        // real values.
        ApiClient.searchInfoByKeyword("", "", new BaseRequest.ResponseCallback() {
            @Override
            public void onFailure(int code, String message) {
                ToastUtil.showToast(message);
                hideLoading();
            }

            @Override
            public void onSuccess(String response) {
                List<InfoResBean> resList = JsonUtil.fromJsonList(response, new TypeToken<List<InfoResBean>>() {
                });
                adapter.appendItems(resList);
                hideLoading();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs before onResume, so this adapter call happens ahead of each loadData.
        adapter.loadMoreIfNeeded();
    }

    @Override
    protected void onStop() {
        super.onStop();
        adapter.notifyItemsChanged();
    }

    /**
     * Stops the pull-to-refresh spinner only when it is running and always hides the progress
     * layout, so the same method serves loads started by onResume and loads started by a pull.
     */
    private void hideLoading() {
        if (swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
        progressLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.search:
                // An empty keyword makes the search screen open on its search history instead of
                // running a search.
                InfoResSearchActivity.start(this, "");
                break;
            case R.id.add:
                AddInfoResActivity.start(this);
                break;
            default:
                break;
        }
    }
}
