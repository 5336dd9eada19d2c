/*
 * Shows one status icon for each of four roles and opens the registration form for a role when its
 * row is tapped. refreshStatus reads the current user's granted roles and pending registrations
 * from UserManager, picks each icon, and sets the disabled and verified flags that onClick then
 * checks. Processor is mutually exclusive with manufacturer and repair, while vendor is never
 * disabled. onResume re-runs refreshStatus each time the screen comes to the front, including on
 * return from the form.
 */
package com.quavora.jcloud.register;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.quavora.jcloud.BaseActivity;
import com.quavora.jcloud.R;
import com.quavora.jcloud.base.BaseApplication;
import com.quavora.jcloud.base.util.ToastUtil;
import com.quavora.jcloud.common.bean.UserBean;
import com.quavora.jcloud.me.UserManager;
import com.quavora.jcloud.monitor.MonitorManager;

import java.util.ArrayList;
import java.util.List;

// 注册管理页面
public class RegisterManagerActivity extends BaseActivity implements View.OnClickListener {

    private ImageView processStatus;
    private ImageView manufacturerStatus;
    private ImageView repairStatus;
    private ImageView vendorStatus;

    /**
     * Set by refreshStatus; a disabled role ignores taps entirely.
     */
    private boolean processDisabled;
    private boolean manufacturerDisabled;
    private boolean repairDisabled;
    private boolean vendorDisabled;

    /**
     * Set by refreshStatus when the user already holds the role; a tap then only shows a passed
     * message.
     */
    private boolean repairVerified;
    private boolean vendorVerified;
    private boolean processVerified;
    private boolean manufacturerVerified;

    /**
     * Linear scan of the pending registrations. TextUtils.equals lets a registration with a null
     * role simply not match.
     */
    private boolean hasRole(String roleName, List<UserBean.Reg> regs) {
        for (UserBean.Reg reg : regs) {
            if (TextUtils.equals(roleName, reg.role)) {
                return true;
            }
        }
        return false;
    }

    /**
     * All flags are reset first because this runs on every resume and again from a posted task;
     * otherwise a flag set on an earlier pass would stay true.
     */
    private void refreshStatus() {
        List<String> roles = getUserRoles();
        List<UserBean.Reg> regs = getUserRegs();

        processDisabled = false;
        manufacturerDisabled = false;
        repairDisabled = false;
        vendorDisabled = false;

        repairVerified = false;
        vendorVerified = false;
        processVerified = false;
        manufacturerVerified = false;
        // A role is verified if the user holds it, shown as under review if only a pending
        // registration exists, and otherwise shown as open to register. Processor and fix also
        // accept their worker variants, but the pending check uses only the base role name.
        if (roles.contains("ROLE_PROCESSOR") || roles.contains("ROLE_PROCESSOR_WORK")) {
            processStatus.setImageResource(R.drawable.register_verified);
            processVerified = true;
        } else {
            processStatus.setImageResource(hasRole("ROLE_PROCESSOR", regs) ?
                    R.drawable.register_review : R.drawable.register_register);
        }

        if (roles.contains("ROLE_MANUFACTURER")) {
            manufacturerStatus.setImageResource(R.drawable.register_verified);
            manufacturerVerified = true;
        } else {
            manufacturerStatus.setImageResource(hasRole("ROLE_MANUFACTURER", regs) ?
                    R.drawable.register_review : R.drawable.register_register);
        }

        if (roles.contains("ROLE_FIX") || roles.contains("ROLE_FIX_WORKER")) {
            repairStatus.setImageResource(R.drawable.register_verified);
            repairVerified = true;
        } else {
            repairStatus.setImageResource(hasRole("ROLE_FIX", regs) ?
                    R.drawable.register_review : R.drawable.register_register);
        }

        if (roles.contains("ROLE_VENDOR")) {
            vendorStatus.setImageResource(R.drawable.register_verified);
            vendorVerified = true;
        } else {
            vendorStatus.setImageResource(hasRole("ROLE_VENDOR", regs) ?
                    R.drawable.register_review : R.drawable.register_register);
        }
        // The exclusion pass runs after all four icons are set, so it overrides them. Example:
        // roles containing ROLE_FIX_WORKER mark repair verified, and the processor icon then
        // becomes disabled even if a processor registration is pending.
        if (processVerified) {
            manufacturerStatus.setImageResource(R.drawable.register_disable);
            repairStatus.setImageResource(R.drawable.register_disable);
            manufacturerDisabled = true;
            repairDisabled = true;
        }
        if (manufacturerVerified) {
            processStatus.setImageResource(R.drawable.register_disable);
            processDisabled = true;
        }
        if (repairVerified) {
            processStatus.setImageResource(R.drawable.register_disable);
            processDisabled = true;
        }

    }

