/*
 * Shows the progress of one outside process: a pull-to-refresh page holding a bidder view, a chart
 * WebView, completion details, a device-info link and a bottom action bar. The attaching context
 * must implement OutsideDescListener; it supplies the read-only flag, receives processes updated
 * by the bidder or action bar, and is asked to reload on a swipe. setProcess stores the bean and
 * rebinds every view, so it relies on onCreateView having run first. The chart is drawn by
 * injecting the process numbers through a javascript: URL each time the chart page finishes
 * loading, so reloading the WebView is how a new process reaches the chart. Whether the register
 * entry or the action buttons show is decided by role on every resume.
 */
package com.quavora.jcloud.outsideprocess;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.quavora.jcloud.AppConst;
import com.quavora.jcloud.BaseFragment;
import com.quavora.jcloud.R;
import com.quavora.jcloud.api.ApiClient;
import com.quavora.jcloud.common.bean.OutsideProcessBean;
import com.quavora.jcloud.monitor.MonitorManager;
import com.quavora.jcloud.monitor.group.GroupMonitorActivity;
import com.quavora.jcloud.register.RegisterManagerActivity;

public class OutsideProgressFragment extends BaseFragment implements View.OnClickListener {

    private SwipeRefreshLayout swipeRefresh;
    private OutsideProgressBidder bidder;

    private OutsideDescListener host;
    private boolean readOnly;
    private WebView webView;
    private TextView deviceInfoButton;
    private OutsideProcessBean process;

    /**
     * Starts true so the chart page is reloaded once, on the first time the fragment is unhidden.
     */
    private boolean needsReload = true;
    private View completedLayout;
    private TextView actualDelivery;
    private TextView completeDate;

    private View bottomButtonRoot;
    private OutsideProcessActions bottomActionBar;
    private View registerLayout;

    /**
     * Bidder events are forwarded to the host; its loading hooks are mapped onto the host's
     * onBidClicked and onCancelClicked.
     */
    private OutsideProgressBidder.Callback bidderCallback = new OutsideProgressBidder.Callback() {
        @Override
        public void onConfirmed(OutsideProcessBean process) {
            host.onProcessChanged(process);
        }

        @Override
        public boolean isDetached() {
            return isDetachedOrDestroyed();
        }

        @Override
        public void showLoading() {
            host.onBidClicked();
        }

        @Override
        public void hideLoading() {
            host.onCancelClicked();
        }
    };

    /**
     * Does nothing until a process is set; bottomActionBar is created in onCreateView, so this
     * must not run before the view exists.
     */
    private void refreshAll() {
        if (process != null) {
            updateStatusViews();
            bottomActionBar.bind(process, readOnly);
        }
    }

    private void updateStatusViews() {
        if (process != null) {
            bidder.setData(process, readOnly);

            // status must be non-null, since switching on a null String throws
            // NullPointerException. The first literal goes on to show the chart, the second hides
            // chart and device link and stops, the third also fills the completed figures, and any
            // other status returns leaving views as they were.
            switch (process.status) {
                case "\u8fdb\u884c\u4e2d":
                    break;
                case "\u62a2\u5355\u4e2d":
                    webView.setVisibility(View.GONE);
                    deviceInfoButton.setVisibility(View.GONE);
                    return;
                case "\u5b8c\u6210":
                    completedLayout.setVisibility(View.VISIBLE);
                    actualDelivery.setText(process.amountFinal);
                    completeDate.setText(process.deliveryFinal);
                    break;
                default:
                    return;
            }

            webView.setVisibility(View.VISIBLE);
            // The device link shows only in editable mode and never for the completed status.
            if (readOnly || TextUtils.equals(process.status, "\u5b8c\u6210")) {
                deviceInfoButton.setVisibility(View.GONE);
            } else {
                deviceInfoButton.setVisibility(View.VISIBLE);
            }
            // Reloading fires onPageFinished, which pushes this process's numbers into the chart
            // through loadChart.
            webView.reload();
        }
    }

