/*
 * Signs a user in with a phone number and an SMS code, in two server steps. A tap on the get-code
 * view asks the server to send a code and starts a 60-second countdown on that view. A tap on the
 * login button posts the phone and code. The returned userToken is then used to fetch the user
 * record, which is saved before the main screen opens. The time of the last successful send is
 * kept in a static field, so a countdown started in one instance resumes when the screen is
 * recreated in the same process. The progress view is shown on the login tap and hidden by
 * showError or by a successful user fetch.
 */
package com.quavora.jcloud.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quavora.jcloud.BaseActivity;
import com.quavora.jcloud.MainActivity;
import com.quavora.jcloud.R;
import com.quavora.jcloud.api.ApiClient;
import com.quavora.jcloud.base.okhttp.BaseRequest;
import com.quavora.jcloud.base.util.JsonUtil;
import com.quavora.jcloud.base.util.PrefsUtil;
import com.quavora.jcloud.base.util.ToastUtil;
import com.quavora.jcloud.common.bean.UserBean;
import com.quavora.jcloud.me.UserManager;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText phoneEdit;
    private EditText codeEdit;
    private TextView getCodeView;

    private CountDownTimer countDownTimer;

    private View progressView;

    /**
     * Second login step, reached only from loginWithCode with a non-empty token. The token is
     * copied onto the parsed bean before saving, so the stored user carries the token that fetched
     * it. If parsing yields null, the progress view is already hidden and the screen simply stays
     * open.
     */
    private void loginWithToken(final String token) {
        ApiClient.getUser(token, new BaseRequest.ResponseCallback() {
            @Override
            public void onFailure(int code, String message) {
                showError(message);
            }

            @Override
            public void onSuccess(String json) {
                // Skips all view work and navigation once the activity is finishing, because the
                // response can arrive after the user has left.
                if (!isFinishing()) {
                    progressView.setVisibility(View.GONE);

                    UserBean user = JsonUtil.fromJson2(json, UserBean.class);
                    if (user != null) {
                        user.token = token;
                        UserManager.getInstance().saveUser(user);
                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        finish();
                    }
                }
            }
        });
    }

    private void loginWithCode(final String phone, final String code) {
        ApiClient.login(phone, code, new BaseRequest.ResponseCallback() {
            @Override
            public void onFailure(int code, String message) {
                showError(message);
            }

            @Override
            public void onSuccess(String json) {
                if (!isFinishing()) {
                    // The phone is remembered as soon as the server accepts the code, even if the
                    // token below turns out to be missing.
                    PrefsUtil.putString("key_login_phone", phone);

                    try {
                        // optString returns an empty string when the key is absent, so the isEmpty
                        // check covers both an absent token and an empty one.
                        String token = new JSONObject(json).optString("userToken");

                        if (TextUtils.isEmpty(token)) {
                            showError(getString(R.string.login_fail));
                        } else {
                            loginWithToken(token);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showError(getString(R.string.login_fail));
                    }
                }
            }
        });
    }

    /**
     * Cancels any running timer first, so two timers never write the label at once. The time is in
     * milliseconds and ticks arrive every second.
     */
    private void startCountDown(long time) {
        if (countDownTimer != null)
            countDownTimer.cancel();

        getCodeView.setEnabled(false);

        countDownTimer = new CountDownTimer(time, 1000) {
            @Override
            public void onFinish() {
                getCodeView.setEnabled(true);
                getCodeView.setText(R.string.login_get_code);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates to whole seconds. For example, 45500 ms remaining
                // shows as 45.
                getCodeView.setText(getString(R.string.login_code_format, String.valueOf(millisUntilFinished / 1000)));
            }
        };
        countDownTimer.start();
    }

    /**
     * Shared failure path for both login steps. It hides the progress view and shows the message,
     * but does nothing while finishing.
     */
    private void showError(String message) {
        if (!isFinishing()) {
            progressView.setVisibility(View.GONE);
            ToastUtil.showToast(message);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                onBackPressed();
                break;
            case R.id.get_code:
                final String phone = phoneEdit.getText().toString().trim();
                // A code is requested only for a non-empty phone when more than 60000 ms have
                // passed since the last successful send. Math.abs measures the gap in either
                // direction, so a clock moved backward by more than a minute also allows a new
                // request.
                if (!TextUtils.isEmpty(phone) &&
                        Math.abs(System.currentTimeMillis() - lastCodeSentTime) > 60000) {
                    // Disabled during the request. It is re-enabled on failure, while on success
                    // the countdown keeps it disabled until onFinish.
                    getCodeView.setEnabled(false);
                    ApiClient.sendSmsCode(phone, new BaseRequest.ResponseCallback() {
                        @Override
                        public void onFailure(int code, String message) {
                            ToastUtil.showToast(message);
                            getCodeView.setEnabled(true);
                        }

                        @Override
                        public void onSuccess(String json) {
                            ToastUtil.showToast(R.string.login_code_already_send);
                            // Recorded only on success, so a failed send starts no cooldown.
                            lastCodeSentTime = System.currentTimeMillis();
                            startCountDown(60000);
                        }
                    });
                }
                break;
            case R.id.login_btn:
                final String phone1 = phoneEdit.getText().toString().trim();
                final String code = codeEdit.getText().toString().trim();
                // Both fields must be non-empty. Otherwise the tap is silently ignored.
                if (!TextUtils.isEmpty(phone1) && !TextUtils.isEmpty(code)) {
                    progressView.setVisibility(View.VISIBLE);
                    loginWithCode(phone1, code);
                }
                break;
        }
    }

    /**
     * Static, so it outlives a single activity instance. A value of 0 means no code has been sent,
     * and the gap to the current time then far exceeds 60000.
     */
    private static long lastCodeSentTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);

        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.login_btn).setOnClickListener(this);
        getCodeView = (TextView) findViewById(R.id.get_code);
        getCodeView.setOnClickListener(this);
        phoneEdit = (EditText) findViewById(R.id.phone_edit);
        codeEdit = (EditText) findViewById(R.id.code_edit);
        progressView = findViewById(R.id.circle_progressBar_layout);
        progressView.setVisibility(View.GONE);

        // Resumes a cooldown that is still running. For example, a code sent 20000 ms ago gives
        // startCountDown(40000).
        long cuTime = System.currentTimeMillis();
        if (Math.abs(cuTime - lastCodeSentTime) <= 60000) {
            startCountDown(60000 - Math.abs(cuTime - lastCodeSentTime));
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the timer so that no later tick writes to views of a destroyed activity.
        super.onDestroy();
        if (countDownTimer != null)
            countDownTimer.cancel();
    }
}
