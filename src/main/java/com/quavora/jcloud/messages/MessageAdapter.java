/*
 * Shows the message list rows and handles taps and long presses on them. Each bind picks an
 * important or normal icon and an unread or read badge for a MessageBean. A tap reports the
 * message id through ApiClient.updateMessage and opens a detail screen chosen by the bean's type
 * text. A long press asks for confirmation, deletes the message on the server, then calls
 * loadMessages on the owning MessagesActivity. The adapter shares that activity's progressLayout
 * and relies on it for every refresh after a delete.
 */
package com.quavora.jcloud.messages;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavora.jcloud.AppConst;
import com.quavora.jcloud.R;
import com.quavora.jcloud.api.ApiClient;
import com.quavora.jcloud.base.okhttp.BaseRequest;
import com.quavora.jcloud.base.recyclerview.LoadMoreAdapter;
import com.quavora.jcloud.base.util.ToastUtil;
import com.quavora.jcloud.common.bean.MessageBean;
import com.quavora.jcloud.me.UserManager;
import com.quavora.jcloud.outsideprocess.OutsideDescActivity;
import com.quavora.jcloud.repair.RepairMainActivity;
import com.quavora.jcloud.repair.company.CompanyTaskDescActivity;
import com.quavora.jcloud.repair.company.DiagnosisActivity;
import com.quavora.jcloud.repair.user.UserTaskDescActivity;

import java.util.List;

/**
 * 消息列表
 */
public class MessageAdapter extends LoadMoreAdapter<MessageBean> {

    /**
     * The screen that hosts the list; the delete flow uses its progressLayout and loadMessages, so
     * it must be the activity this adapter is attached to.
     */
    private MessagesActivity activity;

    public MessageAdapter(MessagesActivity activity) {
        this.activity = activity;
    }

    @Override
    protected RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself; the parent
        // is passed only so the layout params resolve.
        return new MessageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.messages_item_adapter, parent, false));
    }

    @Override
    protected void bindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only MessageViewHolder rows are filled here; any other holder type from the base adapter
        // is left untouched.
        if (holder instanceof MessageViewHolder) {
            MessageBean bean = getItem(position);
            MessageViewHolder messageHolder = (MessageViewHolder) holder;
            // Both branches set the icon because holders are recycled; setting it in only one
            // branch would leave the previous row's icon behind.
            if (bean.important) {
                messageHolder.icon.setImageResource(R.drawable.messages_icon_important);
            } else {
                messageHolder.icon.setImageResource(R.drawable.messages_icon_normal);
            }
            messageHolder.timeView.setText(bean.time);
            messageHolder.typeView.setText(bean.type);
            messageHolder.contentView.setText(bean.msg);
            // Text, colour and background are all reset on every bind for the same recycling
            // reason, so a reused row never mixes read and unread styling.
            if (bean.unRead) {
                messageHolder.readStatusView.setText(R.string.messages_unread);
                messageHolder.readStatusView.setTextColor(Color.parseColor("#256697"));
                messageHolder.readStatusView.setBackgroundResource(R.drawable.messages_text_unread_bg);
            } else {
                messageHolder.readStatusView.setText(R.string.messages_read);
                messageHolder.readStatusView.setTextColor(Color.parseColor("#666666"));
                messageHolder.readStatusView.setBackgroundResource(R.drawable.messages_text_read_bg);
            }
        }
    }

    /**
     * An inner, non-static class, so the handlers can reach getItem and the outer activity field.
     */
    class MessageViewHolder extends LoadMoreAdapter<MessageBean>.ClickableViewHolder {

        ImageView icon;
        TextView typeView, contentView, timeView, readStatusView;

        public MessageViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.msg_icon);
            typeView = (TextView) itemView.findViewById(R.id.msg_type);
            contentView = (TextView) itemView.findViewById(R.id.msg_content);
            timeView = (TextView) itemView.findViewById(R.id.msg_time);
            readStatusView = (TextView) itemView.findViewById(R.id.msg_isread);
            // The holder itself listens for clicks and long clicks, and the base class's handlers
            // receive these events.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        protected void onItemClick(View itemView, int position) {
            final MessageBean bean = getItem(position);
            // The update request is sent with an empty callback and is not awaited, so navigation
            // below runs whatever the request's outcome.
            ApiClient.updateMessage(bean.id, new BaseRequest.ResponseCallback() {
            });
            // A null or empty targetId means there is nothing to open, so only a toast is shown.
            if (TextUtils.isEmpty(bean.targetId)) {
                ToastUtil.showToast("不能查看了");
            } else {
                // Matches the type text exactly; a type matching no case does nothing, and
                // bean.type must not be null because a switch on a null String throws
                // NullPointerException.
                switch (bean.type) {
                    case "服务需求":
                        // The same detail screen serves both outsourcing types; the boolean
                        // argument is true here and false in the next case.
                        OutsideDescActivity.start(itemView.getContext(), bean.targetId, true);
                        break;
                    case "外协加工":
                        OutsideDescActivity.start(itemView.getContext(), bean.targetId, false);
                        break;
                    case "维修任务":
                        // The processor role is checked first, so a user holding both roles gets
                        // the user task view; a user with neither role lands on the repair main
                        // screen.
                        List<String> roles = UserManager.getInstance().getUser().info.roles;
                        if (AppConst.hasProcessorRole(roles)) {
                            UserTaskDescActivity.start(itemView.getContext(), bean.targetId);
                        } else if (AppConst.hasManufacturerRole(roles)) {
                            CompanyTaskDescActivity.start(itemView.getContext(), bean.targetId);
                        } else {
                            RepairMainActivity.start(itemView.getContext(), 1, "0");
                        }
                        break;
                    case "A":
                        DiagnosisActivity.startCnc(itemView.getContext(), bean.targetId);
                        break;
                }
            }
        }

        @Override
        protected void onItemLongClick(View itemView, int position) {
            // The base handler runs before the dialog is built.
            super.onItemLongClick(itemView, position);
            final MessageBean bean = getItem(position);
            AlertDialog dialog = new AlertDialog.Builder(itemView.getContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setTitle(R.string.me_delete_dialog_title)
                    .setMessage(R.string.me_delete_dialog_msg)
                    .setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The spinner stays up while the delete is in flight; both callbacks
                            // hide it again.
                            activity.progressLayout.setVisibility(View.VISIBLE);
                            ApiClient.deleteMessage(bean.id, new BaseRequest.ResponseCallback() {
                                @Override
                                public void onFailure(int code, String msg) {
                                    activity.progressLayout.setVisibility(View.GONE);
                                    ToastUtil.showToast(msg);
                                }

                                @Override
                                public void onSuccess(String response) {
                                    activity.progressLayout.setVisibility(View.GONE);
                                    // After a delete the whole list is fetched again instead of
                                    // removing the row locally, so the rows always match the
                                    // server.
                                    activity.loadMessages();
                                }
                            });
                        }
                    }).setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
                        // Cancel does nothing beyond the dialog closing itself.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).create();
            dialog.show();
        }

    }

}
