/*
 * Lets the user change their display name. onCreate prefills the field from UserManager. Tapping
 * ok sends the trimmed name to the server, and on success stores it in the local user and closes
 * the screen. A progress overlay stays visible while the request is in flight.
 */
package com.quavora.jcloud.me;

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

public class ModifyDataActivity extends BaseActivity implements View.OnClickListener {
    private EditText nameEdit;
    private View progressLayout;
    
    /**
     * Takes no extras, because the current name is read from UserManager in onCreate.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ModifyDataActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.ok:
                // Trimming makes whitespace-only input count as empty, and "  Ann " is sent as
                // "Ann".
                final String name = nameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.showToast(R.string.me_name_input_hint);
                    break;
                }
                progressLayout.setVisibility(View.VISIBLE);
                ApiClient.updateUserName(name, new BaseRequest.ResponseCallback() {
                    @Override
                    public void onError(int errorCode, String msg) {
                        if (!isDestroyedOrFinishing()) {
                            progressLayout.setVisibility(View.GONE);
                            ToastUtil.showToast(msg);
                        }
                    }

                    @Override
                    public void onSuccess(String response) {
                        // The local copy is updated even if the activity is already finishing, so
                        // MeFragment shows the new name on its next refresh.
                        UserBean bean = UserManager.getInstance().getUser();
                        if (bean != null && bean.info != null) {
                            bean.info.name = name;
                            UserManager.getInstance().saveUser(bean);
                        }
                        // Views are touched and finish is called only while the activity is still
                        // alive.
                        if (!isDestroyedOrFinishing()) {
                            progressLayout.setVisibility(View.GONE);
                            ToastUtil.showToast(R.string.me_modify_name_success);
                            finish();
                        }
                    }
                });
                break;

        }
    }
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_modify_data_activity);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.ok).setOnClickListener(this);
        nameEdit = (EditText) findViewById(R.id.username_edit);
        progressLayout = findViewById(R.id.circle_progressBar_layout);
        progressLayout.setVisibility(View.GONE);
        UserBean bean = UserManager.getInstance().getUser();
        if (bean != null && bean.info != null && !TextUtils.isEmpty(bean.info.name)) {
            String name = bean.info.name;
            nameEdit.setText(name);
            // Puts the cursor after the last character of the prefilled name.
            nameEdit.setSelection(name.length());
        }
    }
}
