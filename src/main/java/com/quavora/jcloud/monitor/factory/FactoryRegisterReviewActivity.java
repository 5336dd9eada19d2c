/*
 * Shows a registration without editing and lets the user withdraw it. Submit deletes it on the
 * server with ApiClient.deleteRegistration, and on success removes the local copy through
 * MonitorManager and closes the screen. The record arrives from start() as JSON carried in the
 * intent's data URI and is parsed back in onCreate.
 */
package com.quavora.jcloud.monitor.factory;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quavora.jcloud.BaseActivity;
import com.quavora.jcloud.R;
import com.quavora.jcloud.api.ApiClient;
import com.quavora.jcloud.base.okhttp.BaseRequest;
import com.quavora.jcloud.base.util.JsonUtil;
import com.quavora.jcloud.base.util.ToastUtil;
import com.quavora.jcloud.common.bean.UserBean;
import com.quavora.jcloud.monitor.MonitorManager;

public class FactoryRegisterReviewActivity extends BaseActivity implements View.OnClickListener {

    private UserBean.Reg registration;
    private View progressLayout;

    /**
     * Serializes the whole registration with JsonUtil.toJson2 and wraps the text as a Uri.
     * onCreate must decode it with the matching fromJson2 from getDataString().
     */
    public static void start(Context caller, UserBean.Reg registration) {
        Intent i = new Intent(caller, FactoryRegisterReviewActivity.class);
        i.setData(Uri.parse(JsonUtil.toJson2(registration)));
        caller.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.factory_register_review_activity);
        // This object fills the text views below. The system type list is displayed through its
        // toString(), so two types appear as "[X, Y]".
        registration = JsonUtil.fromJson2(getIntent().getDataString(), UserBean.Reg.class);

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);

        ((TextView) findViewById(R.id.factory_name_edit)).setText(registration.company);
        ((TextView) findViewById(R.id.device_number_edit)).setText(registration.cnc);
        ((TextView) findViewById(R.id.contact_edit)).setText(registration.name);
        ((TextView) findViewById(R.id.phone_edit)).setText(registration.mobile);
        ((TextView) findViewById(R.id.sys_type)).setText(registration.sysType.toString());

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
                // Without a server id there is nothing to delete, so the tap does nothing and no
                // progress is shown.
                if (!TextUtils.isEmpty(registration.id)) {
                    progressLayout.setVisibility(View.VISIBLE);
                    ApiClient.deleteRegistration(registration.id, new BaseRequest.ResponseCallback() {
                        @Override
                        public void onSuccess(String message) {
                            // The local copy is removed even if the activity is already going
                            // away; only the UI update and finish() are guarded.
                            MonitorManager.removeRegister(registration.id);
                            if (!isDestroyedOrFinishing()) {
                                progressLayout.setVisibility(View.GONE);
                                finish();
                            }
                        }

                        @Override
                        public void onError(int errCode, String errMessage) {
                            // The error toast appears only while the activity is neither destroyed
                            // nor finishing.
                            if (!isDestroyedOrFinishing()) {
                                ToastUtil.showToast(errMessage);
                                progressLayout.setVisibility(View.GONE);
                            }
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

}
