/*
 * Lists leave messages with their text, time, sender name and phone number, and optionally an
 * amount. Taps are reported to an OnLeaveMsgClickListener with the tapped message. The showAmount
 * flag, fixed at construction, decides for every row whether the amount line is shown.
 */
package com.quavora.jcloud.inforesources;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavora.jcloud.R;
import com.quavora.jcloud.base.recyclerview.LoadMoreAdapter;
import com.quavora.jcloud.common.bean.LeaveMsgBean;

public class LeaveMsgAdapter extends LoadMoreAdapter<LeaveMsgBean> {

    /**
     * Set once in the constructor and applied to every row.
     */
    private boolean showAmount;
    private OnLeaveMsgClickListener listener;

    public LeaveMsgAdapter(boolean showAmount, OnLeaveMsgClickListener listener) {
        this.showAmount = showAmount;
        this.listener = listener;
    }

    @Override
    protected RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
        return new LeaveMsgViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.info_res_details_leave_msg_item_adapter, parent, false));
    }

    @Override
    protected void bindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
        LeaveMsgBean bean = getItem(position);
        LeaveMsgViewHolder vh = (LeaveMsgViewHolder) holder;
        vh.msgContentView.setText(bean.msg);
        vh.msgTimeView.setText(bean.time);
        // userInfo is read without a null check, so each message must carry it.
        vh.userNameView.setText(bean.userInfo.name);
        vh.userPhoneView.setText(bean.userInfo.mobile);

        if (showAmount) {
            // Fills the amount into a localized format string, with the bean's amount as the
            // format argument.
            String amount = vh.itemView.getContext().getString(
                    R.string.spareparts_leave_message_amount, bean.amount);
            vh.amountView.setText(amount);
            vh.amountView.setVisibility(View.VISIBLE);
        } else {
            vh.amountView.setVisibility(View.GONE);
        }

        // Hides the top divider only on the first row, so no line appears above the list. It is
        // set both ways because rows are recycled.
        if (position == 0) {
            vh.topDivider.setVisibility(View.GONE);
        } else {
            vh.topDivider.setVisibility(View.VISIBLE);
        }
    }

    private class LeaveMsgViewHolder extends ClickableViewHolder {

        TextView msgContentView;
        View topDivider;
        TextView msgTimeView;
        TextView userNameView;
        TextView userPhoneView;
        View bottomDivider;
        TextView amountView;

        public LeaveMsgViewHolder(View itemView) {
            super(itemView);
            msgContentView = (TextView) itemView.findViewById(R.id.msg_content);
            msgTimeView = (TextView) itemView.findViewById(R.id.msg_time);
            userNameView = (TextView) itemView.findViewById(R.id.user_name);
            userPhoneView = (TextView) itemView.findViewById(R.id.user_phone);
            amountView = (TextView) itemView.findViewById(R.id.amount);
            topDivider = itemView.findViewById(R.id.top_divider);
            bottomDivider = itemView.findViewById(R.id.buttom_divider);
            itemView.setOnClickListener(this);
        }

        @Override
        protected void onItemClick(View v, int pos) {
            // A null listener makes taps do nothing.
            if (listener != null) {
                listener.onLeaveMsgClick(getItem(pos));
            }
        }
    }

    public interface OnLeaveMsgClickListener {
        void onLeaveMsgClick(LeaveMsgBean bean);
    }
}
