/*
 * Shows two web-based line charts in a swipeable pager, fed from a CountBean.E. Page 0 draws line3
 * from an x axis and three series, and page 1 draws line4 with one series and a maximum. Each
 * WebView loads its chart HTML and receives data through a showEChart call, either from
 * setCountBean when pages already exist or from onPageFinished once the HTML loads. onPageSelected
 * mirrors the current page on two indicators.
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

public class CountELayout extends FrameLayout implements ViewPager.OnPageChangeListener {
    /**
     * Stays null until setCountBean gets a non-null bean; the load methods return early until
     * then.
     */
    private CountBean.E countBean;
    private View firstIndicator;
    private View secondIndicator;
    /**
     * The default offscreen limit of one keeps both pages of this two-page pager created, so no
     * limit is set.
     */
    private ViewPager viewPager;

    public CountELayout(Context context) {
        this(context, null);
    }

    public CountELayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountELayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.count_e_layout, this, false);
        this.firstIndicator = view.findViewById(R.id.first_indicator);
        // The first page is the starting page, so its indicator starts selected.
        this.firstIndicator.setSelected(true);
        this.secondIndicator = view.findViewById(R.id.second_indicator);
        this.viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        this.viewPager.setOnPageChangeListener(this);
        this.viewPager.setAdapter(this.pagerAdapter);
        addView(view);
    }

    /**
     * Assigned before the constructor body runs, so setAdapter is given this adapter.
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
                    // Position 0 loads the line3 page and position 1 the line4 page; getCount of 2
                    // allows no other position.
                    webView = MonitorManager.createWebView(container.getContext(), container);
                    webView.loadUrl(ApiClient.baseUrl + "/chart/count_e_line3.html");
                    // After the chart HTML loads, it draws the stored bean; an unset bean makes
                    // loadLine3Chart return until setCountBean pushes data.
                    webView.setWebViewClient(new WebViewClient() {
                        public void onPageFinished(WebView view, String url) {
                            loadLine3Chart(view);
                        }
                    });
                    break;
                case 1:
                    webView = MonitorManager.createWebView(container.getContext(), container);
                    webView.loadUrl(ApiClient.baseUrl + "/chart/count_e_line4.html");
                    webView.setWebViewClient(new WebViewClient() {
                        public void onPageFinished(WebView view, String url) {
                            loadLine4Chart(view);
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

    private void loadLine3Chart(WebView view) {
        // The x axis and all three series must be present, or the page is left undrawn.
        if (this.countBean == null || this.countBean.line3 == null
                || this.countBean.line3.x == null
                || this.countBean.line3.speed == null
                || this.countBean.line3.temp == null
                || this.countBean.line3.tor == null)
            return;

        String xString = JsonUtil.toJson2(this.countBean.line3.x);
        String maxString = JsonUtil.toJson2(this.countBean.line3.speed);
        String avgString = JsonUtil.toJson2(this.countBean.line3.temp);
        String commonString = JsonUtil.toJson2(this.countBean.line3.tor);
        // Arguments go in the order x, speed, temp, tor; the local names maxString, avgString and
        // commonString hold speed, temp and tor respectively.
        view.loadUrl("javascript:showEChart(" + xString + ", " + maxString + ", " + avgString + ", " + commonString + ")");
    }

    private void loadLine4Chart(WebView view) {
        if (this.countBean == null || this.countBean.line4 == null
                || this.countBean.line4.x == null
                || this.countBean.line4.y == null
                || this.countBean.line4.max == null)
            return;

        String xString = JsonUtil.toJson2(this.countBean.line4.x);
        String yString = JsonUtil.toJson2(this.countBean.line4.y);
        // line4.max is appended by string concatenation rather than serialized like x and y.
        view.loadUrl("javascript:showEChart(" + xString + ", " + yString + ", " + this.countBean.line4.max + ")");
    }

    public void onPageScrollStateChanged(int state) {
    }

    public void onPageScrolled(int i, float v, int i1) {
    }

    /**
     * Each position selects its own indicator and clears the other.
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

    public void setCountBean(CountBean.E bean) {
        // A null bean hides the view and keeps whatever bean was stored before.
        if (bean == null) {
            this.setVisibility(View.GONE);
        } else {
            this.setVisibility(View.VISIBLE);
            this.countBean = bean;
            // With no pages yet, drawing waits for onPageFinished; otherwise children 0 and 1 are
            // taken as the line3 and line4 pages.
            if (this.viewPager.getChildCount() > 0) {
                WebView view = (WebView) this.viewPager.getChildAt(0);
                loadLine3Chart(view);
                view = (WebView) this.viewPager.getChildAt(1);
                loadLine4Chart(view);
            }
        }
    }
}
