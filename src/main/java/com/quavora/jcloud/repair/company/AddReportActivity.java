/*
 * A form for writing or editing a repair report and sending it to the server at the URL passed as
 * the intent data. start opens it for a result, optionally with an existing report as JSON, which
 * onCreate uses to prefill the fields. submit checks the form, keeps images already on the server
 * as relative paths and uploads local ones. submitReport then posts everything; when a
 * confirmation text was given, a status update follows. On success the server's returned string
 * goes back as the result URI with RESULT_OK, and the screen closes.
 */
package com.quavora.jcloud.repair.company;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.google.gson.reflect.TypeToken;
import com.quavora.jcloud.BaseActivity;
import com.quavora.jcloud.R;
import com.quavora.jcloud.api.ApiClient;
import com.quavora.jcloud.base.okhttp.BaseRequest;
import com.quavora.jcloud.base.util.JsonUtil;
import com.quavora.jcloud.base.util.ToastUtil;
import com.quavora.jcloud.common.bean.TaskDescBean;
import com.quavora.jcloud.repair.ImageContainer;
import com.quavora.jcloud.repair.diagnose.SelectPictrueActivity;
import com.quavora.jcloud.repair.diagnose.TakePictrueActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AddReportActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The report endpoint taken from the intent data, used for both the report post and the later
     * status update.
     */
    private String reportUrl;
    private RadioButton protectInnerRadio;
    private RadioButton protectOuterRadio;
    private RadioButton modeRemoteRadio;
    private RadioButton modeSceneRadio;
    private RadioButton statusCompleteRadio;
    private RadioButton statusUncompleteRadio;
    private RadioButton statusNeedTwiceRadio;
    private RadioButton payFreeRadio;
    private RadioButton payChargeRadio;
    private EditText payEdit;
    private EditText errorPlaceEdit;
    private EditText errorReasonEdit;
    private EditText errorResultEdit;
    private RadioButton replacedRadio;
    private RadioButton unreplacedRadio;
    private EditText replacementInfo;
    private ImageContainer imageContainer;
    private View progressLayout;

    /**
     * The existing report parsed from KEY_REPORT, or null for a new report; it is only read while
     * prefilling.
     */
    private TaskDescBean.Report report;

    /**
     * Without a report no extra is added, so onCreate starts a new form with only scene mode
     * checked.
     */
    public static void start(Activity activity, int requestCode, String repairUrl, TaskDescBean.Report report) {
        Intent intent = new Intent(activity, AddReportActivity.class);
        intent.setData(Uri.parse(repairUrl));
        if (report != null) {
            intent.putExtra("KEY_REPORT", JsonUtil.toJson2(report));
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * An empty completeConfirmation submits the report alone; a non-empty one also asks for the
     * status change after the report is saved.
     */
    private void submit(final String completeConfirmation) {
        // At least one image is required before any other field is checked.
        if (imageContainer.isEmpty()) {
            ToastUtil.showToast(R.string.outside_image_is_null);
            return;
        }
        final String protect;
        // Each choice is sent as the checked button's label text. If no button in a set is
        // checked, submit returns with no message and nothing is sent.
        if (protectInnerRadio.isChecked()) {
            protect = protectInnerRadio.getText().toString();
        } else if (protectOuterRadio.isChecked()) {
            protect = protectOuterRadio.getText().toString();
        } else {
            return;
        }
        final String mode;
        if (modeRemoteRadio.isChecked()) {
            mode = modeRemoteRadio.getText().toString();
        } else if (modeSceneRadio.isChecked()) {
            mode = modeSceneRadio.getText().toString();
        } else {
            return;
        }
        final String status;
        if (statusCompleteRadio.isChecked()) {
            status = statusCompleteRadio.getText().toString();
        } else if (statusUncompleteRadio.isChecked()) {
            status = statusUncompleteRadio.getText().toString();
        } else if (statusNeedTwiceRadio.isChecked()) {
            status = statusNeedTwiceRadio.getText().toString();
        } else {
            return;
        }
        final String payStatus;
        if (payFreeRadio.isChecked()) {
            payStatus = payFreeRadio.getText().toString();
        } else if (payChargeRadio.isChecked()) {
            payStatus = payChargeRadio.getText().toString();
        } else {
            return;
        }
        String pay = payEdit.getText().toString().trim();
        // Charging needs an amount: for example, charge checked with a blank field shows
        // report_money_is_null. A blank amount under free is sent as "0".
        if (payStatus.equals(payChargeRadio.getText().toString()) && TextUtils.isEmpty(pay)) {
            ToastUtil.showToast(R.string.report_money_is_null);
            return;
        }
        if (TextUtils.isEmpty(pay)) {
            pay = "0";
        }
        final String phenomenon = errorPlaceEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phenomenon)) {
            ToastUtil.showToast(R.string.report_phenomenon_is_null);
            return;
        }
        final String reason = errorReasonEdit.getText().toString().trim();
        if (TextUtils.isEmpty(reason)) {
            ToastUtil.showToast(R.string.report_reason_is_null);
            return;
        }
        final String detail = errorResultEdit.getText().toString().trim();
        if (TextUtils.isEmpty(detail)) {
            ToastUtil.showToast(R.string.report_detail_is_null);
            return;
        }
        final String change;
        if (replacedRadio.isChecked()) {
            change = replacedRadio.getText().toString();
        } else if (unreplacedRadio.isChecked()) {
            change = unreplacedRadio.getText().toString();
        } else {
            return;
        }
        final String parts = replacementInfo.getText().toString().trim();
        // Parts info is required only when replaced is chosen; unreplaced with a blank field
        // passes.
        if (TextUtils.isEmpty(parts) && change.equals(replacedRadio.getText().toString())) {
            ToastUtil.showToast(R.string.report_parts_is_null);
            return;
        }
        // The progress layout stays visible until a callback hides it or the activity finishes.
        progressLayout.setVisibility(View.VISIBLE);
        final List<String> urlList = imageContainer.getDatas();
        if (urlList == null || urlList.isEmpty()) {
            submitReport(protect, mode, status, payStatus, pay, phenomenon, reason, detail, change, parts, null, completeConfirmation);
        } else {
            final List<String> remoteImages = new ArrayList<>();
            final List<String> localImages = new ArrayList<>();
            for (String url : urlList) {
                //进行判断，去除url中已经上传过的路径，只上传本地图片
                if (url.startsWith(ApiClient.baseUrl)) {
                    // The baseUrl prefix is cut off, so a picture stored as baseUrl plus a path is
                    // sent as that path alone. Other entries, such as file paths added from the
                    // picker, count as local.
                    remoteImages.add(url.replace(ApiClient.baseUrl, ""));
                } else {
                    localImages.add(url);
                }
            }
            // With nothing local, the relative paths are posted at once, with no upload.
            if (localImages.size() == 0) {
                submitReport(protect, mode, status, payStatus, pay, phenomenon, reason, detail, change, parts, remoteImages, completeConfirmation);
            } else {
                // pay was reassigned above, so it is not effectively final; this final copy lets
                // the callback use it.
                final String fee = pay;
                ApiClient.uploadImages(localImages, new BaseRequest.ResponseCallback() {
                    @Override
                    public void onFailure(int errCode, String error) {
                        ToastUtil.showToast(error);
                        hideProgress();
                    }

                    @Override
                    public void onSuccess(String result) {
                        List<String> list = JsonUtil.fromJsonList(result, new TypeToken<List<String>>() {
                        });
                        if (list != null) {
                            // Uploaded paths are appended after the kept ones, so a mixed list is
                            // sent with all older pictures first, whatever their order on screen.
                            // A null parse adds nothing, and the report still goes out.
                            remoteImages.addAll(list);
                        }
                        submitReport(protect, mode, status, payStatus, fee, phenomenon, reason, detail, change, parts, remoteImages, completeConfirmation);
                    }
                });
            }
        }
    }

    /**
     * Posts the report, then either finishes with the server's reply or, when a confirmation text
     * is given, chains updateRepairStatus and finishes with that reply instead. Most callbacks
     * check isDestroyedOrFinishing before touching the UI, since the activity may be gone when the
     * response arrives.
     */
    private void submitReport(String protect, String mode, String status, String payStatus, String pay, String phenomenon, String reason, String detail, String change, String parts, List<String> urlList, final String completeConfirmation) {
        ApiClient.submitRepairReport(reportUrl, protect, mode, status, payStatus, pay, phenomenon, reason, detail, change, parts, urlList, new BaseRequest.ResponseCallback() {
            @Override
            public void onFailure(int errCode, String error) {
                if (!isDestroyedOrFinishing()) {
                    ToastUtil.showToast(error);
                    hideProgress();
                }
            }

            @Override
            public void onSuccess(String result) {
                if (TextUtils.isEmpty(completeConfirmation)) {
                    if (!isDestroyedOrFinishing()) {
                        hideProgress();
                        Intent intent = new Intent();
                        // The response body is passed back as the result's data URI.
                        intent.setData(Uri.parse(result));
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                } else {
                    // Runs only after the report is saved. If this step fails, the report stays
                    // saved and the user stays on the form, so pressing submit again posts the
                    // report a second time.
                    ApiClient.updateRepairStatus(reportUrl, 1, completeConfirmation, new BaseRequest.ResponseCallback() {
                        @Override
                        public void onFailure(int errCode, String error) {
                            super.onFailure(errCode, error);
                            if (!isDestroyedOrFinishing()) {
                                ToastUtil.showToast(error);
                                hideProgress();
                            }
                        }

                        @Override
                        public void onSuccess(String result) {
                            super.onSuccess(result);
                            if (!isDestroyedOrFinishing()) {
                                hideProgress();
                                Intent intent = new Intent();
                                intent.setData(Uri.parse(result));
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Hides the progress layout; callbacks use it after a failure so the form can be used again.
     */
    private void hideProgress() {
        progressLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.submit:
                submit("");
                break;
            case R.id.submit_and_complete:
                // Passes the finish_req_confirming text, which makes submitReport also update the
                // repair status.
                submit(getString(R.string.finish_req_confirming));
                break;
            case R.id.protect_inner:
                // The radio buttons are handled one by one here. Clicking one unchecks the others
                // in its set, which keeps at most one checked per set for submit to read.
                protectOuterRadio.setChecked(false);
                break;
            case R.id.protect_outer:
                protectInnerRadio.setChecked(false);
                break;
            case R.id.mode_remote:
                modeSceneRadio.setChecked(false);
                break;
            case R.id.mode_scene:
                modeRemoteRadio.setChecked(false);
                break;
            case R.id.status_complete:
                statusUncompleteRadio.setChecked(false);
                statusNeedTwiceRadio.setChecked(false);
                break;
            case R.id.status_uncomplete:
                statusCompleteRadio.setChecked(false);
                statusNeedTwiceRadio.setChecked(false);
                break;
            case R.id.status_need_twice:
                statusCompleteRadio.setChecked(false);
                statusUncompleteRadio.setChecked(false);
                break;
            case R.id.pay_free:
                payChargeRadio.setChecked(false);
                break;
            case R.id.pay_charge:
                payFreeRadio.setChecked(false);
                break;
            case R.id.replacement_replaced:
                unreplacedRadio.setChecked(false);
                break;
            case R.id.replacement_un_replace:
                replacedRadio.setChecked(false);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.company_add_report_activity);
        // Null when the activity is started with no data; start always sets it from repairUrl.
        reportUrl = getIntent().getDataString();
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
        findViewById(R.id.submit_and_complete).setOnClickListener(this);
        progressLayout = findViewById(R.id.circle_progressBar_layout);
        // Hidden at start; submit shows it once validation passes.
        progressLayout.setVisibility(View.GONE);

        protectInnerRadio = (RadioButton) findViewById(R.id.protect_inner);
        protectInnerRadio.setOnClickListener(this);
        protectOuterRadio = (RadioButton) findViewById(R.id.protect_outer);
        protectOuterRadio.setOnClickListener(this);
        modeRemoteRadio = (RadioButton) findViewById(R.id.mode_remote);
        modeRemoteRadio.setOnClickListener(this);
        modeSceneRadio = (RadioButton) findViewById(R.id.mode_scene);
        modeSceneRadio.setOnClickListener(this);
        statusCompleteRadio = (RadioButton) findViewById(R.id.status_complete);
        statusCompleteRadio.setOnClickListener(this);
        statusUncompleteRadio = (RadioButton) findViewById(R.id.status_uncomplete);
        statusUncompleteRadio.setOnClickListener(this);
        statusNeedTwiceRadio = (RadioButton) findViewById(R.id.status_need_twice);
        statusNeedTwiceRadio.setOnClickListener(this);
        payFreeRadio = (RadioButton) findViewById(R.id.pay_free);
        payFreeRadio.setOnClickListener(this);
        payChargeRadio = (RadioButton) findViewById(R.id.pay_charge);
        payChargeRadio.setOnClickListener(this);
        payEdit = (EditText) findViewById(R.id.pay_edit);
        errorPlaceEdit = (EditText) findViewById(R.id.error_place_edit);
        errorReasonEdit = (EditText) findViewById(R.id.error_reason_edit);
        errorResultEdit = (EditText) findViewById(R.id.error_result_edit);
        replacedRadio = (RadioButton) findViewById(R.id.replacement_replaced);
        replacedRadio.setOnClickListener(this);
        unreplacedRadio = (RadioButton) findViewById(R.id.replacement_un_replace);
        unreplacedRadio.setOnClickListener(this);
        replacementInfo = (EditText) findViewById(R.id.replacement_info_edit);
        imageContainer = (ImageContainer) findViewById(R.id.image_container);
        imageContainer.setNeedAdd(true);
        imageContainer.setOnAddPhotoClickListener(new ImageContainer.OnAddPhotoClickListener() {
            @Override
            public void onAddPhotoClick(View view) {
                // Item 0 opens picture selection and any other item opens the camera. Both add the
                // file's absolute path, which submit later treats as local and uploads.
                new AlertDialog.Builder(AddReportActivity.this).setTitle(R.string.public_insert_picture).setItems(new String[]{getResources().getString(R.string.public_alarm), getResources().getString(R.string.public_camera)}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (which == 0) {
                            SelectPictrueActivity.start(AddReportActivity.this, new SelectPictrueActivity.SelectPictrueCallback() {
                                @Override
                                public void onPhotoSelected(File file) {
                                    imageContainer.addData(file.getAbsolutePath());
                                }
                            });
                        } else {
                            TakePictrueActivity.start(AddReportActivity.this, new TakePictrueActivity.TakePictrueCallback() {
                                @Override
                                public void onPhotoTaken(File file) {
                                    imageContainer.addData(file.getAbsolutePath());
                                }
                            });
                        }
                    }
                }).setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).show();
            }
        });

        String reportJson = getIntent().getStringExtra("KEY_REPORT");
        // Prefill matches the saved strings against the buttons' labels, since submit stored
        // labels as values. Any value that does not match the tested label falls to the other
        // button; for example, a warranty that is not the outer label checks inner.
        if (!TextUtils.isEmpty(reportJson)) {
            report = JsonUtil.fromJson2(reportJson, TaskDescBean.Report.class);
            if (TextUtils.equals(report.warranty, protectOuterRadio.getText())) {
                protectOuterRadio.setChecked(true);
            } else {
                protectInnerRadio.setChecked(true);
            }
            if (TextUtils.equals(report.method, modeRemoteRadio.getText())) {
                modeRemoteRadio.setChecked(true);
            } else {
                modeSceneRadio.setChecked(true);
            }
            // The finish state tests uncomplete first, then need-twice, and defaults to complete.
            if (TextUtils.equals(report.finish, statusUncompleteRadio.getText())) {
                statusUncompleteRadio.setChecked(true);
            } else if (TextUtils.equals(report.finish, statusNeedTwiceRadio.getText())) {
                statusNeedTwiceRadio.setChecked(true);
            } else {
                statusCompleteRadio.setChecked(true);
            }
            if (TextUtils.equals(report.free, payFreeRadio.getText())) {
                payFreeRadio.setChecked(true);
            } else {
                payChargeRadio.setChecked(true);
            }
            // The stored fee is written into the amount field through String.valueOf, whatever the
            // pay choice.
            payEdit.setText(String.valueOf(report.fee));
            errorPlaceEdit.setText(report.phenomenon);
            errorReasonEdit.setText(report.reason);
            errorResultEdit.setText(report.detail);
            if (TextUtils.equals(report.change, unreplacedRadio.getText())) {
                unreplacedRadio.setChecked(true);
            } else {
                replacedRadio.setChecked(true);
            }
            replacementInfo.setText(report.parts);
            // A null or empty picture list leaves the container as it was.
            if (report.pic != null && !report.pic.isEmpty()) {
                imageContainer.setData(report.pic);
            }
        } else {
            // A new report starts with scene mode checked; the other sets are left as the layout
            // has them.
            modeSceneRadio.setChecked(true);
        }
    }
}
