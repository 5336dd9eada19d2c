/*
 * Shows one machine's details and warning statistics for the device id passed to launch. onCreate
 * binds every view and sets up a three-page pager: a WebView line chart and two horizontal bar
 * charts. It then requests the facility details; a successful answer is parsed into deviceDesc and
 * renderDeviceDesc fills the text fields and the maintenance table and refreshes any pages that
 * already exist. Pages that are created later read deviceDesc themselves, so the data and the
 * pages can arrive in either order. Swipe-to-refresh repeats the same request.
 */
package com.quavora.jcloud.monitor.manufacturer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TableLayout;
import android.widget.TextView;

import com.quavora.jcloud.BaseActivity;
import com.quavora.jcloud.R;
import com.quavora.jcloud.api.ApiClient;
import com.quavora.jcloud.base.okhttp.BaseRequest;
import com.quavora.jcloud.base.util.JsonUtil;
import com.quavora.jcloud.base.util.ToastUtil;
import com.quavora.jcloud.common.bean.DeviceDescBean;
import com.quavora.jcloud.common.chart.BarItem;
import com.quavora.jcloud.common.chart.HorBarChart;
import com.quavora.jcloud.messages.MessageViewWidget;
import com.quavora.jcloud.monitor.MonitorManager;

import java.util.ArrayList;
import java.util.List;

