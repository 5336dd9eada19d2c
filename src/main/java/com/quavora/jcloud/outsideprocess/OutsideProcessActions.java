/*
 * Drives the action buttons for one outside-process record. The constructor wires every button in
 * a supplied view to this listener. bind() picks which of four button groups to show from the
 * record's status and whether the current company is the owner or the dealer. Clicks either open
 * another screen or, sometimes after a confirmation dialog, send an ApiClient request. Most
 * request results go through handleError or handleSuccess, which report back through
 * ActionCallback. The record and manageMode stored by bind() are read by every handler, so bind()
 * must run before clicks have any effect.
 */
package com.quavora.jcloud.outsideprocess;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quavora.jcloud.AppConst;
import com.quavora.jcloud.R;
import com.quavora.jcloud.api.ApiClient;
import com.quavora.jcloud.base.okhttp.BaseRequest;
import com.quavora.jcloud.base.util.JsonUtil;
import com.quavora.jcloud.base.util.ToastUtil;
import com.quavora.jcloud.common.util.DialogUtils;
import com.quavora.jcloud.common.bean.GroupBean;
import com.quavora.jcloud.common.bean.OutsideProcessBean;
import com.quavora.jcloud.monitor.group.EditActivity;

/**
 * One instance serves one button container. Each button id is handled in the single onClick switch
 * rather than by separate listeners.
 */
public class OutsideProcessActions implements View.OnClickListener {
    private Activity activity;
    private ActionCallback callback;
    private View firstButtonLayout;
    private View editButton;
    private View removeStandardButton;

    private View secondButtonLayout;
    private View attentionButton;
    private View cancelAttentionButton;
    private View biddingButton;
    private View cancelBiddingButton;

    private View thirdButtonLayout;
    private View changeDeadlineButton;
    private View finishButton;

    private View fourthButtonLayout;
    private View equipmentButton;
    private TextView setProductionButton;

    /**
     * Stays null until bind() gets a non-null record. Every click handler that uses it checks for
     * null first, so clicks before binding do nothing.
     */
    private OutsideProcessBean outsideProcess;
    /**
     * Passed unchanged to every ApiClient call and started screen. It also hides the deadline and
     * equipment buttons and switches the production button's label.
     */
    private boolean manageMode;

    /**
     * The button view must contain every id looked up here. If a lookup returns null, the
     * following setOnClickListener call throws a NullPointerException.
     */
    public OutsideProcessActions(Activity activity, View button, ActionCallback callback) {
        this.activity = activity;
        this.callback = callback;

        firstButtonLayout = button.findViewById(R.id.first_button_layout);
        editButton = button.findViewById(R.id.button_edit);
        editButton.setOnClickListener(this);
        removeStandardButton = button.findViewById(R.id.button_remove_standard);
        removeStandardButton.setOnClickListener(this);

        secondButtonLayout = button.findViewById(R.id.second_button_layout);
        attentionButton = button.findViewById(R.id.button_attention);
        attentionButton.setOnClickListener(this);
        cancelAttentionButton = button.findViewById(R.id.button_cancel_attention);
        cancelAttentionButton.setOnClickListener(this);
        biddingButton = button.findViewById(R.id.button_bidding);
        biddingButton.setOnClickListener(this);
        cancelBiddingButton = button.findViewById(R.id.button_cancel_bidding);
        cancelBiddingButton.setOnClickListener(this);

        thirdButtonLayout = button.findViewById(R.id.third_button_layout);
        changeDeadlineButton = button.findViewById(R.id.button_change_deadline);
        changeDeadlineButton.setOnClickListener(this);
        finishButton = button.findViewById(R.id.button_finish);
        finishButton.setOnClickListener(this);

        fourthButtonLayout = button.findViewById(R.id.fourth_button_layout);
        equipmentButton = button.findViewById(R.id.button_equipment);
        equipmentButton.setOnClickListener(this);
        setProductionButton = (TextView) button.findViewById(R.id.button_set_production);
        setProductionButton.setOnClickListener(this);
    }

