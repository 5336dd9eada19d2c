/*
 * Shows the wallet balance and recent records in one list, with the balance in a header row above
 * the records. onCreate wires the back and details buttons, pull-to-refresh and the adapter, then
 * calls loadWallet. loadWallet fetches the wallet through ApiClient, stores the parsed WalletBean
 * in the wallet field and refreshes the adapter. The header binding reads that field, so header
 * and rows both come from the last successful response. The details button opens
 * WalletDetailActivity.
 */
package com.quavora.jcloud.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavora.jcloud.BaseActivity;
import com.quavora.jcloud.R;
import com.quavora.jcloud.api.ApiClient;
import com.quavora.jcloud.base.okhttp.BaseRequest;
import com.quavora.jcloud.base.recyclerview.LoadMoreAdapter;
import com.quavora.jcloud.base.util.JsonUtil;
import com.quavora.jcloud.base.util.ToastUtil;
import com.quavora.jcloud.common.bean.WalletBean;
import com.quavora.jcloud.common.bean.WalletRecordBean;

public class WalletActivity extends BaseActivity implements View.OnClickListener {
    private RecordAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private View progressLayout;

    /**
     * Null until a response parses; the header binding then falls back to a balance of 0 and a
     * count of 0.
     */
    private WalletBean wallet;

    public static void start(Context context) {
        Intent intent = new Intent(context, WalletActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_wallet_activity);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.details).setOnClickListener(this);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reruns the same request as the first load.
                loadWallet();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        adapter = new RecordAdapter();
        recyclerView.setAdapter(adapter);
        progressLayout = findViewById(R.id.circle_progressBar_layout);
        // First load; the progress layout is hidden once either callback runs.
        loadWallet();
    }

    private void loadWallet() {
        ApiClient.getWallet(new BaseRequest.ResponseCallback() {
            @Override
            public void onFailure(int i, String s) {
                // Skips all view work once the activity is finishing or destroyed, since the
                // response can arrive after the screen has gone.
                if (!isDestroyedOrFinishing()) {
                    progressLayout.setVisibility(View.GONE);
                    swipeRefresh.setRefreshing(false);
                    // The failure message from the request is shown as a toast.
                    ToastUtil.showToast(s);
                }
            }

            @Override
            public void onSuccess(String s) {
                if (!isDestroyedOrFinishing()) {
                    progressLayout.setVisibility(View.GONE);
                    swipeRefresh.setRefreshing(false);
                    // Replaced on every success; if parsing gives null, wallet becomes null and
                    // the header shows zeros.
                    wallet = JsonUtil.fromJson2(s, WalletBean.class);
                    // Rows are replaced only when recent is present; otherwise the previous rows
                    // stay.
                    if (wallet != null && wallet.recent != null) {
                        adapter.setItems(wallet.recent);
                    }
                    // Called even when rows were not replaced, so the header still picks up the
                    // new balance.
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.details:
                WalletDetailActivity.start(v.getContext());
                break;
        }
    }

    private class RecordAdapter extends LoadMoreAdapter<WalletRecordBean> {
        private class HeaderViewHolder extends ClickableViewHolder {
            TextView balanceText;
            TextView recordCountText;

            public HeaderViewHolder(View itemView) {
                super(itemView);
                balanceText = (TextView) itemView.findViewById(R.id.balance);
                recordCountText = (TextView) itemView.findViewById(R.id.record_number);
            }
        }

        @Override
        protected RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.me_wallet_header, parent, false);
            HeaderViewHolder holder = new HeaderViewHolder(view);
            return holder;
        }

        @Override
        protected void bindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
            HeaderViewHolder h = (HeaderViewHolder) holder;
            String balance = "0";
            if (wallet != null && !TextUtils.isEmpty(wallet.balance)) {
                balance = wallet.balance;
            }
            // For example, a balance of 12.5 shows as 12.5 followed by the public_yuan string.
            h.balanceText.setText(balance + getString(R.string.public_yuan));
            int recordCount = 0;
            if (wallet != null && wallet.recent != null) {
                recordCount = wallet.recent.size();
            }
            // The count is filled into the me_wallet_record_format string; for example, 3 recent
            // records give that format with 3.
            h.recordCountText.setText(getString(R.string.me_wallet_record_format, recordCount));
        }

        @Override
        protected int getHeaderCount() {
            // One header row comes before the records.
            return 1;
        }

        private class RecordViewHolder extends ClickableViewHolder {
            TextView usageText;
            TextView moneyText;
            TextView resultText;
            TextView timeText;
            View bottomLine;

            public RecordViewHolder(View itemView) {
                super(itemView);
                usageText = (TextView) itemView.findViewById(R.id.usage);
                moneyText = (TextView) itemView.findViewById(R.id.money);
                resultText = (TextView) itemView.findViewById(R.id.result);
                timeText = (TextView) itemView.findViewById(R.id.time);
                bottomLine = itemView.findViewById(R.id.bottom_line);
            }
        }

        @Override
        protected RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.me_wallet_item, parent, false);
            RecordViewHolder holder = new RecordViewHolder(view);
            return holder;
        }

        @Override
        protected void bindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
            RecordViewHolder h = (RecordViewHolder) holder;
            WalletRecordBean bean = getItem(position);
            h.usageText.setText(bean.usage);
            // The ternary binds as isEmpty ? "0" : (money + unit), so an empty amount shows a bare
            // 0, and an amount of 20 shows as 20 followed by the public_yuan string.
            h.moneyText.setText(TextUtils.isEmpty(bean.money) ? "0" : bean.money + getString(R.string.public_yuan));
            h.resultText.setText(bean.result);
            // Records whose result equals the literal status string are drawn in red, and all
            // others in grey.
            h.resultText.setTextColor(Color.parseColor(TextUtils.equals(bean.result, "等待审核") ? "#ff0809" : "#888888"));
            h.timeText.setText(bean.time);
            // The bottom line shows only under the last record; with 3 records it appears only at
            // position 2.
            h.bottomLine.setVisibility(position == getContentCount() - 1 ? View.VISIBLE : View.GONE);
        }
    }

}
