/*
 * Shows one list page for either information resources or spare parts, chosen by the
 * "key_category" extra, with a type such as "attention" or "messaged" passed as the Intent data
 * URI. onCreate reads both, sets the title, picks the matching adapter and starts loading.
 * loadData sends that category's request with the type, and the shared requestCallback hides the
 * progress view and the swipe indicator, then feeds the parsed JSON list to the adapter.
 * Pull-to-refresh repeats the same request.
 */
package com.quavora.jcloud.taskresources;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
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
import com.quavora.jcloud.base.recyclerview.LoadMoreAdapter;
import com.quavora.jcloud.base.util.JsonUtil;
import com.quavora.jcloud.base.util.ToastUtil;
import com.quavora.jcloud.common.bean.InfoResBean;
import com.quavora.jcloud.common.bean.SparePartsBean;
import com.quavora.jcloud.inforesources.InfoResAdapter;
import com.quavora.jcloud.spareparts.SparePartsSearchAdapter;

import java.util.List;

/**
 * 任务资源通用列表页（信息资源、配件）
 */

public class TaskResourcesCommonListActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private LoadMoreAdapter adapter;
    private View progressView;
    private SwipeRefreshLayout refreshLayout;

    protected String dataUri;//type参数
    protected String category;

    /**
     * The category travels as an extra and the type as the data URI. onCreate reads them back from
     * these same two places, so both must be given.
     */
    public static void start(Activity context, String category,String typeUri){
        Intent intent = new Intent(context,TaskResourcesCommonListActivity.class);
        intent.putExtra("key_category",category);
        intent.setData(Uri.parse(typeUri));
        context.startActivity(intent);
    }
    /**
     * Only the listed pairs get a specific title, and anything else leaves title null and falls to
     * the general tab title. For example, ("spareparts", "publish") has no case and shows
     * main_tab_taskresources, and so does an unknown category.
     */
    protected String buildTitle(){
        String title = null ;
        if("info_resources".equals(category)){
            switch (dataUri){
                case "attention":
                    title = getString(R.string.info_resources_attention);
                    break;
                case "messaged":
                    title = getString(R.string.info_resources_messaged);
                    break;
                case "publish":
                    title = getString(R.string.info_resources_publish);
                    break;
            }
        }else if("spareparts".equals(category)){
            switch (dataUri){
                case "attention":
                    title = getString(R.string.spareparts_attention);
                    break;

                case "messaged":
                    title = getString(R.string.spareparts_messaged);
                    break;
            }
        }
        if(title==null) {
            title = getString(R.string.main_tab_taskresources);
        }

        return title;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                onBackPressed();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values are read before the title and the adapter are set up, since buildTitle and
        // the adapter choice depend on them. The Intent must carry data, because getData() returns
        // null otherwise and toString() would throw.
        dataUri = getIntent().getData().toString();
        category = getIntent().getStringExtra("key_category");
        setContentView(R.layout.task_resources_common_list_activity);
        findViewById(R.id.back).setOnClickListener(this);
        //设置标题
        ((TextView)findViewById(R.id.title)).setText(buildTitle());
        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        refreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });

        // The adapter must match the element type parsed in requestCallback. For any other
        // category no adapter is created and loadData sends no request.
        if("info_resources".equals(category)){
            adapter = new InfoResAdapter();
        }else if("spareparts".equals(category)){
            adapter = new SparePartsSearchAdapter();
        }
        recyclerView.setAdapter(adapter);
        progressView = findViewById(R.id.circle_progressBar_layout);
        //加载数据
        loadData();
    }

    /**
     * One callback instance serves both endpoints, so onSuccess checks category again to decide
     * which bean type to parse.
     */
    BaseRequest.ResponseCallback requestCallback = new BaseRequest.ResponseCallback(){

        @Override
        public void onFailure(int statusCode, String message) {
            // The early return runs when isDestroyedOrFinishing() is true, so views are only touched when
            // that check returns false.
            if(isDestroyedOrFinishing()){
                return;
            }
            refreshLayout.setRefreshing(false);
            progressView.setVisibility(View.GONE);
            ToastUtil.showToast(message);
        }

        @Override
        public void onSuccess(String response) {
            if(isDestroyedOrFinishing()){
                return;
            }
            refreshLayout.setRefreshing(false);
            progressView.setVisibility(View.GONE);
            // The JSON is read as a list whose element type matches the adapter built in onCreate:
            // InfoResBean for info_resources and SparePartsBean for spareparts.
            switch (category){
                case "info_resources":
                    List<InfoResBean> items = JsonUtil.fromJsonList(response,new TypeToken<List<InfoResBean>>(){});
                    adapter.setItems(items);
                    break;
                case "spareparts":
                    List<SparePartsBean> list = JsonUtil.fromJsonList(response,new TypeToken<List<SparePartsBean>>(){});
                    adapter.setItems(list);
                    break;
            }
        }
    };
    /**
     * dataUri is passed unchanged as the filter, so "attention" with info_resources calls
     * getInfoByState("attention", ...).
     */
    private void loadData(){

        if("info_resources".equals(category)){
            ApiClient.getInfoByState(dataUri,requestCallback);
        }else if("spareparts".equals(category)){

            ApiClient.getPartsMessages(dataUri,requestCallback);
        }
    }

    /**
     * Nothing reloads here, because the list is fetched only in onCreate and on pull-to-refresh.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }
}