    /**
     * A null record is ignored, so the previous record, flags and button states stay as they were.
     */
    public void bind(OutsideProcessBean outsideProcess, boolean manageMode) {
        if (outsideProcess == null) return;
        this.outsideProcess = outsideProcess;
        this.manageMode = manageMode;

        // All four groups are hidden first so that rebinding a record with a new status cannot
        // leave a stale group visible. A status matching neither case below leaves every group
        // hidden.
        firstButtonLayout.setVisibility(View.GONE);
        secondButtonLayout.setVisibility(View.GONE);
        thirdButtonLayout.setVisibility(View.GONE);
        fourthButtonLayout.setVisibility(View.GONE);

        changeDeadlineButton.setVisibility(manageMode ? View.GONE : View.VISIBLE);
        equipmentButton.setVisibility(manageMode ? View.GONE : View.VISIBLE);
        setProductionButton.setText(this.manageMode
                ? R.string.outside_set_finish_number
                : R.string.outside_set_production);

        // The owner check wins. If both owner and dealer hold, the second status shows only the
        // third group.
        final boolean isOwner = AppConst.isOwnerCompany(this.outsideProcess);
        final boolean isDealer = AppConst.isDealerCompany(this.outsideProcess);

        switch (this.outsideProcess.status) {
            case "抢单中":
                // The owner may edit only until the first bid arrives; after that the edit button
                // stays visible but disabled.
                if (isOwner) {
                    firstButtonLayout.setVisibility(View.VISIBLE);
                    editButton.setEnabled(!hasBid());
                } else {
                    // For non-owners, exactly one button of each pair is visible. For example,
                    // isAttended true with isBid false shows cancel-attention and bidding.
                    secondButtonLayout.setVisibility(View.VISIBLE);
                    final boolean isAttended = this.outsideProcess.isAttended;
                    attentionButton.setVisibility(isAttended ? View.GONE : View.VISIBLE);
                    cancelAttentionButton.setVisibility(isAttended ? View.VISIBLE : View.GONE);

                    final boolean isBid = this.outsideProcess.isBid;
                    biddingButton.setVisibility(isBid? View.GONE : View.VISIBLE);
                    cancelBiddingButton.setVisibility(isBid ? View.VISIBLE : View.GONE);
                }
                break;
            case "进行中":
                if (isOwner) {
                    thirdButtonLayout.setVisibility(View.VISIBLE);
                } else if (isDealer) {
                    fourthButtonLayout.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_edit:
                if (outsideProcess != null) {
                    OutsideProcessAddActivity.startForEdit(view.getContext(), manageMode, outsideProcess);
                }
                break;
            // After confirmation, the record's status is changed with the shown status string. The
            // host activity is closed only once that request succeeds.
            case R.id.button_remove_standard:
                DialogUtils.showRevokeBidPrompt(activity, new Runnable() {
                    @Override
                    public void run() {
                        updateStatus("撤标", new Runnable() {
                            @Override
                            public void run() {
                                activity.finish();
                            }
                        });
                    }
                });
                break;
            // The flag is the cancel argument: the attend button sends false, and the
            // cancel-attention button sends true.
            case R.id.button_attention:
                toggleAttention(false);
                break;
            case R.id.button_cancel_attention:
                toggleAttention(true);
                break;
            case R.id.button_bidding:
                bidOrCancelBid(false);
                break;
            case R.id.button_cancel_bidding:
                // Withdrawing a bid needs confirmation. The negative button does nothing beyond
                // closing the dialog.
                new AlertDialog.Builder(view.getContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                        .setTitle(R.string.outside_cancel_bidding)
                        .setMessage(R.string.outside_cancel_bidding_msg)
                        .setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                bidOrCancelBid(true);
                            }
                        }).create().show();
                break;
            case R.id.button_change_deadline:
                if (outsideProcess != null) {
                    // Builds a digits-only input prefilled with the current delivery value, with
                    // the cursor placed after the last character.
                    FrameLayout inputLayout = new FrameLayout(view.getContext());
                    final EditText deadlineEdit = new EditText(view.getContext());
                    deadlineEdit.setHint(R.string.public_day);
                    deadlineEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    if (!TextUtils.isEmpty(outsideProcess.delivery)) {
                        deadlineEdit.setText(outsideProcess.delivery);
                        deadlineEdit.setSelection(outsideProcess.delivery.length());
                    }
                    // Converts 20dp to pixels, e.g. density 2.0 gives 40px of horizontal padding
                    // around the input.
                    int padding = (int) (20f * view.getResources().getDisplayMetrics().density);

                    inputLayout.setPadding(padding, 0, padding, 0);
                    inputLayout.addView(deadlineEdit);

                    new AlertDialog.Builder(view.getContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                            .setTitle(R.string.outside_change_deadline)
                            .setMessage(R.string.outside_input_days)
                            .setView(inputLayout)
                            .setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Trimmed text is sent as-is. Blank input sends no request.
                                    String day = deadlineEdit.getText().toString().trim();
                                    if (!day.isEmpty()) {
                                        changeDeadline(day);
                                    }
                                }
                            })
                            .setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).create().show();
                }
                break;
            case R.id.button_finish:
                new AlertDialog.Builder(view.getContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                        .setMessage(R.string.outside_complete_confirm_prompt)
                        .setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A null follow-up means only handleSuccess runs after the status
                                // change.
                                updateStatus("完成", null);
                            }
                        })
                        .setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .create().show();
                break;
            case R.id.button_equipment:
                // Needs a group with a non-empty id. The loading indicator is shown before the
                // first of two chained requests.
                if (outsideProcess != null && outsideProcess.group != null && !TextUtils.isEmpty(outsideProcess.group.id)) {
                    callback.showLoading();
                    ApiClient.getGroupCnc(outsideProcess.group.id, new BaseRequest.ResponseCallback() {
                        @Override
                        public void onFailure(int code, String error) {
                            handleError(error);
                        }

                        @Override
                        public void onSuccess(String response) {
                            // The group's own list from the first response is kept for the second
                            // step. Both lists are handed to EditActivity together.
                            final GroupBean groupResponse = JsonUtil.fromJson2(response, GroupBean.class);
                            ApiClient.getCncGroup(new BaseRequest.ResponseCallback() {
                                @Override
                                public void onFailure(int code, String error) {
                                    handleError(error);
                                }

                                @Override
                                public void onSuccess(String response) {
                                    // Loading is hidden only on this success path and only while
                                    // the host is still alive. A failure at either step goes
                                    // through handleError.
                                    if (!callback.isFinishing()) {
                                        GroupBean oldCncResponse = JsonUtil.fromJson2(response, GroupBean.class);
                                        EditActivity.start(activity, outsideProcess.group.id, outsideProcess.group.name, oldCncResponse.list, groupResponse.list, false, 102);
                                        callback.hideLoading();
                                    }
                                }
                            });
                        }
                    });
                }
                break;
            case R.id.button_set_production://设置产能
                if (outsideProcess != null) {
                    OutsideSetYieldActivity.start(activity, outsideProcess.id, manageMode, 101);
                }
                break;
        }
    }

    /**
     * The day string is sent without parsing. The updated record comes back through handleSuccess.
     */
    private void changeDeadline(String day) {
        if (outsideProcess != null) {
            callback.showLoading();
            ApiClient.updateDelivery(outsideProcess.id, day, manageMode, new BaseRequest.ResponseCallback() {
                @Override
                public void onFailure(int code, String error) {
                    handleError(error);
                }

                @Override
                public void onSuccess(String response) {
                    handleSuccess(response);
                }
            });
        }
    }

    /**
     * The optional onSuccess runs after handleSuccess even when the host is finishing, because
     * only handleSuccess checks isFinishing.
     */
    private void updateStatus(String status, final Runnable onSuccess) {
        if (outsideProcess != null) {
            callback.showLoading();
            ApiClient.updateStatus(outsideProcess.id, status, manageMode, new BaseRequest.ResponseCallback() {
                @Override
                public void onFailure(int code, String error) {
                    handleError(error);
                }

                @Override
                public void onSuccess(String response) {
                    handleSuccess(response);
                    if (onSuccess != null) {
                        onSuccess.run();
                    }
                }
            });
        }
    }

    /**
     * UI updates are skipped when the host is finishing, since responses arrive asynchronously
     * after it may have closed.
     */
    private void handleError(String error) {
        if (!callback.isFinishing()) {
            callback.hideLoading();
            ToastUtil.showToast(error);
        }
    }

    /**
     * The response is parsed as the updated record and passed to onUpdated so the host can
     * refresh.
     */
    private void handleSuccess(String response) {
        if (!callback.isFinishing()) {
            callback.hideLoading();
            ToastUtil.showToast(R.string.public_handle_success);
            callback.onUpdated(JsonUtil.fromJson2(response, OutsideProcessBean.class));
        }
    }

    /**
     * Assumes outsideProcess is non-null. Only bind() calls it, after storing a non-null record.
     */
    private boolean hasBid() {
        return outsideProcess.bid != null && !outsideProcess.bid.isEmpty();
    }

    /**
     * With cancel set, a withdraw request is sent directly. Otherwise the bid screen opens only
     * while bidding is still open.
     */
    private void bidOrCancelBid(boolean cancel) {
        if (outsideProcess != null) {
            if (cancel) {
                callback.showLoading();
                ApiClient.withdrawBid(outsideProcess.id, manageMode, new BaseRequest.ResponseCallback() {
                    @Override
                    public void onFailure(int code, String error) {
                        handleError(error);
                    }

                    @Override
                    public void onSuccess(String response) {
                        handleSuccess(response);
                    }
                });
            } else {
                // Both values are in milliseconds. A current time equal to bidFinishTimestamp
                // still counts as open; any later time shows the expired message.
                if (System.currentTimeMillis() > outsideProcess.bidFinishTimestamp) {
                    ToastUtil.showToast(R.string.outside_bidding_expired);
                } else {
                    OutsideBidActivity.start(activity, 100, outsideProcess.id, manageMode, outsideProcess.moneyNum);
                }
            }
        }
    }

    /**
     * The cancel flag goes straight to the request, so the same call both follows and unfollows
     * depending on it.
     */
    private void toggleAttention(boolean cancel) {
        if (outsideProcess != null) {
            callback.showLoading();
            ApiClient.attendInfo(outsideProcess.id, cancel, manageMode, new BaseRequest.ResponseCallback() {
                @Override
                public void onFailure(int code, String error) {
                    handleError(error);
                }

                @Override
                public void onSuccess(String response) {
                    handleSuccess(response);
                }
            });
        }
    }

    /**
     * Implemented by the host screen. showLoading and hideLoading bracket each request, and
     * isFinishing stops UI work after the host closes.
     */
    public interface ActionCallback {
        void onUpdated(OutsideProcessBean outsideProcess);

        boolean isFinishing();

        void showLoading();

        void hideLoading();
    }

}
