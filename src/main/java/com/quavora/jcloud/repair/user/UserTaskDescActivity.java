/*
 * Shows one repair task to the user who requested it and lets them act on it according to the
 * task's status. onCreate reads the task id, wires the header views and action buttons, then calls
 * loadTaskDesc, which fetches the order, stores it in taskDesc and rebuilds which headers and
 * buttons are shown. Each action either calls the API and then reloads, or opens another screen;
 * some of those screens return an OK result to onActivityResult, which triggers a reload and
 * list-refresh events. Every network callback bails out once the activity is finishing or
 * destroyed, so views are not touched after teardown.
 */
package com.quavora.jcloud.repair.user;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quavora.jcloud.BaseActivity;
import com.quavora.jcloud.R;
import com.quavora.jcloud.api.ApiClient;
import com.quavora.jcloud.base.eventcenter.EventCenter;
import com.quavora.jcloud.base.eventcenter.EventName;
import com.quavora.jcloud.base.okhttp.BaseRequest;
import com.quavora.jcloud.base.util.JsonUtil;
import com.quavora.jcloud.base.util.ToastUtil;
import com.quavora.jcloud.common.bean.TaskDescBean;
import com.quavora.jcloud.repair.AddressInfoHeader;
import com.quavora.jcloud.repair.AlarmInfoHeader;
import com.quavora.jcloud.repair.BidCompanyInfoHeader;
import com.quavora.jcloud.repair.DescInfoHeader;
import com.quavora.jcloud.repair.MachineInfoHeader;
import com.quavora.jcloud.repair.WorkerInfoHeader;
import com.quavora.jcloud.repair.company.ReportActivity;
import com.quavora.jcloud.repair.diagnose.ApplyRepairFormActivity;

public class UserTaskDescActivity extends BaseActivity implements View.OnClickListener {
    private String taskId;
    private TextView  finishTask;
    private SwipeRefreshLayout swipeRefresh;
    private MachineInfoHeader machineInfoHeader;
    private AlarmInfoHeader alarmInfoHeader;
    private DescInfoHeader descInfoHeader;
    private BidCompanyInfoHeader bidCompanyInfoHeader;
    private AddressInfoHeader addressInfoHeader;
    private WorkerInfoHeader workerInfoHeader;
    /**
     * Action buttons; hideStatusViews hides all of them and loadTaskDesc re-shows only the ones
     * the current status allows.
     */
    private View editTask,cancelTask,ratingTask,repairReport,rejectTask,repairAgain;
    /**
     * Last loaded task, null until the first successful load; handed to the rating and report
     * screens.
     */
    private TaskDescBean taskDesc;
    private View progressLayout;

    /**
     * Opens the screen for one task; the id travels in the "task_id" extra that onCreate reads
     * back.
     */
    public static void start(Context context, String taskId) {
        Intent intent = new Intent();
        intent.setClass(context, UserTaskDescActivity.class);
        intent.putExtra("task_id", taskId);
        context.startActivity(intent);
    }


    /**
     * Assigns the task to the chosen company, then posts a task-list refresh event so other lists
     * update, and reloads this screen so it reflects whatever status the server now reports.
     */
    private void assignBidCompany(String taskId, String companyId) {
        ApiClient.dispatchRepair(taskId, companyId, new BaseRequest.ResponseCallback() {
            @Override
            public void onFailure(int errorCode, String msg) {
                // Failures only toast the server message; nothing on screen changes and no reload
                // happens.
                if (!isDestroyedOrFinishing()) {
                    super.onFailure(errorCode, msg);
                    ToastUtil.showToast(msg);
                }
            }

            @Override
            public void onSuccess(String jsonStr) {
                if (!isDestroyedOrFinishing()) {
                    super.onSuccess(jsonStr);
                    EventCenter.getInstance().post(EventName.repair_refresh_task_list);
                    loadTaskDesc();
                }
            }
        });
    }

