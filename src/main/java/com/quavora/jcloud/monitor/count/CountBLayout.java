/*
 * Presents one CountBean.B on a two-page pager. The first page is a WebView bar chart fed through
 * a showEChart script call, and the second is a table previewing the first three list rows, with
 * scan_all opening a TableDialog of every row. setCountBean stores countData and pushes it into
 * pages that exist, while pages created or finished loading afterwards pull the stored data
 * themselves. The two indicators mirror the selected page.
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

public class CountBLayout extends FrameLayout implements ViewPager.OnPageChangeListener {

    private View firstIndicator;
    private View secondIndicator;
    private ViewPager viewPager;
    private TableDialog tableDialog;

    public CountBLayout(Context context) {
        this(context, null);
    }

    public CountBLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountBLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.count_b_layout, this, false);
        firstIndicator = rootView.findViewById(R.id.first_indicator);
        // Page 0 is shown first, so its indicator starts selected.
        firstIndicator.setSelected(true);
        secondIndicator = rootView.findViewById(R.id.second_indicator);
        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        viewPager.setOnPageChangeListener(this);
        // No offscreen limit is set. ViewPager's default of one page on either side is enough to
        // keep both pages created, which setCountBean's child lookups rely on.
        viewPager.setAdapter(pagerAdapter);
        addView(rootView);
        tableDialog = new TableDialog(getContext());
    }

    @Override
    public void onPageSelected(int position) {
        // Positions outside 0 and 1 leave both indicators unchanged.
        switch (position) {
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

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Most recent non-null data; read when the chart loads, when the table is built and when the
     * dialog button is clicked.
     */
    private CountBean.B countData;

    private void loadBarChart(WebView webView) {
        // Every list the script needs is checked, so a partial bar result leaves the chart
        // untouched.
        if (null == countData || null == countData.bar || null == countData.bar.x || null == countData.bar.y || null == countData.bar.y.avgQuantity
                || null == countData.bar.y.cutTimeList || null == countData.bar.y.quantityList) {
            return;
        }
        // Arguments in order: x values, cutTimeList, quantityList and avgQuantity, each passed
        // through JsonUtil.toJson2.
        String url = "javascript:showEChart(" + JsonUtil.toJson2(countData.bar.x) + ", " +
                JsonUtil.toJson2(countData.bar.y.cutTimeList) + ", " +
                JsonUtil.toJson2(countData.bar.y.quantityList) + ", " + JsonUtil.toJson2(countData.bar.y.avgQuantity)
                + ")";
        webView.loadUrl(url);
    }

    private void setupTable(View view) {
        view.findViewById(R.id.scan_all).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The builder reads countData at click time, so the dialog lists all rows of the
                // current data.
                tableDialog.showTable(new TableDialog.TableBuilder() {
                    @Override
                    public void addHeader(TableLayout layout) {
                        LayoutInflater.from(getContext()).inflate(R.layout.machine_count_third_table_header, layout);
                    }

                    @Override
                    public void addRows(TableLayout layout) {
                        if (null != countData && null != countData.list) {
                            for (CountBean.BListCore item : countData.list) {
                                addRow(item, layout);
                            }
                        }
                    }
                });
            }
        });

        TableLayout tableLayout = (TableLayout) view.findViewById(R.id.table_layout);
        tableLayout.removeAllViews();
        // The header is attached straight into the cleared table and stays even when there is no
        // list.
        LayoutInflater.from(getContext()).inflate(R.layout.machine_count_third_table_header, tableLayout);

        if (null == countData || null == countData.list) {
            return;
        }

        // Adds at most three rows: count reaches 4 on the fourth item, and the loop breaks before
        // adding it.
        int count = 0;
        for (CountBean.BListCore item : countData.list) {
            if (++count > 3)
                break;
            addRow(item, tableLayout);
        }
    }

    private void addRow(CountBean.BListCore item, TableLayout tableLayout) {
        // Inflated with the table's layout parameters but not attached; each field is set as text
        // unchanged before the row is added.
        View rowView = LayoutInflater.from(getContext()).inflate(R.layout.machine_count_third_table_row, tableLayout, false);
        ((TextView) rowView.findViewById(R.id.date)).setText(item.time);
        ((TextView) rowView.findViewById(R.id.yield)).setText(item.quantity);
        ((TextView) rowView.findViewById(R.id.processing_duration)).setText(item.cutTime);
        ((TextView) rowView.findViewById(R.id.yield_daily)).setText(item.cutTimePerQuantity);
        tableLayout.addView(rowView);
    }

    public void setCountBean(CountBean.B data) {
        // Null hides the layout and leaves the stored data in place.
        if (null == data) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        this.countData = data;
        // Before the pager has created pages, nothing is pushed; instantiateItem and
        // onPageFinished load the stored data later. Child 0 is cast to WebView, so children must
        // be in page order.
        if (viewPager.getChildCount() > 0) {
            loadBarChart((WebView) viewPager.getChildAt(0));
            setupTable(viewPager.getChildAt(1));
        }
    }

    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;
            LayoutInflater inflater = LayoutInflater.from(container.getContext());
            switch (position) {
                case 0:
                    WebView barWebView = MonitorManager.createWebView(container.getContext(), container);
                    view = barWebView;
                    // onPageFinished below reruns loadBarChart with the stored data, so data set
                    // before the page loaded still gets drawn.
                    barWebView.loadUrl(ApiClient.baseUrl + "/chart/count_b_bar.html");
                    barWebView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            loadBarChart(view);
                        }
                    });
                    break;
                case 1:
                    view = inflater.inflate(R.layout.group_real_time_middle_table, container, false);
                    // Filled at once from countData; it holds only the header when no data is
                    // stored yet.
                    setupTable(view);
                    break;
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Each page object is its own view, matching the identity test in isViewFromObject.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    };

}
