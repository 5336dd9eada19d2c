/*
 * Displays a saved registration and lets the user withdraw it. start serialises the registration
 * to JSON and carries it as the intent's data, and onCreate parses it back to fill the read-only
 * fields. Submit deletes the registration on the server and then removes it from MonitorManager's
 * local store before closing.
 */
package com.quavora.jcloud.monitor.manufacturer;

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

public class ManufacturerRegisterReviewActivity extends BaseActivity
        implements View.OnClickListener {
    private View progressLayout;
    private UserBean.Reg registration;

    /**
     * The JSON string is parsed as the intent's data URI and read back with getDataString in
     * onCreate.
     */
    public static void start(Context context, UserBean.Reg registration) {
        // the registration travels as JSON in the intent data
        Intent intent = new Intent(context, ManufacturerRegisterReviewActivity.class);
        intent.setData(Uri.parse(JsonUtil.toJson2(registration)));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manufacturer_register_review_activity);

        // Must be the JSON that start wrote; the fields below are read from this parsed
        // registration.
        this.registration = JsonUtil.fromJson2(getIntent().getDataString(),
                UserBean.Reg.class);

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
        ((TextView) findViewById(R.id.manufacturer_name_edit)).setText(this.registration.company);
        ((TextView) findViewById(R.id.contact_edit)).setText(this.registration.name);
        ((TextView) findViewById(R.id.phone_edit)).setText(this.registration.mobile);

        ((TextView) findViewById(R.id.sys_type)).setText(this.registration.sysType.toString());
        this.progressLayout = findViewById(R.id.circle_progressBar_layout);
        this.progressLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;

            case R.id.submit:
                // Only a registration with a server id can be withdrawn; without one, the button
                // does nothing.
                if (!TextUtils.isEmpty(this.registration.id)) {
                    this.progressLayout.setVisibility(View.VISIBLE);
                    ApiClient.deleteRegistration(this.registration.id,
                            new BaseRequest.ResponseCallback() {
                                @Override
                                public void onFailure(int statusCode, String message) {
                                    // The toast and overlay are skipped once the activity is
                                    // destroyed or finishing.
                                    if (!isDestroyedOrFinishing()) {
                                        ToastUtil.showToast(message);
                                        progressLayout.setVisibility(View.GONE);
                                    }
                                }

                                @Override
                                public void onSuccess(String response) {
                                    // The local copy is removed even if the screen is closing,
                                    // keeping the store in step with the server.
                                    MonitorManager.removeRegister(registration.id);

                                    if (!isDestroyedOrFinishing()) {
                                        progressLayout.setVisibility(View.GONE);
                                        finish();
                                    }
                                }
                            });
                }
                break;
        }
    }
}