    /**
     * Values are concatenated as they are, so timePercent 40, amountPercent 25, delivery 100 and
     * amount 80 give "javascript:showEChart(40, 25, 100, 80)".
     */
    private void loadChart() {
        if (process != null) {
            String url = "javascript:showEChart("
                    + process.timePercent + ", "
                    + process.amountPercent + ", "
                    + process.delivery + ", "
                    + process.amount + ")";
            webView.loadUrl(url);
        }
    }

    public void setProcess(OutsideProcessBean process) {
        // A null argument is ignored and the previous process stays bound.
        if (process != null) {
            this.process = process;
            refreshAll();
        }
    }

    public void stopRefreshing() {
        // swipeRefresh exists only after onCreateView; this ends the spinner a pull started.
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the context does not implement OutsideDescListener;
        // readOnly is read once per attach.
        host = (OutsideDescListener) context;
        readOnly = host.isReadOnly();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.device_info_button:
                // Needs both a process and its group, whose id and name open the group monitor.
                if (process != null && process.group != null) {
                    GroupMonitorActivity.start(v.getContext(), process.group.id, process.group.name, true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.outside_progress_fragment, container, false);
        swipeRefresh = (SwipeRefreshLayout) root.findViewById(R.id.swipe_refresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                host.reload();
            }
        });

        bidder = (OutsideProgressBidder) root.findViewById(R.id.bidder_layout);
        bidder.setCallback(bidderCallback);

        webView = (WebView) root.findViewById(R.id.progress_web);
        MonitorManager.setupWebView(webView);
        webView.loadUrl(ApiClient.baseUrl + "/chart/process_pie.html");
        // Every finished page load, including later reloads, injects the current process into the
        // chart.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                loadChart();
            }
        });

        deviceInfoButton = (TextView) root.findViewById(R.id.device_info_button);
        // Stays hidden until updateStatusViews sees a status that allows it.
        deviceInfoButton.setVisibility(View.GONE);
        deviceInfoButton.setOnClickListener(this);
        SpannableString spanString = new SpannableString(getString(R.string.outside_look_device_info));
        UnderlineSpan underlineSpan = new UnderlineSpan();
        // Underlines the whole label so it reads as a link.
        spanString.setSpan(underlineSpan, 0, spanString.length(), 0);
        deviceInfoButton.setText(spanString);

        completedLayout = root.findViewById(R.id.completed_layout);
        actualDelivery = (TextView) root.findViewById(R.id.actual_delivery_quantity);
        completeDate = (TextView) root.findViewById(R.id.complete_date);

        bottomButtonRoot = root.findViewById(R.id.outside_bottom_button_root);
        // Mirrors the bidder callback: updates and loading hooks go to the host, and finishing is
        // tied to the fragment's detached state.
        bottomActionBar = new OutsideProcessActions(getActivity(), root, new OutsideProcessActions.ActionCallback() {
            @Override
            public void onUpdated(OutsideProcessBean process) {
                host.onProcessChanged(process);
            }

            @Override
            public boolean isFinishing() {
                return isDetachedOrDestroyed();
            }

            @Override
            public void showLoading() {
                host.onBidClicked();
            }

            @Override
            public void hideLoading() {
                host.onCancelClicked();
            }
        });

        registerLayout = root.findViewById(R.id.register_layout);
        registerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(v.getContext(), RegisterManagerActivity.class));
            }
        });

        return root;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Reload the chart page only the first time the fragment becomes visible
        if (!hidden && needsReload) {
            webView.reload();
            needsReload = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Users with ROLE_USER get the register entry instead of the action buttons; checked on
        // every resume so a role change shows on return.
        if (AppConst.hasRole("ROLE_USER")) {
            registerLayout.setVisibility(View.VISIBLE);
            bottomButtonRoot.setVisibility(View.GONE);
        } else {
            registerLayout.setVisibility(View.GONE);
            bottomButtonRoot.setVisibility(View.VISIBLE);
        }
    }

}
