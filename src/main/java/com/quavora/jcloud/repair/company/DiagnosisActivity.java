/*
 * Shows the live diagnosis of one machine, opened either by a repair id or by a CNC id. The id
 * arrives as the Intent's data string, and the "isCnc" extra says which of the two it is. loadData
 * fetches the diagnosis by repair id or by CNC id and fetches the banner list. The shared
 * requestCallback parses the diagnosis into a DiagnoseBean, and bindData fills the views and hands
 * the id to DiagnoseAdviceContainer. bindData also picks which bottom action to show from the
 * user's roles and from whether a fix is set. Pull-to-refresh and successful results for two
 * request codes reload the data, and the banner scrolls only between onStart and onStop.
 */
package com.quavora.jcloud.repair.company;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.quavora.jcloud.AppConst;
import com.quavora.jcloud.BaseActivity;
import com.quavora.jcloud.R;
import com.quavora.jcloud.api.ApiClient;
import com.quavora.jcloud.base.okhttp.BaseRequest;
import com.quavora.jcloud.base.util.JsonUtil;
import com.quavora.jcloud.base.util.NetworkUtil;
import com.quavora.jcloud.base.util.ToastUtil;
import com.quavora.jcloud.common.bean.BannerBean;
import com.quavora.jcloud.common.bean.DiagnoseBean;
import com.quavora.jcloud.home.Banner;
import com.quavora.jcloud.me.UserManager;
import com.quavora.jcloud.monitor.MonitorManager;
import com.quavora.jcloud.monitor.common.StateView;
import com.quavora.jcloud.register.RegisterManagerActivity;
import com.quavora.jcloud.repair.diagnose.ApplyRepairFormActivity;
import com.quavora.jcloud.repair.user.UserTaskDescActivity;

import java.util.List;

public class DiagnosisActivity extends BaseActivity implements View.OnClickListener {
    private StateView stateView;
    
    private DiagnoseAdviceContainer adviceContainer;
    
    private View bottomContainer;
    
    private TextView taskIdView;
    
    private ImageView coverImage;
    
    private View statusView;
    
    private TextView statusTextView;
    
    private TextView nameView;
    
    private TextView spindleInfoView;
    
    private TextView feedInfoView;
    
    private TextView programView;
    
    private TextView cycleTimeView;
    
    private TextView toolView;
    
    private TextView spindleRateView;
    
    private TextView feedRateView;
    
    private TextView burdenView;
    
    private TextView alarmView;
    
    private SwipeRefreshLayout swipeRefresh;
    
    private View cameraView;
    
    private View progressLayout;
    
    private View repairLayout;
    
    private View tasksLayout;
    
    private View registerLayout;
    
    /**
     * onCreate fills only one of repairId and cncId. loadData and the click handlers test whether
     * repairId is empty to decide which path applies.
     */
    private String repairId;
    
    private String cncId;
    
    private Banner banner;
    
    /**
     * Null until the first successful response, and replaced on each reload. bindData and the
     * tasks click handler read it.
     */
    private DiagnoseBean diagnoseBean;
    
