/*
 * Presents one CountBean.A on a three-page pager. The first two pages are pie and bar charts in
 * WebViews, fed through a showEChart script call, and the third is a table previewing the first
 * three list rows. Data flows two ways: setCountBean stores countData and pushes it into pages
 * that already exist, while pages created or finished loading later pull the stored countData
 * themselves. The three indicator views mirror the selected page, and a scan_all button opens the
 * shared TableDialog with every row.
 */
package com.quavora.jcloud.monitor.count;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.quavora.jcloud.R;
import com.quavora.jcloud.api.ApiClient;
import com.quavora.jcloud.base.util.JsonUtil;
import com.quavora.jcloud.common.bean.CountBean;
import com.quavora.jcloud.monitor.MonitorManager;
import com.quavora.jcloud.monitor.common.TableDialog;

public class CountALayout extends FrameLayout implements ViewPager.OnPageChangeListener {

    private View firstIndicator;
    private View secondIndicator;
    private View thirdIndicator;
    private ViewPager viewPager;
    private TableDialog tableDialog;

    public CountALayout(Context context) {
        this(context, null);
    }

    public CountALayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountALayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.count_a_layout, this, false);
        firstIndicator = rootView.findViewById(R.id.first_indicator);
        // The pager opens on page 0, so its indicator starts selected.
        firstIndicator.setSelected(true);
        secondIndicator = rootView.findViewById(R.id.second_indicator);
        thirdIndicator = rootView.findViewById(R.id.third_indicator);
        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        viewPager.setOnPageChangeListener(this);
        viewPager.setAdapter(pagerAdapter);
        // Keeps pages up to two away alive, so all three stay created and setCountBean can reach
        // them by child index 0, 1 and 2.
        viewPager.setOffscreenPageLimit(2);
        addView(rootView);
        tableDialog = new TableDialog(getContext());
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
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Latest non-null data from setCountBean. It is read when charts load and when the table or
     * dialog is built, so each of those shows whatever is stored at that moment.
     */
    private CountBean.A countData;

    private void loadPieChart(WebView webView) {
        // Returns quietly when any needed part is missing, leaving the chart as it was.
        if (null == countData || null == countData.pie || null == countData.pie.data1 || null == countData.pie.data2) {
            return;
        }
        // Calls the page's showEChart with data2 first and data1 second, each passed through
        // JsonUtil.toJson2.
        String url = "javascript:showEChart(" + JsonUtil.toJson2(countData.pie.data2) + ", " + JsonUtil.toJson2(countData.pie.data1) + ")";
        webView.loadUrl(url);
    }

    private void loadBarChart(WebView webView) {
        // Only bar.y itself is checked; its series fields are passed on as they are.
        if (null == countData || null == countData.bar || null == countData.bar.x || null == countData.bar.y) {
            return;
        }
        // Arguments in order: x values, then the run, free, fault, off and bootRate series.
        String url = "javascript:showEChart(" + JsonUtil.toJson2(countData.bar.x) + ", " + JsonUtil.toJson2(countData.bar.y.run) + ", " +
                JsonUtil.toJson2(countData.bar.y.free) + ", " + JsonUtil.toJson2(countData.bar.y.fault) + ", " +
                JsonUtil.toJson2(countData.bar.y.off) + ", " + JsonUtil.toJson2(countData.bar.y.bootRate) + ")";
        webView.loadUrl(url);
    }

    private void setupTable(View view) {
        // The listener is replaced on each call. Its builder reads countData when clicked, so the
        // dialog lists every row of the data current at that time.
        view.findViewById(R.id.scan_all).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tableDialog.showTable(new TableDialog.TableBuilder() {
                    @Override
                    public void addHeader(TableLayout layout) {
                        LayoutInflater.from(getContext()).inflate(R.layout.machine_count_second_table_header, layout);
                    }

                    @Override
                    public void addRows(TableLayout layout) {
                        if (null != countData && null != countData.list) {
                            for (CountBean.AListCore item : countData.list) {
                                addRow(item, layout);
                            }
                        }
                    }
                });
            }
        });

        TableLayout tableLayout = (TableLayout) view.findViewById(R.id.table_layout);
        tableLayout.removeAllViews();
        // Inflating with the table as root attaches the header directly, so the preview starts
        // with it even when there is no data.
        LayoutInflater.from(getContext()).inflate(R.layout.machine_count_second_table_header, tableLayout);

        if (null == countData || null == countData.list) {
            return;
        }

        // The pre-increment lets items 1 to 3 through and breaks on the fourth: a list of 5 shows
        // 3 rows, and a list of 2 shows both.
        int count = 0;
        for (CountBean.AListCore item : countData.list) {
            if (++count > 3)
                break;
            addRow(item, tableLayout);
        }
    }

    private void addRow(CountBean.AListCore item, TableLayout tableLayout) {
        // Inflating against the table without attaching gives the row the table's layout
        // parameters; the addView below attaches it. Rate columns go through
        // MonitorManager.formatPercent, and the other fields are shown as given.
        View rowView = LayoutInflater.from(getContext()).inflate(R.layout.machine_count_second_table_row, tableLayout, false);
        ((TextView) rowView.findViewById(R.id.date)).setText(item.time);
        ((TextView) rowView.findViewById(R.id.run)).setText(item.run);
        ((TextView) rowView.findViewById(R.id.run_rate)).setText(MonitorManager.formatPercent(item.runRate));
        ((TextView) rowView.findViewById(R.id.free)).setText(item.free);
        ((TextView) rowView.findViewById(R.id.free_rate)).setText(MonitorManager.formatPercent(item.freeRate));
        ((TextView) rowView.findViewById(R.id.fault)).setText(item.fault);
        ((TextView) rowView.findViewById(R.id.fault_rate)).setText(MonitorManager.formatPercent(item.faultRate));
        ((TextView) rowView.findViewById(R.id.off)).setText(item.off);
        ((TextView) rowView.findViewById(R.id.off_rate)).setText(MonitorManager.formatPercent(item.offRate));
        ((TextView) rowView.findViewById(R.id.boot_rate)).setText(MonitorManager.formatPercent(item.bootRate));
        tableLayout.addView(rowView);
    }

    public void setCountBean(CountBean.A data) {
        // A null value hides the whole layout and keeps the previous countData.
        if (null == data) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        this.countData = data;
        // With no pages yet, nothing is pushed; instantiateItem and the WebViews' onPageFinished
        // pick up countData once they exist. The casts assume child i is page i.
        if (viewPager.getChildCount() > 0) {
            loadPieChart((WebView) viewPager.getChildAt(0));
            loadBarChart((WebView) viewPager.getChildAt(1));
            setupTable(viewPager.getChildAt(2));
        }
    }

    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;
            LayoutInflater inflater = LayoutInflater.from(container.getContext());
            switch (position) {
                case 0:
                    WebView pieWebView = MonitorManager.createWebView(container.getContext(), container);
                    view = pieWebView;
                    // The client set below calls loadPieChart on every finished load, so data
                    // stored before the page was ready still reaches the chart.
                    pieWebView.loadUrl(ApiClient.baseUrl + "/chart/count_a_pie.html");
                    pieWebView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            loadPieChart(view);
                        }
                    });
                    break;
                case 1:
                    WebView barWebView = MonitorManager.createWebView(container.getContext(), container);
                    view = barWebView;
                    barWebView.loadUrl(ApiClient.baseUrl + "/chart/count_a_bar.html");
                    barWebView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            loadBarChart(view);
                        }
                    });
                    break;
                case 2:
                    // Filled at once from the stored countData; with none yet, it holds only the
                    // header.
                    view = inflater.inflate(R.layout.group_real_time_middle_table, container, false);
                    setupTable(view);
                    break;
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are the views themselves, so removal and the identity check in
            // isViewFromObject match what instantiateItem returns.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    };
}
