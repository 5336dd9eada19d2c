/*
 * Shows three web-based charts in a swipeable pager. Each page is a WebView that loads a chart
 * page from the API base URL and then receives its data through a showEChart JavaScript call. Data
 * reaches a page by two paths. setCountBean stores the bean and pushes it into WebViews that
 * already exist, and each page's onPageFinished pushes whatever bean is stored once its HTML has
 * loaded. Whichever of the two happens later draws the chart. The three indicator views follow the
 * selected page through onPageSelected.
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

import com.quavora.jcloud.R;
import com.quavora.jcloud.api.ApiClient;
import com.quavora.jcloud.base.util.JsonUtil;
import com.quavora.jcloud.common.bean.CountBean;
import com.quavora.jcloud.monitor.MonitorManager;

public class CountCLayout extends FrameLayout implements ViewPager.OnPageChangeListener {
    /**
     * Holds the latest non-null bean given to setCountBean; while it is still null, every load
     * method returns without calling into the page.
     */
    private CountBean.C countBean;
    private View firstIndicator;
    private View secondIndicator;
    private View thirdIndicator;
    private ViewPager viewPager;

    public CountCLayout(Context context) {
        this(context, null);
    }

    public CountCLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountCLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout is inflated with attachToRoot false and attached by addView at the end, so
        // the indicator and pager lookups run on the detached view.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.count_c_layout, this, false);
        this.firstIndicator = view.findViewById(R.id.first_indicator);
        // Page 0 is the pager's starting page, so its indicator starts selected before any
        // onPageSelected call arrives.
        this.firstIndicator.setSelected(true);
        this.secondIndicator = view.findViewById(R.id.second_indicator);
        this.thirdIndicator = view.findViewById(R.id.third_indicator);
        this.viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        this.viewPager.setOnPageChangeListener(this);
        this.viewPager.setAdapter(this.pagerAdapter);
        // With three pages and a limit of two, every page stays created once the pager lays out,
        // so setCountBean can reach all three WebViews.
        this.viewPager.setOffscreenPageLimit(2);
        addView(view);
    }

    /**
     * Field initializers run before the constructor body, so this adapter already exists when the
     * constructor passes it to setAdapter.
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the WebView itself, so an identity comparison is enough.
            return view == object;
        }

        public int getCount() {
            return 3;
        }

        // Positions 0, 1 and 2 load the line, top-duration and top-times chart pages; getCount
        // keeps positions within these three cases.
        public Object instantiateItem(ViewGroup container, int position) {
            WebView webView = null;
            switch (position) {
                case 0:
                    webView = MonitorManager.createWebView(container.getContext(), container);
                    webView.loadUrl(ApiClient.baseUrl + "/chart/count_c_line.html");
                    // Once the chart HTML has loaded, the stored bean is pushed in; if no bean is
                    // stored yet the load method returns, and setCountBean draws the chart later.
                    webView.setWebViewClient(new WebViewClient() {
                        public void onPageFinished(WebView view, String url) {
                            loadLineChart(view);
                        }
                    });
                    break;
                case 1:
                    webView = MonitorManager.createWebView(container.getContext(), container);
                    webView.loadUrl(ApiClient.baseUrl + "/chart/top_duration.html");
                    webView.setWebViewClient(new WebViewClient() {
                        public void onPageFinished(WebView view, String url) {
                            loadTopDurationChart(view);
                        }
                    });
                    break;
                case 2:
                    webView = MonitorManager.createWebView(container.getContext(), container);
                    webView.loadUrl(ApiClient.baseUrl + "/chart/top_times.html");
                    webView.setWebViewClient(new WebViewClient() {
                        public void onPageFinished(WebView view, String url) {
                            loadTopTimesChart(view);
                        }
                    });
                    break;
            }
            container.addView(webView);
            return webView;
        }

        public void destroyItem(ViewGroup container, int index, Object object) {
            container.removeView((View) object);
        }
    };

    private void loadLineChart(WebView view) {
        // Any missing part of the line series skips drawing.
        if (this.countBean == null || this.countBean.line == null
                || this.countBean.line.x == null
                || this.countBean.line.y == null)
            return;

        // Both series are serialized by JsonUtil.toJson2 and spliced in as script arguments; if
        // they serialize to [1,2] and [3,4], the URL becomes javascript:showEChart([1,2], [3,4]).
        String xString = JsonUtil.toJson2(this.countBean.line.x);
        String yString = JsonUtil.toJson2(this.countBean.line.y);
        view.loadUrl("javascript:showEChart(" + xString + ", " + yString + ")");
    }

    private void loadTopDurationChart(WebView view) {
        if (this.countBean == null || this.countBean.warnDuration == null
                || this.countBean.warnDuration.x == null
                || this.countBean.warnDuration.y == null)
            return;

        // Here the y values go in as the first argument and the x values as the second, the
        // reverse of loadLineChart; loadTopTimesChart uses the same order.
        String xString = JsonUtil.toJson2(this.countBean.warnDuration.y);
        String yString = JsonUtil.toJson2(this.countBean.warnDuration.x);
        view.loadUrl("javascript:showEChart(" + xString + ", " + yString + ")");
    }

    private void loadTopTimesChart(WebView view) {
        if (this.countBean == null || this.countBean.warntimes == null
                || this.countBean.warntimes.x == null
                || this.countBean.warntimes.y == null)
            return;

        String xString = JsonUtil.toJson2(this.countBean.warntimes.y);
        String yString = JsonUtil.toJson2(this.countBean.warntimes.x);
        view.loadUrl("javascript:showEChart(" + xString + ", " + yString + ")");
    }

    public void onPageScrollStateChanged(int state) {
    }

    public void onPageScrolled(int i, float v, int i1) {
    }

    /**
     * Exactly one indicator is selected for each page; getCount of 3 keeps positions within these
     * cases.
     */
    public void onPageSelected(int position) {
        switch (position) {
            case 0:
                this.firstIndicator.setSelected(true);
                this.secondIndicator.setSelected(false);
                this.thirdIndicator.setSelected(false);
                break;
            case 1:
                this.firstIndicator.setSelected(false);
                this.secondIndicator.setSelected(true);
                this.thirdIndicator.setSelected(false);
                break;
            case 2:
                this.firstIndicator.setSelected(false);
                this.secondIndicator.setSelected(false);
                this.thirdIndicator.setSelected(true);
                break;
        }
    }

    public void setCountBean(CountBean.C bean) {
        if (bean == null) {
            // A null bean hides the whole view and leaves the previously stored bean in place.
            this.setVisibility(View.GONE);
        } else {
            this.setVisibility(View.VISIBLE);
            this.countBean = bean;
            // No children means no page has been created yet; each page will pull the stored bean
            // in its own onPageFinished.
            if (this.viewPager.getChildCount() == 0) {
                return;
            } else if (this.viewPager.getChildCount() > 0) {
                // Children 0, 1 and 2 are taken as the line, top-duration and top-times pages, in
                // that order, and are cast to WebView.
                WebView view = (WebView) this.viewPager.getChildAt(0);
                loadLineChart(view);
                view = (WebView) this.viewPager.getChildAt(1);
                loadTopDurationChart(view);
                view = (WebView) this.viewPager.getChildAt(2);
                loadTopTimesChart(view);
            }
        }
    }
}