    /**
     * Checks the network before launching. The id travels as the Intent data URI, not as an extra,
     * and onCreate reads it back with getDataString.
     */
    public static void start(Context context, String repairId) {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            ToastUtil.showToast(R.string.monitor_network_not_good);
            return;
        }
        Intent intent = new Intent(context, DiagnosisActivity.class);
        intent.setData(Uri.parse(repairId));
        context.startActivity(intent);
    }
    
    /**
     * Same as start, but it sets the "isCnc" extra so onCreate stores the data string in cncId.
     */
    public static void startCnc(Context context, String cncId) {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            ToastUtil.showToast(R.string.monitor_network_not_good);
            return;
        }
        Intent intent = new Intent(context, DiagnosisActivity.class);
        intent.setData(Uri.parse(cncId));
        intent.putExtra("isCnc", true);
        context.startActivity(intent);
    }
    
    /**
     * Returns true when the roles include neither the processor role nor the manufacturer role. It
     * also returns true when reading the user or its roles throws, so a missing user counts as an
     * unknown role.
     */
    private boolean isRoleUnknown() {
        try {
            List<String> list = UserManager.getInstance().getUser().info.roles;
            if (AppConst.hasProcessorRole(list) || AppConst.hasManufacturerRole(list)) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
    
    /**
     * True for the manufacturer role. An exception also gives true, but bindData asks
     * isRoleUnknown first, and that method already returns true in the same failing case.
     */
    private boolean isCompanyRole() {
        try {
            return AppConst.hasManufacturerRole(UserManager.getInstance().getUser().info.roles);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.repair_layout:
                // Opened by CNC id, so there is no repair id and the repair form is started by CNC
                // id.
                if (TextUtils.isEmpty(repairId)) {
                    ApplyRepairFormActivity.startByCncId(this, cncId);
                } else {
                    ApplyRepairFormActivity.startByTaskId(this, repairId);
                }
                break;
            case R.id.tasks_layout:
                // Opened by CNC id: open the existing fix task in the screen that matches the
                // user's role. Opened by repair id: just close this screen.
                if (TextUtils.isEmpty(repairId)) {
                    if (diagnoseBean != null && !TextUtils.isEmpty(diagnoseBean.fix)) {
                        try {
                            List<String> list = UserManager.getInstance().getUser().info.roles;
                            if (AppConst.hasProcessorRole(list)) {
                                UserTaskDescActivity.start(this, diagnoseBean.fix);
                            } else if (AppConst.hasManufacturerRole(list)) {
                                CompanyTaskDescActivity.start(this, diagnoseBean.fix);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    finish();
                }
                break;
            case R.id.register_layout:
                startActivity(new Intent(this, RegisterManagerActivity.class));
                break;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.company_diagnosis_activity);
        // The flag decides which id field gets the data string, and that field in turn chooses the
        // request used in loadData.
        boolean isCncId = getIntent().getBooleanExtra("isCnc", false);
        if (isCncId) {
            cncId = getIntent().getDataString();
        } else {
            repairId = getIntent().getDataString();
        }
        findViewById(R.id.back).setOnClickListener(this);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
        progressLayout = findViewById(R.id.circle_progressBar_layout);
        taskIdView = (TextView) findViewById(R.id.id);
        stateView = (StateView) findViewById(R.id.state_view);
        adviceContainer = (DiagnoseAdviceContainer) findViewById(R.id.diagnose_advice_container);
        bottomContainer = findViewById(R.id.bottom_container);
        coverImage = (ImageView) findViewById(R.id.cover);
        statusView = findViewById(R.id.status);
        statusTextView = (TextView) findViewById(R.id.status_text);
        nameView = (TextView) findViewById(R.id.name);
        spindleInfoView = (TextView) findViewById(R.id.s_info);
        feedInfoView = (TextView) findViewById(R.id.f_info);
        programView = (TextView) findViewById(R.id.program);
        cycleTimeView = (TextView) findViewById(R.id.cycle_time);
        toolView = (TextView) findViewById(R.id.tool);
        spindleRateView = (TextView) findViewById(R.id.spindle_rat);
        feedRateView = (TextView) findViewById(R.id.feed_rate);
        burdenView = (TextView) findViewById(R.id.burden);
        alarmView = (TextView) findViewById(R.id.alarm);
        cameraView = findViewById(R.id.camera);
        // Hidden until bindData sees a camera count above zero.
        cameraView.setVisibility(View.GONE);
        repairLayout = findViewById(R.id.repair_layout);
        repairLayout.setOnClickListener(this);
        tasksLayout = findViewById(R.id.tasks_layout);
        tasksLayout.setOnClickListener(this);
        registerLayout = findViewById(R.id.register_layout);
        registerLayout.setOnClickListener(this);
        banner = (Banner) findViewById(R.id.banner);
        // Checked before any data arrives, so a user with an unknown role sees the register entry
        // at once. bindData repeats the check after each load.
        if (isRoleUnknown()) {
            repairLayout.setVisibility(View.GONE);
            tasksLayout.setVisibility(View.GONE);
            registerLayout.setVisibility(View.VISIBLE);
        }
        loadData();
    }
    
    private void loadData() {
        // Both requests report to the same requestCallback. The banner list is fetched again on
        // every load, refreshes included.
        if (TextUtils.isEmpty(repairId)) {
            ApiClient.postCncDiagnosis(cncId, requestCallback);
        } else {
            ApiClient.getRepairDiagnose(repairId, requestCallback);
        }
        ApiClient.getBannerList("?p=f", new BaseRequest.ResponseCallback() {
            @Override
            public void onFailure(int code, String message) {
                ToastUtil.showToast(message);
            }
            
            @Override
            public void onSuccess(String response) {
                List<BannerBean> list = JsonUtil.fromJsonList(response, new TypeToken<List<BannerBean>>() {});
                // A null or empty banner list hides the banner instead of showing it blank.
                if (list == null || list.isEmpty()) {
                    banner.setVisibility(View.GONE);
                } else {
                    banner.setVisibility(View.VISIBLE);
                    banner.setData(list);
                }
            }
        });
    }
    
    private BaseRequest.Callback requestCallback = new BaseRequest.ResponseCallback() {
        // Clears both the full-screen progress layout and the pull-to-refresh spinner, because the
        // load may have been started from either one.
        private void hideLoading() {
            progressLayout.setVisibility(View.GONE);
            swipeRefresh.setRefreshing(false);
        }
        
        @Override
        public void onFailure(int code, String message) {
            // Returns early when isDestroyedOrFinishing() is true, so the toast and hiding the loading
            // views only happen when it is false.
            if (isDestroyedOrFinishing()) {
                return;
            }
            ToastUtil.showToast(message);
            hideLoading();
        }
        
        @Override
        public void onSuccess(String response) {
            // A response that arrives after the screen is closing is dropped, and no views are
            // touched.
            if (isDestroyedOrFinishing()) {
                return;
            }
            // bindData reads diagnoseBean fields directly, so it relies on this parse giving a
            // non-null bean.
            diagnoseBean = JsonUtil.fromJson2(response, DiagnoseBean.class);
            bindData();
            hideLoading();
        }
    };
    
    private void bindData() {
        taskIdView.setText(getString(R.string.repair_task_id_format, diagnoseBean.id));
        stateView.setStateList(diagnoseBean.states);
        // Each bind passes the id again, so the advice list reloads along with the diagnosis.
        adviceContainer.setTaskId(diagnoseBean.id);
        nameView.setText(diagnoseBean.name);
        Glide.with(this).load(diagnoseBean.typePic).placeholder(R.drawable.machine_default_icon).centerCrop().into(coverImage);
        AppConst.setStateBackground(statusView, diagnoseBean.state);
        AppConst.setStateText(statusTextView, diagnoseBean.state);
        toolView.setText(diagnoseBean.tool);
        alarmView.setText(diagnoseBean.fault);
        // coor, axis and prog are optional. When one is null, its views keep whatever text they
        // had before.
        if (diagnoseBean.coor != null) {
            MonitorManager.fillAxisCoords(diagnoseBean.coor, bottomContainer);
        }
        if (diagnoseBean.axis != null) {
            MonitorManager.setSpeedTexts(spindleInfoView, diagnoseBean.axis.spActSpeed, feedInfoView,
                diagnoseBean.axis.cutActSpeed);
        }
        if (diagnoseBean.prog != null) {
            programView.setText(diagnoseBean.prog.name);
            cycleTimeView.setText(MonitorManager.formatDuration(diagnoseBean.prog.cycTime));
        }
        if (diagnoseBean.axis != null) {
            // The rates are shown as plain percentages. Example: a spRate of 80 is shown as "80%".
            spindleRateView.setText(diagnoseBean.axis.spRate + "%");
            feedRateView.setText(diagnoseBean.axis.cutRate + "%");
            burdenView.setText(MonitorManager.joinPercents(diagnoseBean.axis.load));
        }
        cameraView.setVisibility(diagnoseBean.camera > 0 ? View.VISIBLE : View.GONE);
        // The checks run in this order: unknown role shows only register, manufacturer shows no
        // action, and any other role sees repair or tasks. Example: a processor whose diagnosis
        // has an empty fix gets the repair entry, and one with a fix set gets the tasks entry.
        if (isRoleUnknown()) {
            repairLayout.setVisibility(View.GONE);
            tasksLayout.setVisibility(View.GONE);
            registerLayout.setVisibility(View.VISIBLE);
        } else if (isCompanyRole()) {
            repairLayout.setVisibility(View.GONE);
            tasksLayout.setVisibility(View.GONE);
            registerLayout.setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(diagnoseBean.fix)) {
                repairLayout.setVisibility(View.VISIBLE);
                tasksLayout.setVisibility(View.GONE);
                registerLayout.setVisibility(View.GONE);
            } else {
                repairLayout.setVisibility(View.GONE);
                tasksLayout.setVisibility(View.VISIBLE);
                registerLayout.setVisibility(View.GONE);
            }
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, and any other request codes, leave the screen unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 6666:
                case 7777:
                    // reload after a successful result for one of these request codes
                    progressLayout.setVisibility(View.VISIBLE);
                    // The progress layout is shown because no pull-to-refresh spinner is active
                    // here, and hideLoading hides it when the response arrives.
                    loadData();
                    break;
            }
        }
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // Auto-scroll runs only while the screen is visible, from onStart to onStop.
        banner.startAutoScroll();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        banner.stopAutoScroll();
    }
}
