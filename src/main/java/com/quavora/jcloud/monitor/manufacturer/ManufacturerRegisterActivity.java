/*
 * Collects a manufacturer's company, contact, phone and system types and submits them as a
 * ROLE_MANUFACTURER registration. startRegister decides whether to show this form or the review
 * screen for a registration already saved. A successful submit saves the registration through
 * MonitorManager, opens the review screen with it and closes the form.
 */
package com.quavora.jcloud.monitor.manufacturer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.quavora.jcloud.BaseActivity;
import com.quavora.jcloud.R;
import com.quavora.jcloud.api.ApiClient;
import com.quavora.jcloud.base.okhttp.BaseRequest;
import com.quavora.jcloud.base.util.ToastUtil;
import com.quavora.jcloud.common.bean.UserBean;
import com.quavora.jcloud.monitor.MonitorManager;
import com.quavora.jcloud.monitor.common.RegisterTypeView;

import java.util.ArrayList;

import org.json.JSONObject;

public class ManufacturerRegisterActivity extends BaseActivity
        implements View.OnClickListener {
    private EditText companyEdit;
    private EditText contactEdit;
    private EditText phoneEdit;
    private RegisterTypeView typeView;
    private View progressLayout;

    /**
     * Looks up a saved ROLE_MANUFACTURER registration and shows it for review if one exists.
     * Otherwise it opens a blank form.
     */
    public static void startRegister(Context context) {
        // an existing registration is shown for review instead of a new form
        UserBean.Reg registration =
                MonitorManager.findRegister("ROLE_MANUFACTURER");
        if (registration == null) {
            context.startActivity(new Intent(context,
                    ManufacturerRegisterActivity.class));
        } else {
            ManufacturerRegisterReviewActivity.start(context, registration);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manufacturer_register_activity);

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);

        this.companyEdit = findViewById(R.id.manufacturer_name_edit);
        this.contactEdit = findViewById(R.id.contact_edit);
        this.phoneEdit = findViewById(R.id.phone_edit);
        this.typeView = findViewById(R.id.register_type_view);
        this.progressLayout = findViewById(R.id.circle_progressBar_layout);
        // The progress overlay is hidden until a submit passes validation.
        this.progressLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;

            case R.id.submit:
                final String company = this.companyEdit.getText().toString().trim();
                final String contact = this.contactEdit.getText().toString().trim();
                final String phone = this.phoneEdit.getText().toString().trim();
                final ArrayList<String> sysType = this.typeView.getSelectTypeList();
                // Fields are checked in order, and the first empty one shows its message and stops
                // the submit. Because of trim, input made only of spaces counts as empty.
                if (TextUtils.isEmpty(company)) {
                    ToastUtil.showToast(R.string.monitor_company_is_null);
                    return;
                }
                if (TextUtils.isEmpty(contact)) {
                    ToastUtil.showToast(R.string.monitor_contact_is_null);
                    return;
                }
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.showToast(R.string.monitor_phone_is_null);
                    return;
                }
                if (sysType.isEmpty()) {
                    ToastUtil.showToast(R.string.monitor_sys_type_is_null);
                    return;
                }

                // Shown for the whole request; each callback hides it again if the activity is
                // still open.
                this.progressLayout.setVisibility(View.VISIBLE);

                ApiClient.registerRole("ROLE_MANUFACTURER",
                        company,
                        0,
                        contact,
                        phone,
                        sysType,
                        new BaseRequest.ResponseCallback() {
                            @Override
                            public void onFailure(int statusCode, String message) {
                                ToastUtil.showToast(message);
                                // The toast is shown even while finishing; only the overlay is
                                // left alone then.
                                if (!isFinishing())
                                    progressLayout.setVisibility(View.GONE);
                            }

                            @Override
                            public void onSuccess(String response) {
                                UserBean.Reg reg = new UserBean.Reg();
                                // If the response has no "id", the exception is printed and reg.id
                                // stays unset. The registration is still saved, and the review
                                // screen then skips deletion because its submit requires a
                                // non-empty id.
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    reg.id = jsonObject.getString("id");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                reg.role = "ROLE_MANUFACTURER";
                                reg.company = company;
                                reg.name = contact;
                                reg.mobile = phone;
                                reg.sysType = sysType;
                                // Saved before the isFinishing check, so a later startRegister
                                // finds it even if the form has closed.
                                MonitorManager.saveRegister(reg);

                                if (!isFinishing()) {
                                    progressLayout.setVisibility(View.GONE);
                                    ManufacturerRegisterReviewActivity.start(ManufacturerRegisterActivity.this,
                                            reg);
                                    // Finishing here keeps back navigation from the review screen
                                    // from returning to the filled form.
                                    finish();
                                }
                            }
                        });
                break;
        }
    }
}
