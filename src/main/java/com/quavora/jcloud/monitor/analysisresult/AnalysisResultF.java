/*
 * Shows a report's start-to-end time range and a fault chart drawn by a web page inside a WebView.
 * The page is requested from the API base URL during construction and finishes loading
 * asynchronously, while the report can arrive at any time through setData. loadChart is therefore
 * called both when a page finishes loading and on each non-null setData. It sends data only when
 * the report and all three series are present.
 */
package com.quavora.jcloud.monitor.analysisresult;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quavora.jcloud.R;
import com.quavora.jcloud.api.ApiClient;
import com.quavora.jcloud.base.util.JsonUtil;
import com.quavora.jcloud.common.bean.AnalysisResultBean;
import com.quavora.jcloud.monitor.MonitorManager;

public class AnalysisResultF extends FrameLayout {
    private TextView timeText;
    private WebView faultWebView;

    /**
     * Report from the last non-null setData call; loadChart reads its series.
     */
    private AnalysisResultBean.F report;

    public AnalysisResultF(Context context) {
        this(context, null);
    }

    public AnalysisResultF(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnalysisResultF(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.analysis_result_f, this);
        timeText = (TextView) findViewById(R.id.time);
        faultWebView = (WebView) findViewById(R.id.fault_rate_web_view);
        MonitorManager.setupWebView(faultWebView);
        faultWebView.loadUrl(ApiClient.baseUrl + "/chart/analysis_f_fault.html");
        // Every finished page load re-sends the currently stored report, so the chart reflects
        // whatever report is held at that moment.
        faultWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                loadChart();
            }
        });
    }

    // Passes the fault data to the chart page once both are available.
    private void loadChart() {
        // A report missing any of the x values, fault counts or fault rates draws nothing.
        if (report == null || report.line == null || report.line.x == null || report.line.y == null
                || report.line.y.faultNum == null || report.line.y.faultRate == null) {
            return;
        }
        // Calls the page's showEChart with the x values, the fault rates and the fault counts as
        // JSON text, in that order, which must match the parameters the page function expects.
        String script = "javascript:showEChart(" + JsonUtil.toJson2(report.line.x) + ", "
                + JsonUtil.toJson2(report.line.y.faultRate) + ", "
                + JsonUtil.toJson2(report.line.y.faultNum) + ")";
        faultWebView.loadUrl(script);
    }

    public void setData(AnalysisResultBean.F report) {
        if (report == null) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            this.report = report;
            // The format string receives the start time first and the end time second.
            timeText.setText(getContext().getString(R.string.monitor_from_to_format,
                    this.report.startTime, this.report.endTime));
            loadChart();
        }
    }
}
