/*
 * Shows two web-based line charts in a swipeable pager, fed from a CountBean.D. Page 0 draws line1
 * with four series, and page 1 draws line2 with one series and a maximum. Data reaches a page
 * either when setCountBean pushes it into existing WebViews or when the page's onPageFinished
 * pulls the stored bean, so the later of the two draws the chart. onPageSelected keeps the two
 * indicators in step with the current page.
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

public class CountDLayout extends FrameLayout implements ViewPager.OnPageChangeListener {
    /**
     * Stays null until a non-null bean arrives; both load methods return early while it is null.
     */
    private CountBean.D countBean;
    private View firstIndicator;
    private View secondIndicator;
    /**
     * No offscreen limit is set here, because the ViewPager default of one neighbouring page
     * already keeps both pages created.
     */
    private ViewPager viewPager;

    public CountDLayout(Context context) {
        this(context, null);
    }

    public CountDLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.count_d_layout, this, false);
        this.firstIndicator = view.findViewById(R.id.first_indicator);
        // Page 0 is shown first, so its indicator starts selected.
        this.firstIndicator.setSelected(true);
        this.secondIndicator = view.findViewById(R.id.second_indicator);
        this.viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        this.viewPager.setOnPageChangeListener(this);
        this.viewPager.setAdapter(this.pagerAdapter);
        addView(view);
    }

    /**
     * Initialized before the constructor body runs, so setAdapter receives this instance rather
     * than null.
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public int getCount() {
            return 2;
        }

        public Object instantiateItem(ViewGroup container, int position) {
            WebView webView = null;
            switch (position) {
                case 0:
                    // Position 0 loads the line1 page and position 1 the line2 page; getCount of 2
                    // keeps positions within these cases.
                    webView = MonitorManager.createWebView(container.getContext(), container);
                    webView.loadUrl(ApiClient.baseUrl + "/chart/count_d_line1.html");
                    // When the page finishes loading, it pulls the stored bean; if the bean is
                    // still unset, loadLine1Chart returns and setCountBean draws later.
                    webView.setWebViewClient(new WebViewClient() {
                        public void onPageFinished(WebView view, String url) {
                            loadLine1Chart(view);
                        }
                    });
                    break;
                case 1:
                    webView = MonitorManager.createWebView(container.getContext(), container);
                    webView.loadUrl(ApiClient.baseUrl + "/chart/count_d_line2.html");
                    webView.setWebViewClient(new WebViewClient() {
                        public void onPageFinished(WebView view, String url) {
                            loadLine2Chart(view);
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

    private void loadLine1Chart(WebView view) {
        // All four arrays must be present, or nothing is drawn.
        if (this.countBean == null || this.countBean.line1 == null
                || this.countBean.line1.x == null
                || this.countBean.line1.max == null
                || this.countBean.line1.avg == null
                || this.countBean.line1.common == null)
            return;

        String xString = JsonUtil.toJson2(this.countBean.line1.x);
        String maxString = JsonUtil.toJson2(this.countBean.line1.max);
        String avgString = JsonUtil.toJson2(this.countBean.line1.avg);
        String commonString = JsonUtil.toJson2(this.countBean.line1.common);
        // Arguments go in the order x, max, common, avg, so the page's fourth parameter gets avg
        // although avg was serialized third.
        view.loadUrl("javascript:showEChart(" + xString + ", " + maxString + ", " + commonString + ", " + avgString + ")");
    }

    private void loadLine2Chart(WebView view) {
        if (this.countBean == null || this.countBean.line2 == null
                || this.countBean.line2.x == null
                || this.countBean.line2.y == null
                || this.countBean.line2.max == null)
            return;

        String xString = JsonUtil.toJson2(this.countBean.line2.x);
        String yString = JsonUtil.toJson2(this.countBean.line2.y);
        // max is appended through string concatenation rather than toJson2, so a max of 80 gives
        // javascript:showEChart(<x>, <y>, 80).
        view.loadUrl("javascript:showEChart(" + xString + ", " + yString + ", " + this.countBean.line2.max + ")");
    }

    public void onPageScrollStateChanged(int state) {
    }

    public void onPageScrolled(int i, float v, int i1) {
    }

    /**
     * Positions 0 and 1 select the matching indicator and clear the other.
     */
    public void onPageSelected(int position) {
        switch (position) {
            case 0:
                this.firstIndicator.setSelected(true);
                this.secondIndicator.setSelected(false);
                break;
            case 1:
                this.firstIndicator.setSelected(false);
                this.secondIndicator.setSelected(true);
                break;
        }
    }

    public void setCountBean(CountBean.D bean) {
        if (bean == null) {
            // A null bean hides the view and leaves the stored bean unchanged.
            this.setVisibility(View.GONE);
        } else {
            this.setVisibility(View.VISIBLE);
            this.countBean = bean;
            // If no page exists yet, each page draws from the stored bean in onPageFinished;
            // otherwise children 0 and 1 are taken as the line1 and line2 pages.
            if (this.viewPager.getChildCount() > 0) {
                WebView view = (WebView) this.viewPager.getChildAt(0);
                loadLine1Chart(view);
                view = (WebView) this.viewPager.getChildAt(1);
                loadLine2Chart(view);
            }
        }
    }
}
