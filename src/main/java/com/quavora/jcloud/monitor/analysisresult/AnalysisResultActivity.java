/*
 * Shows an analysis report for a group or a single facility over a time range, built from six
 * result cards, A to F. The request arguments arrive as intent extras written by start and are
 * kept in fields, which are resent on every pull-to-refresh. Times are held in milliseconds but
 * sent in seconds. One shared callback hands each part of the parsed response to its card, and
 * each card's setData hides it when its part is null. The share button requests a share URL for
 * the same arguments and passes it to CommonUtils.shareUrl.
 */
package com.quavora.jcloud.monitor.analysisresult;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quavora.jcloud.BaseActivity;
import com.quavora.jcloud.R;
import com.quavora.jcloud.api.ApiClient;
import com.quavora.jcloud.base.okhttp.BaseRequest;
import com.quavora.jcloud.base.util.JsonUtil;
import com.quavora.jcloud.base.util.ToastUtil;
import com.quavora.jcloud.common.bean.AnalysisResultBean;
import com.quavora.jcloud.common.bean.ShareArgsBean;
import com.quavora.jcloud.common.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 分析结果
 */
public class AnalysisResultActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These report arguments are copied from the intent in onCreate, and both the load request and
     * the share request read them.
     */
    private String reportId;
    private String reportName;
    private long startMillis;
    private long endMillis;
    private List<String> items;
    private List<String> cncIds;
    /**
     * Selects the group endpoints or the facility endpoints, for both loading and sharing.
     */
    private boolean isGroup;

    private SwipeRefreshLayout swipeRefresh;
    private View progressLayout;
    private View shareLayout;
    private AnalysisResultA analysisA;
    private AnalysisResultB analysisB;
    private AnalysisResultC analysisC;
    private AnalysisResultD analysisD;
    private AnalysisResultE analysisE;
    private AnalysisResultF analysisF;

    /**
     * startTime and endTime are in milliseconds and are divided by 1000 before any request. The
     * extra keys must match the ones read in onCreate.
     */
    public static void start(Context context, String id, String name, long startTime, long endTime, ArrayList<String> items, ArrayList<String> cncIds, boolean isGroup) {
        Intent intent = new Intent(context, AnalysisResultActivity.class);
        intent.putExtra("KEY_ID", id);
        intent.putExtra("KEY_NAME", name);
        intent.putExtra("KEY_START_TIME", startTime);
        intent.putExtra("KEY_END_TIME", endTime);
        intent.putStringArrayListExtra("KEY_ITEMS", items);
        intent.putStringArrayListExtra("KEY_CNC_IDS", cncIds);
        intent.putExtra("KEY_IS_GROUP", isGroup);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.analysis_result_activity);
        reportId = getIntent().getStringExtra("KEY_ID");
        reportName = getIntent().getStringExtra("KEY_NAME");
        startMillis = getIntent().getLongExtra("KEY_START_TIME", 0);
        endMillis = getIntent().getLongExtra("KEY_END_TIME", 0);
        items = getIntent().getStringArrayListExtra("KEY_ITEMS");
        cncIds = getIntent().getStringArrayListExtra("KEY_CNC_IDS");
        // Missing extras default to zero times and to the group endpoint.
        isGroup = getIntent().getBooleanExtra("KEY_IS_GROUP", true);

        findViewById(R.id.back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(reportName);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadAnalysisData();
            }
        });
        progressLayout = findViewById(R.id.circle_progressBar_layout);
        shareLayout = findViewById(R.id.share_layout);
        // Sharing stays hidden until a response parses into data.
        shareLayout.setVisibility(View.GONE);
        shareLayout.setOnClickListener(this);
        analysisA = (AnalysisResultA) findViewById(R.id.analysis_a);
        analysisB = (AnalysisResultB) findViewById(R.id.analysis_b);
        analysisC = (AnalysisResultC) findViewById(R.id.analysis_c);
        analysisD = (AnalysisResultD) findViewById(R.id.analysis_d);
        analysisE = (AnalysisResultE) findViewById(R.id.analysis_e);
        analysisF = (AnalysisResultF) findViewById(R.id.analysis_f);

        // The first load shows no swipe spinner. hideLoading clears both the spinner and the
        // progress layout, whichever of them is showing.
        loadAnalysisData();
    }

    private void loadAnalysisData() {
        // Integer division drops the sub-second part, so 1500 ms becomes 1 s.
        long s = startMillis / 1000;
        long e = endMillis / 1000;
        if (isGroup) {
            ApiClient.analyzeGroup(reportId, s, e, items, cncIds, requestCallback);
        } else {
            ApiClient.analyzeFacility(reportId, s, e, items, cncIds, requestCallback);
        }
    }

    /**
     * One callback serves every load, from onCreate and from each swipe. The isFinishing checks
     * skip view updates once the activity is closing.
     */
    private BaseRequest.Callback requestCallback = new BaseRequest.ResponseCallback() {
        @Override
        public void onSuccess(String result) {
            if (!isFinishing()) {
                hideLoading();
                AnalysisResultBean data = JsonUtil.fromJson2(result, AnalysisResultBean.class);
                // If the parse returns null, only the loading views are hidden, and the previous
                // cards and the share button stay as they were.
                if (data != null) {
                    shareLayout.setVisibility(View.VISIBLE);
                    analysisA.setData(data.a);
                    analysisB.setData(data.b);
                    analysisC.setData(data.c);
                    analysisD.setData(data.d);
                    analysisE.setData(data.e);
                    analysisF.setData(data.f);
                }
            }
        }

        @Override
        public void onError(int code, String msg) {
            if (!isFinishing()) {
                hideLoading();
                ToastUtil.showToast(msg);
            }
        }

        // Both indicators are cleared because a load may have been started from onCreate or from a
        // swipe.
        private void hideLoading() {
            swipeRefresh.setRefreshing(false);
            progressLayout.setVisibility(View.GONE);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.share_layout: {
                // The progress layout also serves as the share indicator and is hidden again in
                // both callbacks.
                progressLayout.setVisibility(View.VISIBLE);
                // The share path follows isGroup in the same way the load endpoint does.
                String path = isGroup ? "group/anylize" : "cnc/anylize";
                ShareArgsBean argsBean = new ShareArgsBean();
                argsBean.id = reportId;
                argsBean.startTime = "" + startMillis / 1000;
                argsBean.endTime = "" + endMillis / 1000;
                argsBean.items = items;
                argsBean.cncId = cncIds;
                ApiClient.shareContent(path, argsBean, new BaseRequest.ResponseCallback() {
                    @Override
                    public void onSuccess(String result) {
                        if (!isDestroyedOrFinishing()) {
                            progressLayout.setVisibility(View.GONE);
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // optString returns an empty string when url is absent, so such a
                                // response only hides the progress and shares nothing. Invalid
                                // JSON is caught and ends the same way.
                                String url = jsonObject.optString("url");
                                if (!TextUtils.isEmpty(url)) {
                                    CommonUtils.shareUrl(AnalysisResultActivity.this, url);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        if (!isDestroyedOrFinishing()) {
                            progressLayout.setVisibility(View.GONE);
                            ToastUtil.showToast(msg);
                        }
                    }
                });
                break;
            }
        }
    }
}
