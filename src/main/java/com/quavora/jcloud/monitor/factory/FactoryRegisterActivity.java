/*
 * Collects a processor registration (company, device count, contact, phone and the selected system
 * types), checks it on the device, and sends it with ApiClient.registerRole. On success it stores
 * the returned registration through MonitorManager, opens FactoryRegisterReviewActivity with it
 * and closes itself. The field views are bound once in onCreate and read only when submit is
 * tapped. The progress overlay stays up from the request until a callback arrives.
 */
package com.quavora.jcloud.monitor.factory;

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

public class FactoryRegisterActivity extends BaseActivity implements View.OnClickListener {

    private EditText factoryNameEdit, deviceNumberEdit, contactEdit, phoneEdit;
    private RegisterTypeView registerTypeView;
    /**
     * Spinner overlay that starts hidden and is shown only while the registration request is
     * pending.
     */
    private View progressLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.factory_register_activity);

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);

        factoryNameEdit = (EditText) findViewById(R.id.factory_name_edit);
        deviceNumberEdit = (EditText) findViewById(R.id.device_number_edit);
        contactEdit = (EditText) findViewById(R.id.contact_edit);
        phoneEdit = (EditText) findViewById(R.id.phone_edit);
        registerTypeView = (RegisterTypeView) findViewById(R.id.register_type_view);
        progressLayout = findViewById(R.id.circle_progressBar_layout);
        progressLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.submit:
                // The checks run in field order. The first one that fails shows its toast and
                // leaves the switch, so each tap shows at most one message and sends no request.
                final String company = factoryNameEdit.getText().toString().trim();
                final String cnc = deviceNumberEdit.getText().toString().trim();
                final String contact = contactEdit.getText().toString().trim();
                final String phone = phoneEdit.getText().toString().trim();
                final ArrayList<String> sysTypes = registerTypeView.getSelectTypeList();
                if (TextUtils.isEmpty(company)) {
                    ToastUtil.showToast(R.string.monitor_company_is_null);
                    break;
                }
                if (TextUtils.isEmpty(cnc)) {
                    ToastUtil.showToast(R.string.monitor_cnc_is_null);
                    break;
                }
                if (TextUtils.isEmpty(contact)) {
                    ToastUtil.showToast(R.string.monitor_contact_is_null);
                    break;
                }
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.showToast(R.string.monitor_phone_is_null);
                    break;
                }
                if (sysTypes.isEmpty()) {
                    ToastUtil.showToast(R.string.monitor_sys_type_is_null);
                    break;
                }
                // The device number must parse as an int. For example, "12" gives 12, while "12a",
                // or a value beyond Integer.MAX_VALUE, throws and shows the same empty-field
                // message. The parsed count is what the server receives, but the trimmed text is
                // what gets stored locally.
                int cncCount;
                try {
                    cncCount = Integer.parseInt(cnc);
                } catch (NumberFormatException e) {
                    ToastUtil.showToast(R.string.monitor_cnc_is_null);
                    break;
                }
                // Shown before the call. Each callback hides it again unless the activity is
                // already finishing.
                progressLayout.setVisibility(View.VISIBLE);

                ApiClient.registerRole("ROLE_PROCESSOR",
                        company,
                        cncCount,
                        contact,
                        phone,
                        sysTypes,
                        new BaseRequest.ResponseCallback() {
                            @Override
                            public void onSuccess(String body) {
                                // If the body is not JSON or has no "id", the exception is only
                                // printed and id stays unset. The registration is still saved and
                                // the review screen still opens, and that screen's submit does
                                // nothing when id is empty.
                                UserBean.Reg registration = new UserBean.Reg();
                                try {
                                    JSONObject json = new JSONObject(body);
                                    registration.id = json.getString("id");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The same role constant that was sent in the request, so the
                                // stored record matches what was registered.
                                registration.role = "ROLE_PROCESSOR";
                                registration.company = company;
                                registration.cnc = cnc;
                                registration.name = contact;
                                registration.mobile = phone;
                                registration.sysType = sysTypes;
                                MonitorManager.saveRegister(registration);
                                // The record is saved even when the activity is already finishing;
                                // only the UI update and the navigation are skipped then.
                                if (!isFinishing()) {
                                    progressLayout.setVisibility(View.GONE);
                                    FactoryRegisterReviewActivity.start(FactoryRegisterActivity.this, registration);
                                    finish();
                                }
                            }

                            @Override
                            public void onError(int errCode, String errMessage) {
                                // The server message is shown whether or not the screen is still
                                // open.
                                ToastUtil.showToast(errMessage);
                                if (!isFinishing()) {
                                    progressLayout.setVisibility(View.GONE);
                                }
                            }
                        });
                break;
            default:
                break;
        }
    }
}