    /**
     * Asks for confirmation before sending the completion update; the negative button only
     * dismisses the dialog.
     */
    private void confirmFinish(){
        new AlertDialog.Builder(this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setMessage("确认任务已完成？")
                .setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        // Sends status code 2 together with its label string.
                        ApiClient.updateRepairStatus(taskId, 2, "完成", new BaseRequest.ResponseCallback() {
                            @Override
                            public void onFailure(int errorCode, String msg) {
                                if (!isDestroyedOrFinishing()) {
                                    super.onFailure(errorCode, msg);
                                    ToastUtil.showToast(msg);
                                }
                            }

                            @Override
                            public void onSuccess(String jsonStr) {
                                if (!isDestroyedOrFinishing()) {
                                    super.onSuccess(jsonStr);
                                    dialog.dismiss();
                                    // loadTaskDesc only starts a request, so the rating screen
                                    // opened next still receives the taskDesc held from before
                                    // this reload.
                                    loadTaskDesc();
                                    RatingRepairTaskActivity.start(UserTaskDescActivity.this,taskDesc);
                                }
                            }
                        });
                    }
                })
                .show();
    }

    /**
     * Sends status code 1 with its label and reloads on success; unlike finishing, there is no
     * confirmation dialog.
     */
    private void reject(){
        ApiClient.updateRepairStatus(taskId, 1, "驳回", new BaseRequest.ResponseCallback() {
            @Override
            public void onFailure(int errorCode, String msg) {
                if (!isDestroyedOrFinishing()) {
                    super.onFailure(errorCode, msg);
                    ToastUtil.showToast(msg);
                }
            }

            @Override
            public void onSuccess(String jsonStr) {
                if (!isDestroyedOrFinishing()) {
                    super.onSuccess(jsonStr);
                    loadTaskDesc();
                }
            }
        });
    }

    /**
     * Sets every action button to GONE so each load starts blank and the status branches only need
     * to turn views on; text and enabled flags are not reset here.
     */
    private void hideStatusViews() {
        editTask.setVisibility(View.GONE);
        cancelTask.setVisibility(View.GONE);
        ratingTask.setVisibility(View.GONE);
        repairReport.setVisibility(View.GONE);
        finishTask.setVisibility(View.GONE);
        rejectTask.setVisibility(View.GONE);
        repairAgain.setVisibility(View.GONE);
    }


    /**
     * Shows the progress overlay, fetches the order and rebuilds headers and buttons; both success
     * and failure end in hideProgress, which also stops a swipe-refresh spinner.
     */
    private void loadTaskDesc() {
        progressLayout.setVisibility(View.VISIBLE);
        ApiClient.getRepairOrder(taskId, new BaseRequest.ResponseCallback() {
            @Override
            public void onFailure(int errorCode, String msg) {
                if (!isDestroyedOrFinishing()) {
                    ToastUtil.showToast(msg);
                    hideProgress();
                }
            }

            @Override
            public void onSuccess(String jsonStr) {
                if (!isDestroyedOrFinishing()) {
                    // Clear the buttons first, since the branches below only make views visible.
                    hideStatusViews();
                    TaskDescBean taskDescBean = JsonUtil.fromJson2(jsonStr, TaskDescBean.class);
                    taskDesc = taskDescBean;
                    machineInfoHeader.setData(taskDescBean);
                    alarmInfoHeader.setAlarmList(taskDescBean.alarm);
                    descInfoHeader.setData(taskDescBean);
                    // Status 0 shows the bid list so the user can pick a company; any other status
                    // shows the address header instead.
                    if (taskDesc.status == 0) {
                        bidCompanyInfoHeader.setVisibility(View.VISIBLE);
                        bidCompanyInfoHeader.setBids(UserTaskDescActivity.this, taskDescBean.bid);
                        addressInfoHeader.setVisibility(View.GONE);
                    } else {
                        addressInfoHeader.setVisibility(View.VISIBLE);
                        addressInfoHeader.setData(taskDesc.owner, taskDesc.dealer, taskDesc.worker, taskDesc.status, false);
                        bidCompanyInfoHeader.setVisibility(View.GONE);
                    }
                    // Buttons per status: 0 gives edit and cancel; 1 gives report and finish, with
                    // reject depending on finishReq; 2 gives report and rating; 3 gives re-apply
                    // and, when a dealer exists, rating. Any other status leaves all buttons
                    // hidden.
                    if (taskDescBean.status == 0) {
                        editTask.setVisibility(View.VISIBLE);
                        cancelTask.setVisibility(View.VISIBLE);
                        workerInfoHeader.setVisibility(View.GONE);
                    }else if(taskDescBean.status==1){
                        repairReport.setVisibility(View.VISIBLE);
                        finishTask.setVisibility(View.VISIBLE);
                        cancelTask.setVisibility(View.GONE);
                        workerInfoHeader.setVisibility(View.VISIBLE);
                        // Only "确认中" enables finish and shows reject; the other three listed
                        // values show finish disabled with the waiting text. A value not listed
                        // leaves the button's text and enabled state as the layout or an earlier
                        // load set them.
                        switch (taskDescBean.finishReq){
                            case "未申请":
                            case "完成":
                            case "驳回":
                                finishTask.setText(R.string.public_waiting_finish);
                                finishTask.setEnabled(false);
                                rejectTask.setEnabled(false);
                                break;
                            case "确认中":
                                finishTask.setText(R.string.public_finish);
                                rejectTask.setEnabled(true);
                                finishTask.setEnabled(true);
                                rejectTask.setVisibility(View.VISIBLE);
                                break;
                        }
                    } else if(taskDescBean.status==2){
                        repairReport.setVisibility(View.VISIBLE);
                        ratingTask.setVisibility(View.VISIBLE);
                        workerInfoHeader.setVisibility(View.GONE);
                    }else if(taskDescBean.status==3){
                        // Rating is offered only when the task has a dealer; with dealer null,
                        // only the re-apply button appears.
                        if(taskDesc.dealer== null)ratingTask.setVisibility(View.GONE);
                        else ratingTask.setVisibility(View.VISIBLE);
                        repairAgain.setVisibility(View.VISIBLE);
                        workerInfoHeader.setVisibility(View.GONE);
                    }
                    // Worker data is set for every status, even when the header was hidden above.
                    workerInfoHeader.setData(taskDescBean.worker,taskDescBean.workerTime);
                    hideProgress();
                }
            }
        });

    }

    private void hideProgress() {
        progressLayout.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 9999 is the request code used for the cancel screen; any of these three codes with
        // RESULT_OK reloads after a 100 ms delay and tells the task and diagnose lists to refresh.
        if ((requestCode == 9999||requestCode ==7777||requestCode==6666)&& resultCode == RESULT_OK) {
            EventCenter.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadTaskDesc();
                    EventCenter.getInstance().post(EventName.repair_refresh_task_list);
                    EventCenter.getInstance().post(EventName.repair_refresh_diagnose_list);
                }
            }, 100);
        }else if (requestCode == 8888 && resultCode == RESULT_OK) {
            // An 8888 result carries the picked company in the "company_id" extra, which is
            // assigned at once without the confirmation dialog used when agreeing to a bid in the
            // header.
            String companyId = intent.getStringExtra("company_id");
            assignBidCompany(taskId, companyId);
        }
    }

    /**
     * Routes the action buttons; rating and report pass taskDesc, which is already set by the time
     * loadTaskDesc makes those buttons visible.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.finish_task:
                confirmFinish();
                break;
            case R.id.rating_task:
                RatingRepairTaskActivity.start(this, taskDesc);
                break;
            case R.id.cancel_task:
                CancelRepairTaskActivity.start(this, 9999, taskId);
                break;
            case R.id.edit_task:
                ApplyRepairFormActivity.startByTaskId(this, taskId);
                break;
            case R.id.reject_task:
                reject();
                break;
            case R.id.repair_report:
                ReportActivity.start(this,taskDesc);
                break;
            case R.id.repair_again:
                ApplyRepairFormActivity.startRepairAgain(this,taskId);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read the id before anything else, since every API call on this screen uses it.
        taskId = getIntent().getStringExtra("task_id");
        setContentView(R.layout.repair_user_task_desc_activity);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadTaskDesc();
            }
        });
        machineInfoHeader = (MachineInfoHeader) findViewById(R.id.machine_info_header);
        alarmInfoHeader = (AlarmInfoHeader) findViewById(R.id.alarm_info_header);
        descInfoHeader = (DescInfoHeader) findViewById(R.id.desc_info_header);
        bidCompanyInfoHeader = (BidCompanyInfoHeader) findViewById(R.id.bid_company_info_header);
        bidCompanyInfoHeader.setParentScrollView((ScrollView) findViewById(R.id.scroll_view));
        // Agreeing to a bid asks for confirmation and then assigns that bid's id; selecting a bid
        // opens that company's details for a result.
        bidCompanyInfoHeader.setCallback(new BidCompanyInfoHeader.BidCallback() {
            @Override
            public void onBidAgree(final TaskDescBean.Bid bid) {
                new AlertDialog.Builder(UserTaskDescActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                        .setMessage(R.string.repair_agree_dialog_msg)
                        .setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                assignBidCompany(taskId, bid.id);
                            }
                        })
                        .setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).create().show();
            }

            @Override
            public void onBidSelected(String companyId) {
                CompanyInfoActivity.startForResult(UserTaskDescActivity.this, companyId);
            }
        });
        addressInfoHeader = (AddressInfoHeader) findViewById(R.id.address_info_header);
        // The address header gets the saved state here and, in the overrides below, each lifecycle
        // step, so it must be found and created in onCreate before onResume forwards to it.
        addressInfoHeader.onCreate(savedInstanceState);
        addressInfoHeader.setScrollView((ScrollView) findViewById(R.id.scroll_view));
        workerInfoHeader = (WorkerInfoHeader) findViewById(R.id.worker_info_header);
        editTask = findViewById(R.id.edit_task);
        editTask.setOnClickListener(this);
        cancelTask = findViewById(R.id.cancel_task);
        cancelTask.setOnClickListener(this);
        ratingTask = findViewById(R.id.rating_task);
        ratingTask.setOnClickListener(this);
        repairReport = findViewById(R.id.repair_report);
        repairReport.setOnClickListener(this);
        finishTask = (TextView) findViewById(R.id.finish_task);
        finishTask.setOnClickListener(this);
        rejectTask = findViewById(R.id.reject_task);
        rejectTask.setOnClickListener(this);
        repairAgain = findViewById(R.id.repair_again);
        repairAgain.setOnClickListener(this);
        // Keep all buttons hidden until the first load decides which ones apply.
        hideStatusViews();
        // Must be assigned before loadTaskDesc, which makes it visible immediately.
        progressLayout = findViewById(R.id.circle_progressBar_layout);
        loadTaskDesc();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        addressInfoHeader.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        addressInfoHeader.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        addressInfoHeader.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        addressInfoHeader.onSaveInstanceState(outState);
    }
}
