/*
 * Shows one machine's details from the server and lets some users rename it. onCreate reads the id
 * and name from the extras that start() puts in, binds every view, then calls loadMachine; a
 * swipe-to-refresh calls loadMachine again. The load and the rename both parse their response into
 * a MachineDescBean and pass it to showMachine. showMachine fills the views, shows or hides the
 * company and manufacturer sections, and sets whether the edit button is visible. Every network
 * callback touches the UI only while isDestroyedOrFinishing() is false.
 */
package com.quavora.jcloud.monitor.machine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quavora.jcloud.AppConst;
import com.quavora.jcloud.BaseActivity;
import com.quavora.jcloud.R;
import com.quavora.jcloud.api.ApiClient;
import com.quavora.jcloud.base.okhttp.BaseRequest;
import com.quavora.jcloud.base.util.JsonUtil;
import com.quavora.jcloud.base.util.ToastUtil;
import com.quavora.jcloud.common.util.CommonUtils;
import com.quavora.jcloud.common.bean.MachineDescBean;
import com.quavora.jcloud.common.bean.UserBean;
import com.quavora.jcloud.me.UserManager;

public class MachineDescActivity extends BaseActivity implements View.OnClickListener {
    private String machineId;
    private String machineName;
    private View progressLayout;
    private SwipeRefreshLayout swipeRefresh;

    private ImageView iconView;
    private View statusView;
    private TextView machineNameView;
    private TextView boxIdView;
    private TextView cncTypeView;
    private TextView cncModelView;
    private TextView maxAxesView;
    private TextView effectAxesView;
    private TextView mainAxesView;
    private TextView mainAxesSpeedView;
    private TextView toolNumView;
    private TextView totalToolTimeView;

    private TextView brandView;
    private TextView typeView;
    private TextView modelView;
    private TextView sizeView;
    private TextView createDateView;

    private View companyLayout;
    private TextView companyNameView;
    private TextView companyUserNameView;
    private TextView companyUserPhoneView;
    private TextView companyAddressView;

    private View manufacturerLayout;
    private TextView manufacturerNameView;
    private TextView manufacturerUserNameView;
    private TextView manufacturerUserPhoneView;
    private TextView manufacturerAddressView;

    private View editNameButton;

    /**
     * The extra keys here must match the ones onCreate reads, or machineId and machineName arrive
     * null.
     */
    public static void start(Context context, String machineId, String machineName) {
        Intent intent = new Intent(context, MachineDescActivity.class);
        intent.putExtra("KEY_MACHINE_ID", machineId);
        intent.putExtra("KEY_MACHINE_NAME", machineName);
        context.startActivity(intent);
    }

    /**
     * Can run many times, after the first load, after each refresh and after a rename, so every
     * view it touches is set again on each call.
     */
    private void showMachine(MachineDescBean machine) {
        Glide.with(this)
                .load(machine.typePic)
                .centerCrop()
                .placeholder(R.drawable.machine_default_icon)
                .into(iconView);
        AppConst.setStateBackground(statusView, machine.state);
        machineNameView.setText(machine.name);
        // The box id is shown through a format string resource with monMAC as its argument, not as
        // raw text.
        boxIdView.setText(getString(R.string.machine_box_id_format, machine.monMAC));

        cncTypeView.setText(machine.cncVersion);
        cncModelView.setText(machine.cncType);
        maxAxesView.setText(machine.cncMaxAxisNum);
        effectAxesView.setText(machine.cncValidAxisNum);
        mainAxesView.setText(machine.cncSpindleNum);
        mainAxesSpeedView.setText(machine.mspeed);
        toolNumView.setText(machine.tools);
        totalToolTimeView.setText(machine.bootTime);

        brandView.setText(machine.brand);
        typeView.setText(machine.cutType);
        modelView.setText(machine.madeSN);
        sizeView.setText(machine.cutSize);
        createDateView.setText(machine.deliveryTime);

        // The company section shows only when a company object exists and its id is non-empty;
        // otherwise the whole section is GONE. The empty-address branch clears text that an
        // earlier call may have left, because the views are reused across reloads.
        if (machine.company != null && !TextUtils.isEmpty(machine.company.id)) {
            companyLayout.setVisibility(View.VISIBLE);
            companyNameView.setText(machine.company.company);
            companyUserNameView.setText(machine.company.name);
            // Phone numbers are shown through CommonUtils.maskString, not as received.
            companyUserPhoneView.setText(CommonUtils.maskString(machine.company.mobile));
            if (machine.company.address != null) {
                companyAddressView.setText(machine.company.address.toString());
            } else {
                companyAddressView.setText("");
            }
        } else {
            companyLayout.setVisibility(View.GONE);
        }

        // Same rule as the company section: a manufacturer with a null or empty id hides the whole
        // section.
        if (machine.manufacturer != null && !TextUtils.isEmpty(machine.manufacturer.id)) {
            manufacturerLayout.setVisibility(View.VISIBLE);
            manufacturerNameView.setText(machine.manufacturer.company);
            manufacturerUserNameView.setText(machine.manufacturer.name);
            manufacturerUserPhoneView.setText(CommonUtils.maskString(machine.manufacturer.mobile));

            if (machine.manufacturer.address != null) {
                manufacturerAddressView.setText(machine.manufacturer.address.toString());
            } else {
                manufacturerAddressView.setText("");
            }
        } else {
            manufacturerLayout.setVisibility(View.GONE);
        }
        // The edit button is checked again on every show, because the machine's company can change
        // between loads.
        updateEditVisibility(machine);
    }