public class DeviceDescActivity extends BaseActivity
        implements View.OnClickListener {
    private MessageViewWidget messageView;
    private String deviceId;
    private SwipeRefreshLayout swipeRefresh;

    private TextView bootTime;
    private TextView processingTime;
    private TextView repairTimes;
    private TableLayout maintenanceTable;
    private View firstIndicator;
    private View secondIndicator;
    private View thirdIndicator;

    private TextView manufacturerCode;
    private TextView systemType;
    private TextView machineType;
    private TextView spindleAxesNum;
    private TextView servoAxesNum;
    private TextView toolNum;
    private TextView maxRotatingSpeed;
    private TextView travelSize;
    private TextView users;
    private TextView factoryTime;

    private DeviceDescBean deviceDesc;

    /**
     * Puts the id under "KEY_DEVICE_ID", the same key onCreate reads back.
     */
    public static void launch(Context context, String deviceId) {
        Intent intent = new Intent(context, DeviceDescActivity.class);
        intent.putExtra("KEY_DEVICE_ID", deviceId);
        context.startActivity(intent);
    }

    private ViewPager viewPager;

    /**
     * Keeps the three indicator views in step with the pager, so exactly one is selected for
     * positions 0 to 2; any other position changes nothing.
     */
    private ViewPager.OnPageChangeListener pageChangeListener =
            new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position,
                                           float positionOffset,
                                           int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    switch (position) {
                        case 0:
                            firstIndicator.setSelected(true);
                            secondIndicator.setSelected(false);
                            thirdIndicator.setSelected(false);
                            break;
                        case 1:
                            firstIndicator.setSelected(false);
                            secondIndicator.setSelected(true);
                            thirdIndicator.setSelected(false);
                            break;
                        case 2:
                            firstIndicator.setSelected(false);
                            secondIndicator.setSelected(false);
                            thirdIndicator.setSelected(true);
                            break;
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            };

    /**
     * Calls the loaded page's showEChart script function with the x and y series serialised as
     * JSON arguments. It runs from onPageFinished for a fresh page and from renderDeviceDesc when
     * new data arrives. Until a bean with a warnMonth series is stored, it does nothing.
     */
    private void loadMonthChart(WebView webView) {
        if (deviceDesc != null && deviceDesc.warnMonth != null)
            webView.loadUrl("javascript:showEChart("
                            + JsonUtil.toJson2(deviceDesc.warnMonth.x)
                            + ", "
                            + JsonUtil.toJson2(deviceDesc.warnMonth.y)
                            + ")");
    }

    /**
     * Pairs y.get(i) as the bar title with x.get(i) as its number. The loop stops at the shorter
     * list, so 4 x values and 3 y labels give 3 bars. intValue() narrows each number, so a
     * fractional value such as 7.9 would become 7. Without warnDuration data, the chart keeps
     * whatever it held before.
     */
    private void bindDurationChart(HorBarChart chart) {
        if (deviceDesc != null && deviceDesc.warnDuration != null) {
            List<BarItem> list = new ArrayList<>();
            for (int i = 0; i < deviceDesc.warnDuration.x.size()
                            && i < deviceDesc.warnDuration.y.size(); ++i) {
                list.add(
                        new HorBarItem(
                                deviceDesc.warnDuration.y.get(i),
                                deviceDesc.warnDuration.x.get(i).intValue()));
            }
            chart.setData(list);
        }
    }

    /**
     * Same index pairing and shorter-list rule as bindDurationChart, applied to the warnTimes
     * series.
     */
    private void bindTimesChart(HorBarChart chart) {
        if (deviceDesc != null && deviceDesc.warnTimes != null) {
            List<BarItem> list = new ArrayList<>();
            for (int i = 0; i < deviceDesc.warnTimes.x.size()
                            && i < deviceDesc.warnTimes.y.size(); ++i) {
                list.add(
                        new HorBarItem(
                                deviceDesc.warnTimes.y.get(i),
                                deviceDesc.warnTimes.x.get(i).intValue()));
            }
            chart.setData(list);
        }
    }

    /**
     * Serves a fixed set of three pages. Page 0 is a WebView chart; pages 1 and 2 inflate the same
     * bar layout and differ only in the series they bind.
     */
    private PagerAdapter pagerAdapter =
            new PagerAdapter() {
                // Gives both bar pages the same bar colour and a row count of 5 before any data is
                // set.
                private HorBarChart bindChart(View page) {
                    HorBarChart chart =
                            (HorBarChart) page.findViewById(
                                    R.id.hor_bar_chart);
                    chart.setBarColor(
                            getResources().getColor(
                                    R.color.monitor_early_warning_alarm_bar_color));
                    chart.setRowCount(5);
                    return chart;
                }

                @Override
                public int getCount() {
                    return 3;
                }

                @Override
                public boolean isViewFromObject(View view, Object o) {
                    // Each page view is also its own key object, because instantiateItem returns
                    // the view it added.
                    return view == o;
                }

                @Override
                public Object instantiateItem(ViewGroup container,
                                              int position) {
                    // child stays null only for a position outside 0 to 2, which getCount never
                    // produces.
                    View child = null;
                    switch (position) {
                        case 0:
                            WebView webView =
                                    MonitorManager.createWebView(container.getContext(), container);
                            child = webView;
                            // The client is set right after loadUrl. Loading completes later, so
                            // onPageFinished still fires and can push data once the page's script
                            // exists.
                            webView.loadUrl(ApiClient.baseUrl
                                                    + "/chart/count_c_line.html");
                            webView.setWebViewClient(new WebViewClient() {
                                @Override
                                public void onPageFinished(WebView view,
                                                           String url) {
                                    // Pushes data if it has already arrived; if it comes later,
                                    // renderDeviceDesc pushes it instead.
                                    loadMonthChart(view);
                                }
                            });
                            break;
                        case 1:
                            child = LayoutInflater.from(container.getContext())
                                            .inflate(
                                                    R.layout.manufacturer_device_desc_hor_bar,
                                                    container,
                                                    false);
                            bindDurationChart(bindChart(child));
                            break;
                        case 2:
                            child = LayoutInflater.from(container.getContext())
                                            .inflate(
                                                    R.layout.manufacturer_device_desc_hor_bar,
                                                    container,
                                                    false);
                            bindTimesChart(bindChart(child));
                            break;
                    }
                    // The view that is added and returned here is the key that isViewFromObject
                    // compares against.
                    container.addView(child);
                    return child;
                }

                @Override
                public void destroyItem(ViewGroup container,
                              int position,
                              Object object) {
                    // Undoes instantiateItem by removing the view it returned.
                    container.removeView((View) object);
                }
            };

    /**
     * Adapts one title/number pair to the BarItem interface that HorBarChart.setData takes.
     */
    private class HorBarItem implements BarItem {
        String title;
        int number;

        public HorBarItem(String title, int number) {
            this.title = title;
            this.number = number;
        }

        @Override
        public int getNumber() {
            return number;
        }

        @Override
        public String getTitle() {
            return title;
        }
    }

    /**
     * Views are bound before loadDeviceDesc runs because its callback writes into them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manufacturer_device_desc_activity);

        messageView = findViewById(R.id.nav_message);
        // The id is passed to the request as-is; it is null if the activity was started without
        // the extra.
        deviceId = getIntent().getStringExtra("KEY_DEVICE_ID");

        findViewById(R.id.back).setOnClickListener(this);
        swipeRefresh = findViewById(R.id.swipe_refresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDeviceDesc();
            }
        });

        this.bootTime = findViewById(R.id.boot_time);
        this.processingTime = findViewById(R.id.processing_time);
        this.repairTimes = findViewById(R.id.repair_times);

        this.maintenanceTable =
                (TableLayout) findViewById(R.id.table_layout);

        this.firstIndicator =
                findViewById(R.id.first_indicator);
        // Preselected here because the listener reacts only to page changes, not to the initial
        // page.
        this.firstIndicator.setSelected(true);
        this.secondIndicator =
                findViewById(R.id.second_indicator);
        this.thirdIndicator =
                findViewById(R.id.third_indicator);

        this.viewPager = findViewById(R.id.view_pager);
        // The offscreen limit of 2 keeps all three pages alive together. renderDeviceDesc depends
        // on this when it reads pager children 0 to 2.
        this.viewPager.setOnPageChangeListener(this.pageChangeListener);
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.setOffscreenPageLimit(2);

        this.manufacturerCode =
                findViewById(R.id.manufacturer_code);
        this.systemType =
                findViewById(R.id.system_type);
        this.machineType =
                findViewById(R.id.machine_type);
        this.spindleAxesNum =
                findViewById(R.id.spindle_axes_num);
        this.servoAxesNum =
                findViewById(R.id.servo_axes_num);
        this.toolNum =
                findViewById(R.id.tool_num);
        this.maxRotatingSpeed =
                findViewById(R.id.spindle_max_rotating_speed);
        this.travelSize =
                findViewById(R.id.travel_size);
        this.users =
                findViewById(R.id.users);
        this.factoryTime =
                findViewById(R.id.factory_time);

        // Initial load; later loads come only from swipe-to-refresh.
        loadDeviceDesc();
    }

    /**
     * Each call refreshes the message icon and then requests details. Both callbacks return early
     * once the activity is finishing, so a closing screen's views are not touched. A response that
     * fails to parse leaves the previous deviceDesc and screen unchanged.
     */
    private void loadDeviceDesc() {
        if (this.messageView != null)
            this.messageView.refreshIcon();

        ApiClient.getFacilityDetails(this.deviceId,
                        new BaseRequest.ResponseCallback() {
                            private void hideRefreshing() {
                                swipeRefresh.setRefreshing(false);
                            }

                            @Override
                            public void onFailure(int statusCode, String message) {
                                if (isFinishing()) return;
                                hideRefreshing();
                                ToastUtil.showToast(message);
                            }

                            @Override
                            public void onSuccess(String response) {
                                if (isFinishing()) return;
                                hideRefreshing();

                                DeviceDescBean bean =
                                        JsonUtil.fromJson2(response, DeviceDescBean.class);
                                if (bean != null) {
                                    // deviceDesc is replaced only by a successfully parsed bean,
                                    // so a bad refresh keeps the last good data.
                                    deviceDesc = bean;
                                    renderDeviceDesc();
                                }
                            }
                        });
    }

    /**
     * Each section has its own null check, so a response that lacks a section updates only the
     * parts it carries.
     */
    private void renderDeviceDesc() {
        if (deviceDesc != null) {
            // If these counts are integers, the division drops the remainder, so 9000 seconds
            // shows as 2.
            if (deviceDesc.count != null) {
                // times are given in seconds and shown in hours
                this.bootTime.setText(
                        String.valueOf(deviceDesc.count.countBootTime / 3600));
                this.processingTime.setText(
                        String.valueOf(deviceDesc.count.countProcessTime / 3600));
                this.repairTimes.setText(deviceDesc.count.maintainNum);
            }

            if (deviceDesc.info != null) {
                this.manufacturerCode.setText(deviceDesc.info.madeSN);
                this.systemType.setText(deviceDesc.info.cncVersion);
                this.machineType.setText(deviceDesc.info.cncType);
                this.spindleAxesNum.setText(deviceDesc.info.cncSpindleNum);
                this.servoAxesNum.setText(deviceDesc.info.servoAxis);
                this.toolNum.setText(deviceDesc.info.tools);
                this.maxRotatingSpeed.setText(deviceDesc.info.maxAxisSpeed + "r/m");
                this.travelSize.setText(deviceDesc.info.cutSize);
                this.users.setText(deviceDesc.info.owner);
                this.factoryTime.setText(deviceDesc.info.deliveryTime);
            }

            if (deviceDesc.maintenanceRecord != null) {
                // The table is cleared and the header re-added so that a refresh does not stack
                // duplicate rows. Passing the table as root attaches the header directly.
                this.maintenanceTable.removeAllViews();
                LayoutInflater inflater = LayoutInflater.from(this);
                inflater.inflate(R.layout.machine_desc_table_header,
                        this.maintenanceTable);
                // One row per record; an empty list leaves only the header. Rows are inflated
                // unattached and added explicitly so that row refers to the row view itself rather
                // than the table.
                for (DeviceDescBean.MaintenanceRecord record : deviceDesc.maintenanceRecord) {
                    View row = inflater.inflate(R.layout.machine_desc_table_row,
                            this.maintenanceTable, false);
                    this.maintenanceTable.addView(row);

                    TextView statusView = row.findViewById(R.id.progress);

                    ((TextView) row.findViewById(R.id.repair_code)).setText(record.id);
                    ((TextView) row.findViewById(R.id.repair_time)).setText(record.time);
                    statusView.setText(record.status);
                }
            }

            // an answer before the first layout finds no pages yet; they bind the data when made
            if (this.viewPager.getChildCount() < 3) return;
            // refresh the pages the adapter has already created
            loadMonthChart((WebView) this.viewPager.getChildAt(0));

            // Pages are read by child index, which expects the pager to hold them in position
            // order and each bar page's chart to be its first child.
            ViewGroup child = (ViewGroup) this.viewPager.getChildAt(1);
            HorBarChart chart = (HorBarChart) child.getChildAt(0);
            bindDurationChart(chart);

            child = (ViewGroup) this.viewPager.getChildAt(2);
            chart = (HorBarChart) child.getChildAt(0);
            bindTimesChart(chart);
        }
    }

    /**
     * Only the back button is registered with this listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
        }
    }
}
