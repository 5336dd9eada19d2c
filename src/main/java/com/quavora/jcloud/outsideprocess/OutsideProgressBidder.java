package com.quavora.jcloud.outsideprocess;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavora.jcloud.AppConst;
import com.quavora.jcloud.R;
import com.quavora.jcloud.api.ApiClient;
import com.quavora.jcloud.base.okhttp.BaseRequest;
import com.quavora.jcloud.base.util.JsonUtil;
import com.quavora.jcloud.base.util.ToastUtil;
import com.quavora.jcloud.common.bean.OutsideProcessBean;
import com.quavora.jcloud.common.util.DialogUtils;

/**
 * The bids on one outside-process record, one row each, in the progress tab. While the record is
 * open for bids, its owner picks the winner here: after the prompt the record turns to "进行中"
 * with that bidder as dealer, and the updated record goes back through Callback.onConfirmed.
 */
public class OutsideProgressBidder extends LinearLayout {

    private Callback callback;
    private OutsideProcessBean process;
    private boolean isService;

    public OutsideProgressBidder(Context context) {
        super(context);
        // Vertical, so the bid rows stack.
        setOrientation(VERTICAL);
    }

    public OutsideProgressBidder(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Rebuilds the rows from the record's bids; with no bids the view is hidden. isService picks
     * the kind of record for the server, as in OutsideProcessActions.
     */
    public void setData(OutsideProcessBean process, boolean isService) {
        this.process = process;
        this.isService = isService;
        // Old rows are removed first, so calling again with a new record never duplicates rows.
        removeAllViews();
        if (process.bid == null || process.bid.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        // Only the owner chooses, and only while the record still takes bids.
        boolean canChoose = "抢单中".equals(process.status) && AppConst.isOwnerCompany(process);
        for (OutsideProcessBean.Bid bid : process.bid) {
            // Null entries in the bid list are skipped.
            if (bid != null) {
                addView(createRow(bid, canChoose));
            }
        }
    }

    private View createRow(final OutsideProcessBean.Bid bid, boolean canChoose) {
        Context context = getContext();
        // 8 dp in pixels; a density of 2.0 gives 16 px.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setPadding(padding, padding, padding, padding);

        // Name and price, then the deposit, the bidder's message and the time, one per line
        StringBuilder text = new StringBuilder();
        text.append(bid.name == null ? "" : bid.name);
        if (bid.money != null) {
            text.append("  ").append(context.getString(R.string.outside_money_format, bid.money));
        }
        if (bid.winner) {
            text.append("  ").append(context.getString(R.string.outside_bid_winner));
        }
        if (bid.deposit != null) {
            text.append('\n').append(context.getString(R.string.outside_bid_deposit_format, bid.deposit));
        }
        if (bid.msg != null) {
            text.append('\n').append(bid.msg);
        }
        if (bid.createAt != null) {
            text.append('\n').append(bid.createAt);
        }
        TextView infoView = new TextView(context);
        infoView.setText(text);
        // The user's own bid stands out from the others
        infoView.setTypeface(null, AppConst.isBidCompany(bid) ? Typeface.BOLD : Typeface.NORMAL);
        // Zero width with weight 1 gives the text the space the choose button leaves.
        row.addView(infoView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        if (canChoose) {
            TextView chooseView = new TextView(context);
            chooseView.setText(R.string.outside_bid_choose);
            chooseView.setPadding(padding, 0, 0, 0);
            chooseView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The server is called only after the prompt is confirmed.
                    DialogUtils.showWinningBidPrompt(v.getContext(), new Runnable() {
                        @Override
                        public void run() {
                            confirm(bid);
                        }
                    });
                }
            });
            row.addView(chooseView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        return row;
    }

    /**
     * Gives the record to the bidder; the answer is the updated record.
     */
    private void confirm(OutsideProcessBean.Bid bid) {
        // Without a record or a callback, nothing is sent and no loading is shown.
        if (process == null || callback == null) {
            return;
        }
        callback.showLoading();
        // bid.id names the winning bid.
        ApiClient.updateProgressStatus(process.id, bid.id, isService, new BaseRequest.ResponseCallback() {
            @Override
            public void onFailure(int code, String message) {
                if (!callback.isDetached()) {
                    callback.hideLoading();
                    ToastUtil.showToast(message);
                }
            }

            @Override
            public void onSuccess(String response) {
                if (!callback.isDetached()) {
                    callback.hideLoading();
                    OutsideProcessBean updated = JsonUtil.fromJson2(response, OutsideProcessBean.class);
                    // An answer that parses to null only hides the loading, and the record shown
                    // is kept.
                    if (updated != null) {
                        callback.onConfirmed(updated);
                    }
                }
            }
        });
    }

    /**
     * Implemented by the progress tab; isDetached gates every update made after an answer.
     */
    public interface Callback {
        void onConfirmed(OutsideProcessBean process);

        boolean isDetached();

        void showLoading();

        void hideLoading();
    }
}