    /**
     * Shows the rename button only when a user is logged in with info, has ROLE_PROCESSOR, has a
     * non-empty company, and that company equals the machine's company id. For example, a user
     * company "c1" and a machine company id "c1" give VISIBLE. A machine with no company, or a
     * user without the role, gives GONE.
     */
    private void updateEditVisibility(MachineDescBean machine) {
        boolean show = false;
        UserBean userBean = UserManager.getInstance().getUser();
        if (userBean != null && userBean.info != null) {
            if (AppConst.containsRole(userBean.info.roles, "ROLE_PROCESSOR") && !TextUtils.isEmpty(userBean.info.company)) {
                if (machine.company != null && TextUtils.equals(userBean.info.company, machine.company.id)) {
                    show = true;
                }
            }
        }
        if(show) {
            editNameButton.setVisibility(View.VISIBLE);
        } else {
            editNameButton.setVisibility(View.GONE);
        }
    }

    /**
     * Both callbacks act only when isDestroyedOrFinishing() returns false; the spinner and progress
     * overlay stay up otherwise.
     */
    private void loadMachine() {
        ApiClient.getFacility(machineId, new BaseRequest.ResponseCallback() {
            @Override
            public void onFailure(int responseCode, String responseString) {
                if(!isDestroyedOrFinishing()) {
                    ToastUtil.showToast(responseString);
                    hideLoading();
                }
            }

            @Override
            public void onSuccess(String responseString) {
                if (!isDestroyedOrFinishing()) {
                    hideLoading();
                    // The spinner and overlay are cleared before parsing, so they come down even
                    // if the response holds nothing useful.
                    MachineDescBean machine = JsonUtil.fromJson2(responseString, MachineDescBean.class);
                    showMachine(machine);
                }
            }

            // Clears both indicators because a load can start from onCreate or from a swipe, and
            // the callback cannot tell which one began it.
            private void hideLoading() {
                swipeRefresh.setRefreshing(false);
                progressLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            // Builds the rename dialog in code: an EditText filled with the current name, padded
            // inside a FrameLayout.
            case R.id.machine_name_edit: {

                FrameLayout container = new FrameLayout(v.getContext());
                final EditText nameInput = new EditText(v.getContext());
                nameInput.setHint(R.string.machine_modify_name_hint);
                nameInput.setText(machineName);
                // Puts the caret at the end of the current name. This needs machineName to be
                // non-null, as it comes from the KEY_MACHINE_NAME extra or from a past rename.
                nameInput.setSelection(machineName.length());
                // 10f * 2 gives 20dp, turned into pixels by screen density; at density 2.0 the
                // padding is 40px on each side.
                int padding = (int) (10f * 2 * v.getResources().getDisplayMetrics().density);
                container.setPadding(padding, 0, padding, 0);
                container.addView(nameInput);
                new AlertDialog.Builder(v.getContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                        .setTitle(R.string.machine_modify_name)
                        .setView(container)
                        .setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The input is trimmed, so a blank or spaces-only entry skips the
                                // request and the dialog just closes.
                                final String name = nameInput.getText().toString().trim();
                                if(!name.isEmpty()) {
                                    // The overlay is hidden again only by the callbacks below,
                                    // under the same isDestroyedOrFinishing() condition as the load.
                                    progressLayout.setVisibility(View.VISIBLE);
                                    ApiClient.updateFacilityName(machineId, name, new BaseRequest.ResponseCallback() {

                                        @Override
                                        public void onFailure(int responseCode, String responseString) {
                                            // Unlike a failed load, a failed rename shows no
                                            // toast; it only removes the overlay.
                                            if(!isDestroyedOrFinishing()) {
                                                progressLayout.setVisibility(View.GONE);
                                            }
                                        }

                                        @Override
                                        public void onSuccess(String responseString) {
                                            if(!isDestroyedOrFinishing()) {
                                                progressLayout.setVisibility(View.GONE);
                                                // machineName is updated so the title and the next
                                                // rename dialog both use the new name. The response
                                                // body is parsed as a full MachineDescBean and
                                                // redrawn.
                                                machineName = name;
                                                ((TextView)findViewById(R.id.title)).setText(machineName);
                                                MachineDescBean machine = JsonUtil.fromJson2(responseString, MachineDescBean.class);
                                                showMachine(machine);
                                            }
                                        }
                                    });
                                }
                            }
                        })
                        .setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
                            // Cancel takes no action; the dialog is dismissed by the builder's
                            // default behaviour.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .create()
                        .show();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before every findViewById, and all views must be bound before
        // loadMachine, because its callbacks use swipeRefresh, progressLayout and the detail
        // views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.machine_desc_activity);
        machineId = getIntent().getStringExtra("KEY_MACHINE_ID");
        machineName = getIntent().getStringExtra("KEY_MACHINE_NAME");
        progressLayout = findViewById(R.id.circle_progressBar_layout);
        ((TextView) findViewById(R.id.title)).setText(machineName);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        // Pulling down re-runs the same request; hideLoading in its callbacks stops this spinner.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMachine();
            }
        });

