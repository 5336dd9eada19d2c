/*
 * Shows wallet records split across four tabs, one per PageType. onCreate builds every page up
 * front through addPages, hands them to a PagerAdapter that adds and removes the prebuilt views,
 * and links the tab strip to the pager. Each PageView owns its own refresh layout, list and
 * DetailAdapter, and starts loading its records in its constructor. So the requests for all four
 * tabs go out while onCreate runs. Tab labels come from each PageType's title.
 */
package com.quavora.jcloud.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.quavora.jcloud.BaseActivity;
import com.quavora.jcloud.R;
import com.quavora.jcloud.api.ApiClient;
import com.quavora.jcloud.base.okhttp.BaseRequest;
import com.quavora.jcloud.base.recyclerview.LoadMoreAdapter;
import com.quavora.jcloud.base.util.JsonUtil;
import com.quavora.jcloud.base.util.ToastUtil;
import com.quavora.jcloud.common.bean.WalletRecordBean;

import java.util.ArrayList;
import java.util.List;

public class WalletDetailActivity extends BaseActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Each constant pairs the key sent to getWalletList with the title shown on its tab.
     */
    private enum PageType {
        one("a", "全部"),
        two("i", "充值"),
        three("p", "保证金"),
        four("o", "提现");

        String key;
        String title;

        PageType(String key, String title) {

            this.key = key;
            this.title = title;
        }
    }

    /**
     * The index in this list equals both the pager position and the tab position.
     */
    private List<PageView> pages = new ArrayList<>();

    public static void start(Context context) {
        Intent intent = new Intent(context, WalletDetailActivity.class);
        context.startActivity(intent);
    }

    /**
     * The order of the adds fixes the tab order.
     */
    private void addPages() {
        pages.add(new PageView(this, PageType.one));
        pages.add(new PageView(this, PageType.two));
        pages.add(new PageView(this, PageType.three));
        pages.add(new PageView(this, PageType.four));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_wallet_detail_activity);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Must come before setAdapter, because getCount and instantiateItem read pages.
        addPages();
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                PageView view = pages.get(position);
                // The same prebuilt PageView is added each time, so a page keeps its loaded rows
                // after the pager has removed it and added it back.
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Only detaches the view; it stays in pages for reuse.
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the view itself as the key, so identity is the match.
                return view == object;
            }

            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return pages.get(position).getTitle();
            }
        });
        // Builds one tab per page, labelled through getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Binds records the same way as the wallet screen's RecordAdapter, but overrides no header
     * methods.
     */
    private class DetailAdapter extends LoadMoreAdapter<WalletRecordBean> {

        private class DetailViewHolder extends ClickableViewHolder {
            TextView usageText;
            TextView moneyText;
            TextView resultText;
            TextView timeText;

            public DetailViewHolder(View itemView) {
                super(itemView);
                usageText = (TextView) itemView.findViewById(R.id.usage);
                moneyText = (TextView) itemView.findViewById(R.id.money);
                resultText = (TextView) itemView.findViewById(R.id.result);
                timeText = (TextView) itemView.findViewById(R.id.time);

                //在详情的recyclerView中，不显示第一条分割线
                itemView.findViewById(R.id.top_line).setVisibility(View.GONE);
                // Every row shows its bottom line, whereas the wallet screen shows it only on the
                // last row.
                itemView.findViewById(R.id.bottom_line).setVisibility(View.VISIBLE);
            }
        }


        @Override
        protected RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.me_wallet_item, parent, false);
            DetailViewHolder holder = new DetailViewHolder(view);
            return holder;
        }

        @Override
        protected void bindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
            DetailViewHolder h = (DetailViewHolder) holder;
            WalletRecordBean bean = getItem(position);
            h.usageText.setText(bean.usage);
            // Same binding as the wallet screen: an empty amount shows a bare 0, and an amount of
            // 20 shows as 20 followed by the public_yuan string.
            h.moneyText.setText(TextUtils.isEmpty(bean.money) ? "0" : bean.money + getString(R.string.public_yuan));
            h.resultText.setText(bean.result);
            // The literal status string turns the result red; anything else is grey.
            h.resultText.setTextColor(Color.parseColor(TextUtils.equals(bean.result, "等待审核") ? "#ff0809" : "#888888"));
            h.timeText.setText(bean.time);
        }
    }

    private class PageView extends FrameLayout {
        PageType pageType;
        SwipeRefreshLayout refreshLayout;
        RecyclerView recyclerView;
        DetailAdapter adapter;
        View progressLayout;

        public PageView(Context context, PageType pageType) {
            super(context);
            this.pageType = pageType;
            // Inflates the page layout with this FrameLayout as its parent, so the lookups below
            // find views inside it.
            inflate(context, R.layout.me_wallet_detail_page, this);
            refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Pull-to-refresh reruns the request for this page's key only.
                    loadRecords();
                }
            });
            recyclerView = (RecyclerView) findViewById(R.id.recycler);
            adapter = new DetailAdapter();
            recyclerView.setAdapter(adapter);
            progressLayout = findViewById(R.id.circle_progressBar_layout);
            // Loads as soon as the page is built, before the pager shows it.
            loadRecords();
        }

        private void loadRecords() {
            // Sends this page's PageType key with the request.
            ApiClient.getWalletList(pageType.key, new BaseRequest.ResponseCallback() {
                @Override
                public void onFailure(int i, String s) {
                    // isDestroyedOrFinishing is the enclosing activity's check, so a page stops
                    // touching its views once the activity is finishing or destroyed.
                    if (!isDestroyedOrFinishing()) {
                        progressLayout.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                        ToastUtil.showToast(s);
                    }
                }

                @Override
                public void onSuccess(String s) {
                    if (!isDestroyedOrFinishing()) {
                        progressLayout.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                        // The response body is parsed as a JSON array of records through a
                        // TypeToken, since the generic list type would otherwise be lost at
                        // runtime.
                        List<WalletRecordBean> list = JsonUtil.fromJsonList(s, new TypeToken<List<WalletRecordBean>>() {
                        });
                        adapter.setItems(list);
                    }
                }
            });
        }

        public String getTitle() {
            pageType.name();
            // Used by getPageTitle for the tab label.
            return pageType.title;
        }
    }

}
