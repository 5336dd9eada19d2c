/*
 * Lists outside-process records or service requirements, chosen by the key_is_service extra, in a
 * swipe-to-refresh list. onCreate binds the header buttons and the list and shows the spinner;
 * onResume then calls loadData, which fetches the list with an empty keyword and label and hands
 * it to OutsideProcessAdapter. Pull-to-refresh calls the same loadData, and search and publish
 * open their screens with the same isService flag.
 */
package com.quavora.jcloud.outsideprocess;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.quavora.jcloud.BaseActivity;
import com.quavora.jcloud.R;
import com.quavora.jcloud.api.ApiClient;
import com.quavora.jcloud.base.okhttp.BaseRequest;
import com.quavora.jcloud.base.util.JsonUtil;
import com.quavora.jcloud.base.util.ToastUtil;
import com.quavora.jcloud.common.bean.OutsideProcessBean;

import java.util.List;

/**
 * The market: every open outside-process record (or service requirement), with search and publish
 * in the header.
 */
public class OutsideProcessMarketActivity extends BaseActivity implements View.OnClickListener {

    /**
     * isService is read once in onCreate and passed to the adapter, the list request, search and
     * publish, so that all of them show the same kind of record.
     */
    private boolean isService;
    private SwipeRefreshLayout refreshLayout;
    private OutsideProcessAdapter adapter;
    private View progressLayout;

    public static void start(Context context, boolean isService) {
        Intent intent = new Intent(context, OutsideProcessMarketActivity.class);
        intent.putExtra("key_is_service", isService);
        context.startActivity(intent);
    }

    /**
     * No keyword and no label: the whole market.
     */
    private void loadData() {
        // Both answers stop the pull-to-refresh indicator and hide the spinner, so neither stays
        // on, whichever way the load started.
        ApiClient.getListByType("", "", isService, new BaseRequest.ResponseCallback() {
            @Override
            public void onFailure(int code, String message) {
                // On failure the adapter is not touched, and the last list loaded stays shown.
                if (!isDestroyedOrFinishing()) {
                    refreshLayout.setRefreshing(false);
                    progressLayout.setVisibility(View.GONE);
                    ToastUtil.showToast(message);
                }
            }

            @Override
            public void onSuccess(String response) {
                if (!isDestroyedOrFinishing()) {
                    refreshLayout.setRefreshing(false);
                    progressLayout.setVisibility(View.GONE);
                    // The answer is read as a JSON list of OutsideProcessBean and handed to the
                    // adapter.
                    List<OutsideProcessBean> list = JsonUtil.fromJsonList(response, new TypeToken<List<OutsideProcessBean>>() {
                    });
                    adapter.setItems(list);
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
            case R.id.search:
                OutsideSearchActivity.start(this, isService);
                break;
            case R.id.add:
                OutsideProcessAddActivity.start(this, isService);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isService = getIntent().getBooleanExtra("key_is_service", false);
        setContentView(R.layout.outside_process_market_activity);
        ((TextView) findViewById(R.id.title)).setText(isService
                ? R.string.home_menu_service_requirements : R.string.home_menu_outside_processing);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.search).setOnClickListener(this);
        findViewById(R.id.add).setOnClickListener(this);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // The adapter gets isService too, so that its rows match the kind of record listed.
        adapter = new OutsideProcessAdapter(isService);
        recyclerView.setAdapter(adapter);

        progressLayout = findViewById(R.id.circle_progressBar_layout);
        // The spinner stays visible until the first load, started from onResume, answers.
        progressLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return, so a record published or changed meanwhile shows.
        loadData();
    }
}