    /**
     * Returns a fresh list that is empty when the user or its role data is missing. Callers
     * therefore never see null and cannot change the user's own list through it.
     */
    private List<String> getUserRoles() {
        List<String> roles = new ArrayList<>();
        UserBean user = UserManager.getInstance().getUser();
        if (user != null && user.info != null && user.info.roles != null) {
            roles.addAll(user.info.roles);
        }
        return roles;
    }

    /**
     * Same contract as getUserRoles, applied to the user's registration records.
     */
    private List<UserBean.Reg> getUserRegs() {
        List<UserBean.Reg> witems = new ArrayList<>();
        UserBean user = UserManager.getInstance().getUser();
        if (user != null && user.reg != null) {
            witems.addAll(user.reg);
        }
        return witems;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;

            case R.id.process_layout:
                // A disabled row does nothing and a verified row shows a toast. Any other state
                // opens the form with the locally stored registration for this role, which start
                // leaves out if it is null.
                if (!processDisabled) {
                    if (processVerified) {
                        ToastUtil.showToast(R.string.register_status_passed);
                    } else {
                        RegisterInfoActivity.start(RegisterManagerActivity.this,
                                MonitorManager.findRegister("ROLE_PROCESSOR"),
                                "ROLE_PROCESSOR", getString(R.string.register_process_title));
                    }
                }
                break;

            case R.id.manufacturer_layout:
                if (!manufacturerDisabled) {
                    if (manufacturerVerified) {
                        ToastUtil.showToast(R.string.register_status_passed);
                    } else {
                        RegisterInfoActivity.start(RegisterManagerActivity.this,
                                MonitorManager.findRegister("ROLE_MANUFACTURER"),
                                "ROLE_MANUFACTURER", getString(R.string.register_manufact_title));
                    }
                }
                break;

            case R.id.repair_layout:
                if (!repairDisabled) {
                    if (repairVerified) {
                        ToastUtil.showToast(R.string.register_status_passed);
                    } else {
                        RegisterInfoActivity.start(RegisterManagerActivity.this,
                                MonitorManager.findRegister("ROLE_FIX"),
                                "ROLE_FIX", getString(R.string.register_fix_title));
                    }
                }
                break;

            case R.id.vendor_layout:
                if (!vendorDisabled) {
                    if (vendorVerified) {
                        ToastUtil.showToast(R.string.register_status_passed);
                    } else {
                        RegisterInfoActivity.start(RegisterManagerActivity.this,
                                MonitorManager.findRegister("ROLE_VENDOR"),
                                "ROLE_VENDOR", getString(R.string.register_vendor_title));
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_manager_activity);

        findViewById(R.id.back).setOnClickListener(this);

        findViewById(R.id.process_layout).setOnClickListener(this);
        findViewById(R.id.manufacturer_layout).setOnClickListener(this);
        findViewById(R.id.repair_layout).setOnClickListener(this);
        findViewById(R.id.vendor_layout).setOnClickListener(this);

        processStatus = (ImageView)findViewById(R.id.process_status);
        manufacturerStatus = (ImageView)findViewById(R.id.manufacturer_status);
        repairStatus = (ImageView)findViewById(R.id.repair_status);
        vendorStatus = (ImageView)findViewById(R.id.vendor_status);
    }

    @Override
    protected void onResume() {
        super.onResume();

        refreshStatus();

        // A second refresh is queued through the application's post, so the icons are recomputed
        // once more after this call returns.
        BaseApplication.getInstance().post(new Runnable() {
            @Override
            public void run() {
                refreshStatus();
            }
        });
    }
}
