/*
 * Shows a live dashboard for one machine by polling its realtime data and filling header figures,
 * a state strip, a two-page pager (chart WebView and program table) and detail texts. The host
 * context, cast to MachineInfoProvider in onAttach, supplies the machine id and the
 * manufacturer-mode flag that switches header labels, chart page and table layouts. refreshData
 * posts refreshTask, whose response handlers repost it 2 seconds later while the fragment is
 * attached, visible and resumed. The last parsed response is kept in machineData, which both
 * updateViews and pager pages built later read.
 */
package com.quavora.jcloud.monitor.machine;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quavora.jcloud.AppConst;
import com.quavora.jcloud.R;
import com.quavora.jcloud.api.ApiClient;
import com.quavora.jcloud.base.eventcenter.EventCenter;
import com.quavora.jcloud.base.okhttp.BaseRequest;
import com.quavora.jcloud.base.util.JsonUtil;
import com.quavora.jcloud.common.bean.MachineRealTimeBean;
import com.quavora.jcloud.common.bean.QuantityBean;
import com.quavora.jcloud.monitor.MonitorManager;
import com.quavora.jcloud.monitor.common.StateView;
import com.quavora.jcloud.monitor.common.TableDialog;
import com.quavora.jcloud.monitor.group.GroupBaseFragment;

public class RealTimeFragment extends GroupBaseFragment implements ViewPager.OnPageChangeListener {

    /**
     * Set in onAttach; onCreateView already reads its mode flag, so it must be attached before the
     * view is built, which the fragment lifecycle ensures.
     */
    private MachineInfoProvider infoProvider;

    /**
     * In normal mode the first, third and fourth values show yield, boot time and cut percent; in
     * manufacturer mode they show boot time, fault time and fault count, matching the titles
     * relabelled in onCreateView.
     */
    private TextView headerFirstValue;
    private TextView processingTimeView;
    private TextView headerThirdValue;
    private TextView headerFourthValue;

    private TextView lastMonitorTime;
    private StateView stateView;

    /**
     * Page dots for the pager, kept in step by onPageSelected; the first starts selected because
     * the pager opens on page 0.
     */
    private View firstIndicator;
    private View secondIndicator;

    private ViewPager viewPager;

    private ImageView coverImage;
    private View statusView;
    private TextView statusText;

    private TextView nameText;
    private TextView spindleInfo;
    private TextView feedInfo;

    private TextView programText;
    private TextView cycleTimeText;
    private TextView toolText;

    private TextView spindleRateText;
    private TextView feedRateText;
    private TextView burdenText;
    private TextView alarmText;

    private View cameraView;

    /**
     * Latest successfully parsed response; null until the first one arrives, and a body that fails
     * to parse leaves the previous value in place.
     */
    private MachineRealTimeBean machineData;
    /**
     * Built in onCreateView; refreshTask checks it, so polling relies on the view having been
     * created first.
     */
    private TableDialog tableDialog;

