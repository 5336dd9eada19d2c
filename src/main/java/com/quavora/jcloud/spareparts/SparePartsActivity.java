/*
 * Shows the spare-parts home screen: a vertical tab list of part levels beside a ViewPager, plus a
 * banner, each filled by its own network request started from onCreate. The parts-level response
 * adds one tab per level and then hands the same list to PartsPagerAdapter, so tab index and page
 * index refer to the same level. Selecting a tab moves the pager to that position. The banner
 * auto-scrolls only between onStart and onStop, and the back and search buttons share one onClick
 * handler.
 */
package com.quavora.jcloud.spareparts;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.quavora.jcloud.BaseActivity;
import com.quavora.jcloud.R;
import com.quavora.jcloud.api.ApiClient;
import com.quavora.jcloud.base.okhttp.BaseRequest;
import com.quavora.jcloud.base.util.JsonUtil;
import com.quavora.jcloud.base.util.ToastUtil;
import com.quavora.jcloud.common.bean.BannerBean;
import com.quavora.jcloud.common.bean.PartsLevelBean;
import com.quavora.jcloud.home.Banner;

import java.util.List;

import q.rorbin.verticaltablayout.VerticalTabLayout;
import q.rorbin.verticaltablayout.c.d;

public class SparePartsActivity extends BaseActivity implements View.OnClickListener {

    private VerticalTabLayout tabLayout;
    private ViewPager viewPager;
    private PartsPagerAdapter adapter;
    private View progressLayout;
    private Banner banner;
    private View topLine;

    /**
     * Levels from the last successful load, in the order the tabs were added and the order given
     * to the adapter.
     */
    private List<PartsLevelBean> partsLevels;

    /**
     * Both requests start together and are not chained, so the banner can appear before or after
     * the tabs, and one failing does not stop the other. Only the parts-level callbacks hide the
     * progress layout.
     */
    private void loadData() {
        ApiClient.getPartsLevels(new BaseRequest.ResponseCallback() {
            @Override
            public void onFailure(int errorCode, String msg) {
                // The UI is only touched when isDestroyedOrFinishing() returns false, so the sense of
                // that check decides whether the spinner ever hides.
                if (!isDestroyedOrFinishing()) {
                    progressLayout.setVisibility(View.GONE);
                    ToastUtil.showToast(msg);
                }
            }

            @Override
            public void onSuccess(String response) {
                if (!isDestroyedOrFinishing()) {
                    progressLayout.setVisibility(View.GONE);
                    // Tabs below are appended in list order, so tab position n corresponds to
                    // partsLevels.get(n).
                    partsLevels = JsonUtil.fromJsonList(response, new TypeToken<List<PartsLevelBean>>() {
                    });
                    tabLayout.a();
                    for (PartsLevelBean partsLevelBean : partsLevels) {
                        q.rorbin.verticaltablayout.c.a.c tab = new q.rorbin.verticaltablayout.c.a.c.a()
                                .a(partsLevelBean.name)
                                .a(14)
                                .a(Color.BLACK, Color.BLACK)
                                .a();
                        tabLayout.a(new q.rorbin.verticaltablayout.c.b(SparePartsActivity.this)
                                .a(tab)
                                .a(R.drawable.spareparts_field_tab_item_selector));
                    }
                    // The adapter gets the list only after every tab exists, and
                    // notifyDataSetChanged makes the ViewPager ask for its page count again so it
                    // matches the tabs.
                    adapter.setPartsLevels(partsLevels);
                    adapter.notifyDataSetChanged();

                }
            }
        });

        // These callbacks skip the lifecycle check used above. A null or empty list hides the
        // banner entirely rather than leaving an empty strip.
        ApiClient.getBannerList("?p=f", new BaseRequest.ResponseCallback() {
            @Override
            public void onFailure(int errorCode, String msg) {
                ToastUtil.showToast(msg);
            }

            @Override
            public void onSuccess(String response) {
                List<BannerBean> bannerBeans = JsonUtil.fromJsonList(response, new TypeToken<List<BannerBean>>() {
                });
                if (bannerBeans == null || bannerBeans.isEmpty()) {
                    banner.setVisibility(View.GONE);
                } else {
                    banner.setVisibility(View.VISIBLE);
                    banner.setData(bannerBeans);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spareparts_main_activity);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.search).setOnClickListener(this);
        banner = (Banner) findViewById(R.id.banner);
        topLine = findViewById(R.id.tab_top_line);
        tabLayout = (VerticalTabLayout) findViewById(R.id.parts_tab_layout);
        viewPager = (ViewPager) findViewById(R.id.parts_view_pager);
        adapter = new PartsPagerAdapter(this);
        viewPager.setAdapter(adapter);

        tabLayout.a(new VerticalTabLayout.b() {
            @Override
            public void a(d tab, int position) {
                // The divider above the tabs is hidden for position 0 and shown for any later one;
                // for example, position 2 shows it.
                if (position == 0) {
                    topLine.setVisibility(View.GONE);
                } else {
                    topLine.setVisibility(View.VISIBLE);
                }
                // The pager moves to the same index as the tab. The guard skips the move when the
                // pager is missing or reports fewer pages than the position.
                if (viewPager != null && viewPager.getAdapter().getCount() >= position) {
                    viewPager.setCurrentItem(position);
                }
            }

            @Override
            public void b(d tab, int position) {
            }
        });
        // The spinner is shown before loadData so it covers the wait. Only the parts-level request
        // hides it again, on either outcome.
        progressLayout = findViewById(R.id.circle_progressBar_layout);
        progressLayout.setVisibility(View.VISIBLE);
        loadData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Auto-scroll is started here and stopped in onStop, so the banner does not keep scrolling
        // while the screen is in the background.
        banner.startAutoScroll();
    }

    @Override
    protected void onStop() {
        super.onStop();
        banner.stopAutoScroll();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.search:
                startActivity(new Intent(this, SparePartsSearchActivity.class));
                break;
        }
    }
}
