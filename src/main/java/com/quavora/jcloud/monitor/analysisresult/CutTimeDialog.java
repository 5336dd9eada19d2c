/*
 * Full-screen dialog that draws a chart for one entry's details in a WebView and closes when its
 * container is tapped. The constructor requests the chart page from the API base URL, and
 * setDetails stores the data. loadChart runs both when the page finishes and on setDetails,
 * returning early until details and both axes exist. setDetails returns the dialog itself so a
 * caller can chain show.
 */
package com.quavora.jcloud.monitor.analysisresult;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quavora.jcloud.R;
import com.quavora.jcloud.api.ApiClient;
import com.quavora.jcloud.base.util.JsonUtil;
import com.quavora.jcloud.common.bean.AnalysisResultBean;
import com.quavora.jcloud.monitor.MonitorManager;

public class CutTimeDialog extends Dialog {
    private AnalysisResultBean.CDetail detail;
    private WebView webView;

    public CutTimeDialog(Context context) {
        super(context, R.style.public_fullscreen_dialog);
        setContentView(R.layout.analysis_result_c_dialog);
        // A tap anywhere on the container, which fills the dialog, dismisses it.
        findViewById(R.id.container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        webView = (WebView) findViewById(R.id.web_view);
        MonitorManager.setupWebView(webView);
        webView.loadUrl(ApiClient.baseUrl + "/chart/analysis_c_cuttime.html");
        // Once the page has loaded, this sends any details already stored by setDetails.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                loadChart();
            }
        });
    }

    // Passes the cut time data to the chart page once both are available.
    private void loadChart() {
        // Both axes are needed; partial details draw nothing.
        if (detail == null || detail.x == null || detail.y == null) {
            return;
        }
        // Passes x first and y second, matching the order showEChart expects on the page.
        String script = "javascript:showEChart(" + JsonUtil.toJson2(detail.x) + ", "
                + JsonUtil.toJson2(detail.y) + ")";
        webView.loadUrl(script);
    }

    public CutTimeDialog setDetails(AnalysisResultBean.CDetail detail) {
        // A null argument is ignored and any earlier details stay in place.
        if (detail != null) {
            this.detail = detail;
            loadChart();
        }
        return this;
    }
}