    /**
     * One poll: checks the dialog, requests the machine's realtime data, and lets the response
     * handlers decide whether to post itself again.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // While the full table dialog is open, postpone polling
            if (tableDialog.isShowing()) {
                // Reposts without calling the API, so polling picks up again about 2 seconds after
                // the dialog closes.
                EventCenter.getInstance().postDelayed(refreshTask, 2000);
                return;
            }
            // Callbacks can arrive after the fragment is gone, so each handler checks its state
            // before touching views.
            ApiClient.getFacilityRealtime(infoProvider.getMachineId(), new BaseRequest.ResponseCallback() {
                @Override
                public void onSuccess(String s) {
                    // After detach the response is dropped and nothing is rescheduled, which ends
                    // the polling chain.
                    if (!isDetachedOrDestroyed()) {
                        MachineRealTimeBean bean = JsonUtil.fromJson2(s, MachineRealTimeBean.class);
                        // A body that fails to parse changes nothing on screen, but the next poll
                        // is still scheduled.
                        if (bean != null) {
                            machineData = bean;
                            updateViews();
                        }
                        scheduleNext();
                    }
                }

                @Override
                public void onFailure(int i, String s) {
                    if (!isDetachedOrDestroyed()) {
                        // Only the last-update line changes on failure; all other figures keep
                        // their previous values.
                        lastMonitorTime.setText(R.string.monitor_network_not_good);
                        scheduleNext();
                    }
                }

                // Stops the chain when the fragment is hidden or paused; onResume and
                // onHiddenChanged(false) restart it through refreshData.
                private void scheduleNext() {
                    if (!isDetachedOrDestroyed() && !isHidden() && !paused) {
                        EventCenter.getInstance().postDelayed(refreshTask, 2000);
                    }
                }
            });
        }
    };

    /**
     * Copies machineData into every bound view; the whole body is inside one try, so an exception
     * partway leaves the views after that point unchanged until the next poll.
     */
    private void updateViews() {
        try {
            if (machineData == null || isDetachedOrDestroyed()) {
                return;
            }
            // Cut time is shown in both modes as the value with "h" appended, e.g. a cutTime of
            // 3.5 becomes "3.5h".
            processingTimeView.setText(MonitorManager.buildBigSpannable(machineData.cutTime + "h"));
            if (infoProvider.isManufacturerMode()) {
                headerFirstValue.setText(MonitorManager.buildBigSpannable(machineData.bootTime + "h"));
                headerThirdValue.setText(MonitorManager.buildBigSpannable(machineData.faultTime + "h"));
                headerFourthValue.setText(MonitorManager.buildBigSpannable(machineData.fault + getString(R.string.monitor_fault_format)));
            } else {
                headerFirstValue.setText(MonitorManager.buildBigSpannable(machineData.quantity + getString(R.string.monitor_yield_format)));
                headerThirdValue.setText(MonitorManager.buildBigSpannable(machineData.bootTime + "h"));
                headerFourthValue.setText(MonitorManager.buildBigSpannable(machineData.cutPercent + "%"));
            }
            lastMonitorTime.setText(getString(R.string.monitor_last_update_time_format, machineData.lastTime));
            stateView.setStateList(machineData.states);
            // Relies on the pager's first child being the chart WebView and its second the table,
            // the order in which instantiateItem adds them.
            loadChart((WebView) viewPager.getChildAt(0));
            setupTable(viewPager.getChildAt(1));
            nameText.setText(machineData.name);
            // The machine type picture replaces the placeholder once loaded, cropped to fill the
            // cover.
            Glide.with(getContext())
                    .load(machineData.typePic)
                    .placeholder(R.drawable.machine_default_icon)
                    .centerCrop()
                    .crossFade()
                    .into(coverImage);
            AppConst.setStateBackground(statusView, machineData.state);
            AppConst.setStateText(statusText, machineData.state);
            toolText.setText(machineData.tool);
            alarmText.setText(machineData.alarm);
            // When coor, axis or prog is null, its section is skipped and keeps whatever text it
            // showed before.
            if (machineData.coor != null) {
                MonitorManager.fillAxisCoords(machineData.coor, getView());
            }
            if (machineData.axis != null) {
                MonitorManager.setSpeedTexts(spindleInfo, machineData.axis.spActSpeed, feedInfo, machineData.axis.cutActSpeed);
            }
            if (machineData.prog != null) {
                programText.setText(machineData.prog.name);
                cycleTimeText.setText(MonitorManager.formatDuration(machineData.prog.cycTime));
            }

            if (machineData.axis != null) {
                spindleRateText.setText(machineData.axis.spRate + "%");
                feedRateText.setText(machineData.axis.cutRate + "%");
                // Percent texts are built the same way, e.g. an spRate of 80 shows as "80%";
                // per-axis loads are joined by MonitorManager.joinPercents.
                burdenText.setText(MonitorManager.joinPercents(machineData.axis.load));
            }

            // The camera button appears only when camera is positive; tapping it asks the host to
            // show page 3.
            cameraView.setVisibility(machineData.camera > 0 ? View.VISIBLE : View.GONE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Exactly two pages: 0 is the chart WebView, 1 the program table.
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object instantiateItem(ViewGroup viewGroup, int position) {
            View childView = null;
            switch (position) {
                case 0: {
                    // 图表
                    WebView webView = MonitorManager.createWebView(viewGroup.getContext(), viewGroup);
                    // Manufacturer mode loads a different chart page from the server's base URL.
                    String htmlFile = infoProvider.isManufacturerMode() ? "/chart/real_a_area_fix.html" : "/chart/real_time.html";
                    webView.loadUrl(ApiClient.baseUrl + htmlFile);
                    // The page's showEChart function can only be called once loading has finished,
                    // so current data is pushed from onPageFinished.
                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView webView, String url) {
                            loadChart(webView);
                        }
                    });
                    childView = webView;
                    break;
                }
                case 1: {
                    // 列表
                    childView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.group_real_time_middle_table, viewGroup, false);
                    // Filled from whatever machineData holds at creation; updateViews refills it
                    // after each poll.
                    setupTable(childView);
                    break;
                }
            }
            // The view itself serves as the page key, which isViewFromObject compares by identity.
            viewGroup.addView(childView);
            return childView;
        }

        @Override
        public void destroyItem(ViewGroup viewGroup, int position, Object o) {
            viewGroup.removeView((View) o);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    };

    /**
     * Wires the "scan all" button and rebuilds the inline table; the button's listener is
     * replaced, not added, on each call.
     */
    private void setupTable(View view) {
        view.findViewById(R.id.scan_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows are built when the dialog opens, so it lists the full progList of the
                // latest response.
                tableDialog.showTable(new TableDialog.TableBuilder() {
                    @Override
                    public void addHeader(TableLayout tableLayout) {
                        addTableHeader(tableLayout);
                    }

                    @Override
                    public void addRows(TableLayout tableLayout) {
                        // With no data or no program list, only the header is shown.
                        if (machineData != null && machineData.progList != null) {
                            for (QuantityBean bean : machineData.progList) {
                                addTableRow(bean, tableLayout);
                            }
                        }
                    }
                });
            }
        });
        TableLayout tableLayout = (TableLayout) view.findViewById(R.id.table_layout);
        // Clearing first stops rows from piling up, since this runs after every poll.
        tableLayout.removeAllViews();
        addTableHeader(tableLayout);
        // The inline table shows only the first three programs
        if (machineData != null && machineData.progList != null) {
            int count = 0;
            for (QuantityBean bean : machineData.progList) {
                // For a progList of 5 entries, count reaches 1, 2 and 3 and those rows are added;
                // at 4 the loop breaks, leaving three rows.
                if (++count <= 3) {
                    addTableRow(bean, tableLayout);
                } else {
                    break;
                }
            }
        }
    }

    /**
     * Passes two hourly series to the page's showEChart function as JavaScript arguments; any
     * exception, such as a null machineData when the page finishes before the first response, is
     * printed and the chart stays unchanged until the next updateViews.
     */
    private void loadChart(WebView webView) {
        try {
            if (infoProvider.isManufacturerMode()) {
                // Manufacturer mode inserts bootTimeHourList and cutTimeHourList by plain string
                // conversion.
                webView.loadUrl("javascript:showEChart(" + machineData.bootTimeHourList + ", " + machineData.cutTimeHourList + ")");
            } else {
                // Normal mode serialises quantityHourList and cutTimeHourList with
                // JsonUtil.toJson2 before inserting them.
                webView.loadUrl("javascript:showEChart(" + JsonUtil.toJson2(machineData.quantityHourList) + ", " + JsonUtil.toJson2(machineData.cutTimeHourList) + ")");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * True between onPause and onResume; scheduleNext reads it, so a response that arrives after
     * pause does not restart polling.
     */
    private boolean paused;

    /**
     * Inflates the header for the current mode straight into the table as its first row.
     */
    private void addTableHeader(TableLayout tableLayout) {
        if (infoProvider.isManufacturerMode()) {
            LayoutInflater.from(tableLayout.getContext()).inflate(R.layout.machine_manufacturer_real_time_middle_table_header, tableLayout);
        } else {
            LayoutInflater.from(getContext()).inflate(R.layout.machine_real_time_middle_table_header, tableLayout);
        }
    }

    /**
     * Inflates a row without attaching it, fills it, then appends it; manufacturer rows have five
     * columns, while normal rows add yield and total yield for seven.
     */
    private void addTableRow(QuantityBean bean, TableLayout tableLayout) {
        if (infoProvider.isManufacturerMode()) {
            View row = LayoutInflater.from(getContext()).inflate(R.layout.machine_manufacturer_real_time_middle_table_row, tableLayout, false);
            TextView txtProgram = (TextView) row.findViewById(R.id.program);
            txtProgram.setText(bean.prog);

            TextView txtNote = (TextView) row.findViewById(R.id.note);
            txtNote.setText(bean.note);

            TextView txtStartTime = (TextView) row.findViewById(R.id.start_time);
            txtStartTime.setText(bean.startTime);

            TextView txtEndTime = (TextView) row.findViewById(R.id.end_time);
            txtEndTime.setText(bean.endTime);

            TextView txtProcessingTime = (TextView) row.findViewById(R.id.processing_time);
            txtProcessingTime.setText(bean.cutTime);
            tableLayout.addView(row);
        } else {
            View row = LayoutInflater.from(getContext()).inflate(R.layout.machine_real_time_middle_table_row, tableLayout, false);
            TextView txtProgram = (TextView) row.findViewById(R.id.program);
            txtProgram.setText(bean.prog);

            TextView txtNote = (TextView) row.findViewById(R.id.note);
            txtNote.setText(bean.note);

            TextView txtStartTime = (TextView) row.findViewById(R.id.start_time);
            txtStartTime.setText(bean.startTime);

            TextView txtEndTime = (TextView) row.findViewById(R.id.end_time);
            txtEndTime.setText(bean.endTime);

            TextView txtProcessingTime = (TextView) row.findViewById(R.id.processing_time);
            txtProcessingTime.setText(bean.cutTime);

            TextView txtYield = (TextView) row.findViewById(R.id.yield);
            txtYield.setText(bean.quantity);

            TextView txtTotalYield = (TextView) row.findViewById(R.id.total_yield);
            txtTotalYield.setText(bean.quantitySum);
            tableLayout.addView(row);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    /**
     * Only pages 0 and 1 exist, so other values leave the dots unchanged.
     */
    @Override
    public void onPageSelected(int i) {
        switch (i) {
            case 0:
                firstIndicator.setSelected(true);
                secondIndicator.setSelected(false);
                break;
            case 1:
                firstIndicator.setSelected(false);
                secondIndicator.setSelected(true);
                break;
        }
    }

    /**
     * Removing any pending post first keeps a single polling chain, and the new post runs the poll
     * right away instead of waiting 2 seconds.
     */
    @Override
    public void refreshData() {
        EventCenter.getInstance().removeCallbacks(refreshTask);
        EventCenter.getInstance().post(refreshTask);
    }

    /**
     * Throws ClassCastException if the host does not implement MachineInfoProvider.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        infoProvider = (MachineInfoProvider) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.machine_real_time_fragment, container, false);
        // Relabels the header titles to match the manufacturer-mode values that updateViews
        // writes.
        if (infoProvider.isManufacturerMode()) {
            TextView headerFirstTitle = (TextView) view.findViewById(R.id.header_first_title);
            headerFirstTitle.setText(R.string.monitor_boot_time);
            TextView headerThirdTitle = (TextView) view.findViewById(R.id.header_third_title);
            headerThirdTitle.setText(R.string.monitor_fault_time);
            TextView headerFourthTitle = (TextView) view.findViewById(R.id.header_fourth_title);
            headerFourthTitle.setText(R.string.monitor_fault);
        }
        headerFirstValue = (TextView) view.findViewById(R.id.header_first_value);
        processingTimeView = (TextView) view.findViewById(R.id.processing_time);
        headerThirdValue = (TextView) view.findViewById(R.id.header_third_value);
        headerFourthValue = (TextView) view.findViewById(R.id.header_fourth_value);

        lastMonitorTime = (TextView) view.findViewById(R.id.last_monitor_time);
        stateView = (StateView) view.findViewById(R.id.state_view);
        firstIndicator = view.findViewById(R.id.first_indicator);
        firstIndicator.setSelected(true);
        secondIndicator = view.findViewById(R.id.second_indicator);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        viewPager.setOnPageChangeListener(this);
        viewPager.setAdapter(pagerAdapter);
        coverImage = (ImageView) view.findViewById(R.id.cover);
        coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the machine's description screen with the host's machine id and type.
                MachineDescActivity.start(v.getContext(), infoProvider.getMachineId(), infoProvider.getMachineType());
            }
        });
        statusView = view.findViewById(R.id.status);
        statusText = (TextView) view.findViewById(R.id.status_text);
        nameText = (TextView) view.findViewById(R.id.name);
        spindleInfo = (TextView) view.findViewById(R.id.s_info);
        feedInfo = (TextView) view.findViewById(R.id.f_info);
        programText = (TextView) view.findViewById(R.id.program);
        cycleTimeText = (TextView) view.findViewById(R.id.cycle_time);
        toolText = (TextView) view.findViewById(R.id.tool);
        spindleRateText = (TextView) view.findViewById(R.id.spindle_rat);
        feedRateText = (TextView) view.findViewById(R.id.feed_rate);
        burdenText = (TextView) view.findViewById(R.id.burden);
        alarmText = (TextView) view.findViewById(R.id.alarm);
        cameraView = view.findViewById(R.id.camera);
        // Hidden until a response reports a camera.
        cameraView.setVisibility(View.GONE);
        cameraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoProvider.showPage(3);
            }
        });
        tableDialog = new TableDialog(getContext());
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The task touches views, so it is cancelled once they are gone.
        EventCenter.getInstance().removeCallbacks(refreshTask);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Hiding cancels nothing; a pending poll may run once more, and its scheduleNext then sees
        // isHidden and stops the chain.
        if (!hidden) {
            refreshData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Set before cancelling so an in-flight response also declines to reschedule.
        paused = true;
        EventCenter.getInstance().removeCallbacks(refreshTask);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared before refreshData so the new chain is allowed to reschedule itself.
        paused = false;
        refreshData();
    }
}