        iconView = (ImageView) findViewById(R.id.machine_icon);
        statusView = findViewById(R.id.status);
        machineNameView = (TextView) findViewById(R.id.machine_name);
        boxIdView = (TextView) findViewById(R.id.box_id);

        cncTypeView = (TextView) findViewById(R.id.cnc_type);
        cncModelView = (TextView) findViewById(R.id.cnc_model);
        maxAxesView = (TextView) findViewById(R.id.max_axes);
        effectAxesView = (TextView) findViewById(R.id.effect_axes);
        mainAxesView = (TextView) findViewById(R.id.main_axes);
        mainAxesSpeedView = (TextView) findViewById(R.id.main_axes_speed);
        toolNumView = (TextView) findViewById(R.id.tool_num);
        totalToolTimeView = (TextView) findViewById(R.id.total_tool_time);

        brandView = (TextView) findViewById(R.id.brand);
        typeView = (TextView) findViewById(R.id.type);
        modelView = (TextView) findViewById(R.id.model);
        sizeView = (TextView) findViewById(R.id.size);
        createDateView = (TextView) findViewById(R.id.create_date);

        companyLayout = findViewById(R.id.company_layout);
        companyNameView = (TextView) findViewById(R.id.company_name);
        companyUserNameView = (TextView) findViewById(R.id.company_user_name);
        companyUserPhoneView = (TextView) findViewById(R.id.company_user_phone);
        companyAddressView = (TextView) findViewById(R.id.company_address);

        manufacturerLayout = findViewById(R.id.manufacturer_layout);
        manufacturerNameView = (TextView) findViewById(R.id.manufacturer_name);
        manufacturerUserNameView = (TextView) findViewById(R.id.manufacturer_user_name);
        manufacturerUserPhoneView = (TextView) findViewById(R.id.manufacturer_user_phone);
        manufacturerAddressView = (TextView) findViewById(R.id.manufacturer_address);

        // The button starts with the layout's visibility until the first showMachine sets it from
        // the user's role and company.
        editNameButton = findViewById(R.id.machine_name_edit);
        editNameButton.setOnClickListener(this);

        // Started last, once every field the response callbacks read has been assigned.
        loadMachine();
    }
}
