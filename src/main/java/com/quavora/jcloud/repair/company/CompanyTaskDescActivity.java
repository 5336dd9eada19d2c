/*
 * Shows one repair task in detail and offers the actions allowed by the user's roles and the
 * task's state. onCreate reads the task id from the intent data and the roles from the current
 * user, binds the views and calls loadTask. bindTask parses each task JSON into the task field,
 * then updateButtons picks which panels are visible and the headers are filled. Actions either
 * call the API directly or start other screens. Results from those screens come back through
 * onActivityResult, which rebinds the returned task JSON or resubmits the arrival time. The
 * address header receives this activity's lifecycle and saved-state calls.
 */
package com.quavora.jcloud.repair.company;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;

import com.quavora.jcloud.AppConst;
import com.quavora.jcloud.BaseActivity;
import com.quavora.jcloud.R;
import com.quavora.jcloud.api.ApiClient;
import com.quavora.jcloud.base.material.LoadingDialog;
import com.quavora.jcloud.base.okhttp.BaseRequest;
import com.quavora.jcloud.base.util.JsonUtil;
import com.quavora.jcloud.base.util.ToastUtil;
import com.quavora.jcloud.common.bean.CompanyBean;
import com.quavora.jcloud.common.bean.TaskDescBean;
import com.quavora.jcloud.me.EditCompanyInfoActivity;
import com.quavora.jcloud.me.UserManager;
import com.quavora.jcloud.register.RegisterManagerActivity;
import com.quavora.jcloud.repair.AddressInfoHeader;
import com.quavora.jcloud.repair.AlarmInfoHeader;
import com.quavora.jcloud.repair.DescInfoHeader;
import com.quavora.jcloud.repair.MachineInfoHeader;
import com.quavora.jcloud.repair.WorkerInfoHeader;

import java.util.List;

public class CompanyTaskDescActivity extends BaseActivity implements View.OnClickListener {

    private String taskId;
    private TaskDescBean task;
    /**
     * Read once in onCreate, so a role change is seen only when the screen is created again.
     */
    private List<String> roles;

    private SwipeRefreshLayout refreshLayout;
    private View progressLayout;

    private MachineInfoHeader machineHeader;
    private AlarmInfoHeader alarmHeader;
    private DescInfoHeader descHeader;
    private AddressInfoHeader addressHeader;
    private WorkerInfoHeader workerHeader;
    private View rejectLayout;

    private View registerLayout;

    private View grabOrderLayout;
    private EditText arrivalTimeEdit;
    private View exitGrabOrderButton;

    private View notAppliedLayout, confirmingLayout;

    private View completeOrderLayout;

    public static void start(Context context, String taskId) {
        Intent intent = new Intent(context, CompanyTaskDescActivity.class);
        intent.setData(Uri.parse(taskId));
        context.startActivity(intent);
    }

    /**
     * The single entry point for task JSON: the first load, refresh, the arrival-time reply and
     * the results from the assign and report screens. task must be assigned before updateButtons
     * runs, because that method reads its status, isBid and finishReq.
     */
    private void bindTask(String json) {
        task = JsonUtil.fromJson2(json, TaskDescBean.class);

        updateButtons();

        machineHeader.setData(task);
        alarmHeader.setAlarmList(task.alarm);
        descHeader.setData(task);
        addressHeader.setData(task.owner, task.dealer, task.worker, task.status, true);

        workerHeader.setData(task.worker, task.workerTime);
    }

