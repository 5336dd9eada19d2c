/*
 * A card showing component load over a time range in two web-rendered charts, a load chart and a
 * cutting-rate chart. Two tabs switch both charts between spindle and servo series. Each chart
 * page is loaded from the API base URL, and data is pushed into it by loading a javascript: URL
 * that calls showEChart with JSON-encoded arguments. Data may arrive before or after a page
 * finishes loading, so each chart is drawn both from onPageFinished and from setData. spindleTab's
 * selected state decides which series are drawn.
 */
package com.quavora.jcloud.monitor.analysisresult;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quavora.jcloud.R;
import com.quavora.jcloud.api.ApiClient;
import com.quavora.jcloud.base.util.JsonUtil;
import com.quavora.jcloud.common.bean.AnalysisResultBean;
import com.quavora.jcloud.monitor.MonitorManager;

/**
 * 部件负荷
 */
public class AnalysisResultB extends FrameLayout implements View.OnClickListener {

    private TextView timeView;
    private WebView burdenWeb;
    private WebView cuttingRateWeb;
    private View spindleTab;
    private View servoTab;

    /**
     * Stays null until setData receives non-null data, and until then every show method does
     * nothing.
     */
    private AnalysisResultBean.B data;

    public AnalysisResultB(Context context) {
        this(context, null);
    }

    public AnalysisResultB(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnalysisResultB(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.analysis_result_b, this);
        timeView = (TextView) findViewById(R.id.time);

        burdenWeb = (WebView) findViewById(R.id.burden_web);
        MonitorManager.setupWebView(burdenWeb);
        burdenWeb.loadUrl(ApiClient.baseUrl + "/chart/analysis_f_burden.html");
        // Redraws once the page has loaded, which covers data set before the page was ready.
        burdenWeb.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                refreshBurdenChart();
            }
        });
        cuttingRateWeb = (WebView) findViewById(R.id.cutting_rate_web);
        MonitorManager.setupWebView(cuttingRateWeb);
        cuttingRateWeb.loadUrl(ApiClient.baseUrl + "/chart/analysis_f_rate.html");
        cuttingRateWeb.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                refreshRateChart();
            }
        });
        spindleTab = findViewById(R.id.spindle_axes_tab);
        // Spindle is the default tab. Only spindleTab's selected state is read when drawing, so
        // servoTab's state matters only for its look.
        spindleTab.setSelected(true);
        spindleTab.setOnClickListener(this);
        servoTab = findViewById(R.id.servo_axes_tab);
        servoTab.setOnClickListener(this);
    }

    /**
     * Besides setting the label to the end time only, this redraws both charts. It is called from
     * setData and on each tab switch.
     */
    private void refreshTime() {
        if (data != null) {
            timeView.setText(data.endTime);
        }
        refreshBurdenChart();
        refreshRateChart();
    }

    private void refreshBurdenChart() {
        if (spindleTab.isSelected()) {
            showSpindleBurden();
        } else {
            showServoBurden();
        }
    }

    private void refreshRateChart() {
        // The spindle tab shows the spindle rate, and the servo tab shows the cut rate.
        if (spindleTab.isSelected()) {
            showSpindleRate();
        } else {
            showCutRate();
        }
    }

    private void showSpindleBurden() {
        // Every series must be present, or the chart keeps its previous content. If the page has
        // not loaded yet, onPageFinished repeats this call.
        if (data != null && data.sp != null && data.sp.legend != null && data.sp.load != null && data.x != null) {
            try {
                // The load chart call takes four arguments: the title in quotes, then the legend,
                // the load series and the x axis as JSON.
                String jsLoad = "javascript:showEChart('" + getResources().getString(R.string.monitor_burden) + "'" +
                        ", " + JsonUtil.toJson2(data.sp.legend) +
                        ", " + JsonUtil.toJson2(data.sp.load) +
                        ", " + JsonUtil.toJson2(data.x) +
                        ")";
                burdenWeb.loadUrl(jsLoad);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showServoBurden() {
        if (data != null && data.servo != null && data.servo.legend != null && data.servo.load != null && data.x != null) {
            try {
                String jsLoad = "javascript:showEChart('" + getResources().getString(R.string.monitor_burden) + "'" +
                        ", " + JsonUtil.toJson2(data.servo.legend) +
                        ", " + JsonUtil.toJson2(data.servo.load) +
                        ", " + JsonUtil.toJson2(data.x) +
                        ")";
                burdenWeb.loadUrl(jsLoad);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showSpindleRate() {
        if (data != null && data.spRate != null && data.x != null) {
            try {
                // The rate charts pass no legend, only the title, the series and the x axis.
                String jsLoad = "javascript:showEChart('" + getResources().getString(R.string.monitor_spindle_rate) + "'" +
                        ", " + JsonUtil.toJson2(data.spRate) +
                        ", " + JsonUtil.toJson2(data.x) +
                        ")";
                cuttingRateWeb.loadUrl(jsLoad);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showCutRate() {
        if (data != null && data.cutRate != null && data.x != null) {
            try {
                String jsLoad = "javascript:showEChart('" + getResources().getString(R.string.monitor_cut_rate) + "'" +
                        ", " + JsonUtil.toJson2(data.cutRate) +
                        ", " + JsonUtil.toJson2(data.x) +
                        ")";
                cuttingRateWeb.loadUrl(jsLoad);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setData(AnalysisResultBean.B data) {
        // Null hides the card but keeps the previously stored data.
        if (data == null) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            this.data = data;
            refreshTime();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.spindle_axes_tab:
                // Both tabs are set together so that exactly one stays selected, and refreshTime
                // then redraws both charts for the new tab.
                spindleTab.setSelected(true);
                servoTab.setSelected(false);
                refreshTime();
                break;
            case R.id.servo_axes_tab:
                spindleTab.setSelected(false);
                servoTab.setSelected(true);
                refreshTime();
                break;
        }
    }
}