    /**
     * Runs in onCreate and on pull-to-refresh. Both callbacks skip view work once the activity is
     * destroyed or finishing. A failure keeps the previous task and only shows the message.
     */
    private void loadTask() {
        ApiClient.getRepairOrder(taskId, new BaseRequest.ResponseCallback() {
            private void hideProgress() {
                progressLayout.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(int code, String msg) {
                if (isDestroyedOrFinishing()) return;

                ToastUtil.showToast(msg);
                hideProgress();
            }

            @Override
            public void onSuccess(String data) {
                if (isDestroyedOrFinishing()) return;

                bindTask(data);
                hideProgress();
            }
        });
    }

    /**
     * The branches are tested in order and the first match wins. Role comes before status, and
     * status 1 to 3 come before isBid. A bidding task with status 1 therefore shows the
     * finish-request panels, not the exit-bid button. When status is none of 0 to 3 and isBid is
     * false, no view is changed. A view a branch leaves untouched keeps its previous visibility.
     */
    private void updateButtons() {

        // A user with neither the processor nor the manufacturer role sees only the register
        // prompt, whatever the task state.
        if (!(AppConst.hasProcessorRole(roles) || AppConst.hasManufacturerRole(roles))) {
            registerLayout.setVisibility(View.VISIBLE);
            addressHeader.setVisibility(View.GONE);

            grabOrderLayout.setVisibility(View.GONE);
            exitGrabOrderButton.setVisibility(View.GONE);

            notAppliedLayout.setVisibility(View.GONE);
            confirmingLayout.setVisibility(View.GONE);
            rejectLayout.setVisibility(View.GONE);

            completeOrderLayout.setVisibility(View.GONE);

            workerHeader.setVisibility(View.GONE);
        } else if (task.status == 2 || task.status == 3) {
            registerLayout.setVisibility(View.GONE);
            addressHeader.setVisibility(View.VISIBLE);

            grabOrderLayout.setVisibility(View.GONE);
            exitGrabOrderButton.setVisibility(View.GONE);

            notAppliedLayout.setVisibility(View.GONE);
            confirmingLayout.setVisibility(View.GONE);
            rejectLayout.setVisibility(View.GONE);

            completeOrderLayout.setVisibility(View.VISIBLE);

            workerHeader.setVisibility(View.GONE);
        } else if (task.status == 1) {
            registerLayout.setVisibility(View.GONE);
            addressHeader.setVisibility(View.VISIBLE);

            grabOrderLayout.setVisibility(View.GONE);

            exitGrabOrderButton.setVisibility(View.GONE);

            // finishReq is compared with the text of string resources, so it matches only when the
            // server value equals that text exactly. Any other value hides all three
            // finish-request panels.
            if (TextUtils.equals(task.finishReq, getString(R.string.finish_req_not_applied))) {
                notAppliedLayout.setVisibility(View.VISIBLE);
                confirmingLayout.setVisibility(View.GONE);
                rejectLayout.setVisibility(View.GONE);
            } else if (TextUtils.equals(task.finishReq, getString(R.string.finish_req_confirming))) {
                notAppliedLayout.setVisibility(View.GONE);
                confirmingLayout.setVisibility(View.VISIBLE);
                rejectLayout.setVisibility(View.GONE);

            } else if (TextUtils.equals(task.finishReq, getString(R.string.finish_req_reject))) {
                notAppliedLayout.setVisibility(View.GONE);
                confirmingLayout.setVisibility(View.GONE);
                rejectLayout.setVisibility(View.VISIBLE);
            } else {
                notAppliedLayout.setVisibility(View.GONE);
                confirmingLayout.setVisibility(View.GONE);
                rejectLayout.setVisibility(View.GONE);
            }

            completeOrderLayout.setVisibility(View.GONE);

            workerHeader.setVisibility(View.VISIBLE);
        } else if (task.isBid) {
            registerLayout.setVisibility(View.GONE);
            addressHeader.setVisibility(View.VISIBLE);

            grabOrderLayout.setVisibility(View.GONE);

            // Fix workers never get the exit-bid button, and in the status-0 branch they never get
            // the grab panel.
            if (!AppConst.containsRole(roles, "ROLE_FIX_WORKER")) {
                exitGrabOrderButton.setVisibility(View.VISIBLE);
            }

            notAppliedLayout.setVisibility(View.GONE);
            confirmingLayout.setVisibility(View.GONE);
            rejectLayout.setVisibility(View.GONE);

            completeOrderLayout.setVisibility(View.GONE);

            workerHeader.setVisibility(View.GONE);
        } else if (task.status == 0) {
            registerLayout.setVisibility(View.GONE);
            addressHeader.setVisibility(View.VISIBLE);

            if (!AppConst.containsRole(roles, "ROLE_FIX_WORKER")) {
                grabOrderLayout.setVisibility(View.VISIBLE);
            }
            exitGrabOrderButton.setVisibility(View.GONE);

            notAppliedLayout.setVisibility(View.GONE);
            confirmingLayout.setVisibility(View.GONE);
            rejectLayout.setVisibility(View.GONE);

            completeOrderLayout.setVisibility(View.GONE);

            workerHeader.setVisibility(View.GONE);
        }
    }

    /**
     * Shared by grabbing, leaving a bid and the return from the company editor with request code
     * 30. On success the reply is bound as the new task, so updateButtons switches the panels to
     * match the server's state. On failure the overlay is hidden and the entered text stays in the
     * field.
     */
    private void submitArrivalTime() {
        String arrivalTime = arrivalTimeEdit.getText().toString().trim();
        // the days are asked only to grab: exit sends the same request from a hidden grab panel
        if (TextUtils.isEmpty(arrivalTime) && grabOrderLayout.getVisibility() == View.VISIBLE) {
            ToastUtil.showToast(R.string.repair_arrival_time);
        } else {
            progressLayout.setVisibility(View.VISIBLE);
            ApiClient.extendBidDays(taskId, arrivalTime, new BaseRequest.ResponseCallback() {
                @Override
                public void onFailure(int code, String msg) {
                    if (isDestroyedOrFinishing()) return;

                    progressLayout.setVisibility(View.GONE);
                    ToastUtil.showToast(msg);
                }

                @Override
                public void onSuccess(String data) {
                    if (isDestroyedOrFinishing()) return;

                    bindTask(data);
                    progressLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Only result code -1 is handled. Codes 10 (assign) and 20 (report) return the updated task
     * JSON as the data string. Code 30 comes from the company editor opened in the grab dialog. It
     * resubmits the grab with the arrival time still in the field.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (-1 == resultCode) {
            switch (requestCode) {
                case 10:
                case 20:

                    bindTask(data.getDataString());
                    break;
                case 30:
                    submitArrivalTime();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.register_layout: {
                startActivity(new Intent(this, RegisterManagerActivity.class));
            }
            break;
            // Needs an arrival time first. The dialog then offers to edit the company before
            // grabbing (positive button) or to grab at once (negative button). Editing fetches the
            // user's company and opens the editor with request code 30. When the editor returns
            // OK, onActivityResult calls submitArrivalTime.
            case R.id.grab_order: {
                String arrivalTime = arrivalTimeEdit.getText().toString().trim();
                if (TextUtils.isEmpty(arrivalTime)) {
                    ToastUtil.showToast(R.string.repair_arrival_time);
                } else {
                    new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setMessage(R.string.task_modify_agency_msg)
                            .setPositiveButton(R.string.public_modify, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        // An empty company id closes the dialog without a request.
                                        // An exception while reading the user's company is caught
                                        // and only printed.
                                        String companyId = UserManager.getInstance().getUser().info.company;
                                        if (TextUtils.isEmpty(companyId)) return;

                                        LoadingDialog.show(CompanyTaskDescActivity.this);
                                        ApiClient.getCompany(companyId, new BaseRequest.ResponseCallback() {
                                            @Override
                                            public void onFailure(int code, String msg) {
                                                if (isDestroyedOrFinishing()) return;

                                                LoadingDialog.dismiss();
                                                ToastUtil.showToast(msg);
                                            }

                                            @Override
                                            public void onSuccess(String data) {
                                                if (isDestroyedOrFinishing()) return;

                                                LoadingDialog.dismiss();
                                                CompanyBean bean = JsonUtil.fromJson2(data, CompanyBean.class);
                                                EditCompanyInfoActivity.launch(CompanyTaskDescActivity.this, bean, 30);
                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).setNegativeButton(R.string.task_sure_grab_order, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            submitArrivalTime();
                        }
                    }).create().show();
                }
            }
            break;
            case R.id.exit_grab_order: {
                // Confirmation for leaving a bid. Only the positive button sends the request; the
                // negative listener just lets the dialog close.
                new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setMessage(R.string.repair_exit_grab_order_prompt)
                        .setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                submitArrivalTime();
                            }
                        }).setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create().show();
            }
            break;
            case R.id.diagnose_info_1:
            case R.id.diagnose_info_2:
            case R.id.diagnose_info_3:
            case R.id.complete_order_diagnose: {
                // Diagnosis needs a loaded task with a bound device id; otherwise only a prompt is
                // shown.
                if (task == null || task.cnc == null || TextUtils.isEmpty(task.cnc.id)) {
                    ToastUtil.showToast(R.string.diagnosis_no_bind_device_prompt);
                } else {
                    DiagnosisActivity.start(this, taskId);
                }
            }
            break;
            case R.id.dispatch_engineer_1:
            case R.id.dispatch_engineer_3: {
                // Passes the current workers so AssignActivity can pre-select them. Its OK result
                // arrives here under request code 10.
                AssignActivity.start(this, 10, taskId, task.worker);
            }
            break;
            case R.id.writer_report_1:
            case R.id.writer_report_3: {
                // The existing report is handed over, and the edited task comes back under request
                // code 20.
                AddReportActivity.start(this, 20, taskId, task.report);
            }
            break;
            case R.id.scan_report:
            case R.id.complete_scan_report: {
                // task stays null until the first load succeeds, so the report screen opens only
                // after that.
                if (task != null) {
                    ReportActivity.start(this, task);
                }
            }
            break;
            case R.id.complete_order_comment: {
                View view = LayoutInflater.from(this).inflate(R.layout.company_task_complete_comment_dialog, null);
                final EditText commentEdit = (EditText) view.findViewById(R.id.comment_edit);
                // The empty listeners still make both buttons appear. The positive one is replaced
                // after show.
                final AlertDialog dialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setView(view)
                        .setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).create();
                // AlertDialog creates its buttons when shown, so getButton below must come after
                // show.
                dialog.show();
                // replace the default handler so the dialog stays open on empty input
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String comment = commentEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(comment)) {
                            ToastUtil.showToast(R.string.report_comment_hint);
                        } else {
                            // The dialog closes before the request is sent. A failed request only
                            // shows a toast, so the typed comment is lost. Success does not reload
                            // the task.
                            dialog.dismiss();

                            progressLayout.setVisibility(View.VISIBLE);
                            ApiClient.commentRepair(taskId, comment, new BaseRequest.ResponseCallback() {
                                @Override
                                public void onFailure(int code, String msg) {
                                    if (isDestroyedOrFinishing()) return;

                                    progressLayout.setVisibility(View.GONE);
                                    ToastUtil.showToast(msg);
                                }

                                @Override
                                public void onSuccess(String data) {
                                    if (isDestroyedOrFinishing()) return;

                                    progressLayout.setVisibility(View.GONE);
                                    ToastUtil.showToast(R.string.report_comment_success);
                                }
                            });
                        }
                    }
                });
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.company_task_desc_activity);

        taskId = getIntent().getDataString();

        // Cached for updateButtons. The dispatch buttons below instead ask AppConst.hasRole
        // directly.
        roles = UserManager.getInstance().getUser().info.roles;

        findViewById(R.id.back).setOnClickListener(this);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadTask();
            }
        });

        machineHeader = (MachineInfoHeader) findViewById(R.id.machine_info_header);
        alarmHeader = (AlarmInfoHeader) findViewById(R.id.alarm_info_header);
        descHeader = (DescInfoHeader) findViewById(R.id.desc_info_header);
        addressHeader = (AddressInfoHeader) findViewById(R.id.address_info_header);
        // The address header is given the saved state here and receives onPause, onResume,
        // onSaveInstanceState and onDestroy from the overrides below.
        addressHeader.onCreate(savedInstanceState);
        addressHeader.setScrollView((ScrollView) findViewById(R.id.scroll_view));
        workerHeader = (WorkerInfoHeader) findViewById(R.id.worker_info_header);

        registerLayout = findViewById(R.id.register_layout);
        registerLayout.setOnClickListener(this);

        grabOrderLayout = findViewById(R.id.grab_order_layout);
        findViewById(R.id.grab_order).setOnClickListener(this);
        arrivalTimeEdit = (EditText) findViewById(R.id.grab_order_arrival_time);
        exitGrabOrderButton = findViewById(R.id.exit_grab_order);
        exitGrabOrderButton.setOnClickListener(this);

        notAppliedLayout = findViewById(R.id.finish_req_not_applied_layout);
        confirmingLayout = findViewById(R.id.finish_req_confirming_layout);
        rejectLayout = findViewById(R.id.finish_req_reject_layout);
        findViewById(R.id.diagnose_info_1).setOnClickListener(this);
        findViewById(R.id.diagnose_info_2).setOnClickListener(this);
        findViewById(R.id.diagnose_info_3).setOnClickListener(this);
        // Fixed once here: updateButtons never changes the two dispatch buttons. Either ROLE_FIX
        // or ROLE_MANUFACTURER shows them.
        boolean hasAssign = AppConst.hasRole("ROLE_FIX") || AppConst.hasRole("ROLE_MANUFACTURER");

        View dispatchBtn = findViewById(R.id.dispatch_engineer_1);
        dispatchBtn.setOnClickListener(this);
        dispatchBtn.setVisibility(hasAssign ? View.VISIBLE : View.GONE);

        dispatchBtn = findViewById(R.id.dispatch_engineer_3);
        dispatchBtn.setOnClickListener(this);
        dispatchBtn.setVisibility(hasAssign ? View.VISIBLE : View.GONE);
        findViewById(R.id.writer_report_1).setOnClickListener(this);
        findViewById(R.id.writer_report_3).setOnClickListener(this);
        findViewById(R.id.scan_report).setOnClickListener(this);

        completeOrderLayout = findViewById(R.id.complete_order_layout);
        findViewById(R.id.complete_order_diagnose).setOnClickListener(this);
        findViewById(R.id.complete_order_comment).setOnClickListener(this);
        findViewById(R.id.complete_scan_report).setOnClickListener(this);

        progressLayout = findViewById(R.id.circle_progressBar_layout);

        // Hides the grab panel for fix workers before any task loads. updateButtons only ever
        // shows it for other roles.
        if (AppConst.containsRole(roles, "ROLE_FIX_WORKER")) {
            grabOrderLayout.setVisibility(View.GONE);
        }

        // Until this returns, task is null and no state-dependent panel has been set by
        // updateButtons.
        loadTask();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        addressHeader.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        addressHeader.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        addressHeader.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        addressHeader.onSaveInstanceState(outState);
    }
}
