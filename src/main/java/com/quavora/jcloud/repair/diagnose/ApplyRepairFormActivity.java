/*
 * Builds and sends a repair application. onCreate reads the task id and the again flag from the
 * intent, wires up the fields and the picture picker, and calls loadForm. loadForm fetches one of
 * three answers, and the bind methods copy it into the views while keeping the loaded machine,
 * alarms and send ids in fields. On submit, the title and detail are checked, pictures already on
 * the server are kept as paths and local files are uploaded first. sendForm then reads the fields
 * back and either updates the task or creates a new order, and any answer that arrives after the
 * screen is finishing is dropped.
 */
package com.quavora.jcloud.repair.diagnose;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.quavora.jcloud.BaseActivity;
import com.quavora.jcloud.R;
import com.quavora.jcloud.api.ApiClient;
import com.quavora.jcloud.base.eventcenter.EventCenter;
import com.quavora.jcloud.base.eventcenter.EventName;
import com.quavora.jcloud.base.okhttp.BaseRequest;
import com.quavora.jcloud.base.util.JsonUtil;
import com.quavora.jcloud.base.util.ToastUtil;
import com.quavora.jcloud.common.bean.AddressBean;
import com.quavora.jcloud.common.bean.AlarmBean;
import com.quavora.jcloud.common.bean.ContactBean;
import com.quavora.jcloud.common.bean.DiagnoseRepairApplyFormBean;
import com.quavora.jcloud.common.bean.RepairCNCBean;
import com.quavora.jcloud.common.bean.SendBean;
import com.quavora.jcloud.common.bean.TaskDescBean;
import com.quavora.jcloud.repair.AddressPicker;
import com.quavora.jcloud.repair.AlarmInfoHeader;
import com.quavora.jcloud.repair.ImageContainer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Repair application form. Opened for a machine (filled from its diagnosis, or empty with the
 * default contact's address when there is no machine), for editing a task, or for applying again
 * with a finished task's data. The caller gets RESULT_OK under request code 7777 once it is sent.
 */
public class ApplyRepairFormActivity extends BaseActivity implements View.OnClickListener {

    private EditText titleEdit;
    private EditText detailEdit;
    private EditText brandEdit;
    private EditText typeEdit;
    private EditText modelEdit;
    private EditText systemEdit;
    private AlarmInfoHeader alarmInfoHeader;
    private ImageContainer imageContainer;
    private TextView provinceView;
    private TextView cityView;
    private TextView areaView;
    private EditText addressEdit;
    private View progressLayout;
    private AddressPicker addressPicker;

    /**
     * Set when editing or applying again; the form then starts from this task.
     */
    private String taskId;
    /**
     * True when a task's data makes a new application rather than an edit.
     */
    private boolean again;
    /**
     * Machine loaded with the form, or null if none was loaded. sendForm writes the four edited
     * fields onto this same object, so any other fields it carried from the server go back
     * unchanged.
     */
    private RepairCNCBean cnc;
    /**
     * Alarms loaded with the form; they are sent back exactly as they came, or null when none were
     * loaded.
     */
    private List<AlarmBean> alarms;
    /**
     * Filled only on the machine path, from the diagnosis's send list, and passed only to
     * createRepairOrder.
     */
    private List<String> sendIds = new ArrayList<>();

    /**
     * A null id opens an empty form for a machine that is not bound.
     */
    public static void startByCncId(Activity activity, String cncId) {
        Intent intent = new Intent(activity, ApplyRepairFormActivity.class);
        intent.putExtra("cnc_id", cncId);
        activity.startActivityForResult(intent, 7777);
    }

    public static void startByTaskId(Activity activity, String taskId) {
        Intent intent = new Intent(activity, ApplyRepairFormActivity.class);
        intent.putExtra("task_id", taskId);
        activity.startActivityForResult(intent, 7777);
    }

    public static void startRepairAgain(Activity activity, String taskId) {
        Intent intent = new Intent(activity, ApplyRepairFormActivity.class);
        intent.putExtra("task_id", taskId);
        intent.putExtra("again", true);
        activity.startActivityForResult(intent, 7777);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.submit:
                submit();
                break;
            case R.id.province:
                addressPicker.showProvinceDialog();
                break;
            case R.id.city:
                addressPicker.showCityDialog();
                break;
            case R.id.area:
                addressPicker.showDistrictDialog();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.repair_apply_repair_form_activity);
        // Read once here; loadForm uses taskId to choose its source, and sendForm uses both to
        // choose between updating and creating.
        taskId = getIntent().getStringExtra("task_id");
        again = getIntent().getBooleanExtra("again", false);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
        titleEdit = (EditText) findViewById(R.id.title_edit);
        detailEdit = (EditText) findViewById(R.id.detail_edit);
        brandEdit = (EditText) findViewById(R.id.machine_brand_edit);
        typeEdit = (EditText) findViewById(R.id.machine_type_edit);
        modelEdit = (EditText) findViewById(R.id.machine_model_edit);
        systemEdit = (EditText) findViewById(R.id.system_type_edit);
        alarmInfoHeader = (AlarmInfoHeader) findViewById(R.id.alarm_info_header);
        // The header starts with a null list; bindMachine later gives it the loaded one.
        alarmInfoHeader.setAlarmList(null);
        provinceView = (TextView) findViewById(R.id.province);
        provinceView.setOnClickListener(this);
        cityView = (TextView) findViewById(R.id.city);
        cityView.setOnClickListener(this);
        areaView = (TextView) findViewById(R.id.area);
        areaView.setOnClickListener(this);
        addressEdit = (EditText) findViewById(R.id.address);
        addressPicker = new AddressPicker(provinceView, cityView, areaView);
        progressLayout = findViewById(R.id.circle_progressBar_layout);
        imageContainer = (ImageContainer) findViewById(R.id.image_container);
        imageContainer.setNeedAdd(true);
        imageContainer.setOnAddPhotoClickListener(new ImageContainer.OnAddPhotoClickListener() {
            @Override
            public void onAddPhotoClick(View view) {
                // Item 0 picks from the gallery, item 1 opens the camera.
                new AlertDialog.Builder(ApplyRepairFormActivity.this).setTitle(R.string.public_insert_picture).setItems(new String[]{getResources().getString(R.string.public_alarm), getResources().getString(R.string.public_camera)}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (which == 0) {
                            SelectPictrueActivity.start(ApplyRepairFormActivity.this, new SelectPictrueActivity.SelectPictrueCallback() {
                                @Override
                                public void onPhotoSelected(File file) {
                                    // A picked file is stored by its absolute path, which never
                                    // starts with ApiClient.baseUrl, so submit treats it as local
                                    // and uploads it.
                                    imageContainer.addData(file.getAbsolutePath());
                                }
                            });
                        } else {
                            TakePictrueActivity.start(ApplyRepairFormActivity.this, new TakePictrueActivity.TakePictrueCallback() {
                                @Override
                                public void onPhotoTaken(File file) {
                                    imageContainer.addData(file.getAbsolutePath());
                                }
                            });
                        }
                    }
                }).setNegativeButton(R.string.public_cancel, null).show();
            }
        });
        loadForm();
    }

    /**
     * A task fills the form from the task; a machine from its diagnosis; otherwise only the
     * address of the default contact is filled.
     */
    private void loadForm() {
        // Stays visible until FormCallback hides it, on either success or failure.
        progressLayout.setVisibility(View.VISIBLE);
        String cncId = getIntent().getStringExtra("cnc_id");
        // The task is checked first, so apply-again also loads the task here; it differs from an
        // edit only in sendForm.
        if (!TextUtils.isEmpty(taskId)) {
            ApiClient.getRepairOrder(taskId, new FormCallback() {
                @Override
                protected void onData(String response) {
                    TaskDescBean task = JsonUtil.fromJson2(response, TaskDescBean.class);
                    // Progress is already hidden by FormCallback, so an unreadable answer just
                    // leaves the form empty.
                    if (task == null) {
                        return;
                    }
                    titleEdit.setText(task.title);
                    detailEdit.setText(task.detail);
                    imageContainer.setData(task.pic);
                    // Keeps the task's machine and alarms, so a submit sends them back with the
                    // edits.
                    bindMachine(task.cnc, task.alarm);
                    if (task.owner != null) {
                        bindAddress(task.owner.address);
                    }
                }
            });
        } else if (!TextUtils.isEmpty(cncId)) {
            // The answer is read as a form built from the machine's diagnosis: its machine, its
            // alarms, a contact and the people it was sent to.
            ApiClient.submitDiagnosis(cncId, new FormCallback() {
                @Override
                protected void onData(String response) {
                    DiagnoseRepairApplyFormBean form = JsonUtil.fromJson2(response, DiagnoseRepairApplyFormBean.class);
                    if (form == null) {
                        return;
                    }
                    bindMachine(form.cnc, form.alarm);
                    if (form.contact != null) {
                        bindAddress(form.contact.address);
                    }
                    // The people it was sent to before get it again.
                    if (form.send != null) {
                        for (SendBean send : form.send) {
                            sendIds.add(send.id);
                        }
                    }
                }
            });
        } else {
            ApiClient.getDefaultContact(new FormCallback() {
                @Override
                protected void onData(String response) {
                    ContactBean contact = JsonUtil.fromJson2(response, ContactBean.class);
                    if (contact != null) {
                        bindAddress(contact.address);
                    }
                }
            });
        }
    }

    /**
     * Stores both values for sendForm before touching the views. A null machine leaves the four
     * machine fields as they are, but the alarm list goes to the header even when it is null.
     */
    private void bindMachine(RepairCNCBean cncBean, List<AlarmBean> alarmList) {
        cnc = cncBean;
        alarms = alarmList;
        alarmInfoHeader.setAlarmList(alarmList);
        if (cncBean != null) {
            brandEdit.setText(cncBean.brand);
            typeEdit.setText(cncBean.cutType);
            modelEdit.setText(cncBean.madeSN);
            systemEdit.setText(cncBean.version);
        }
    }

    /**
     * District parts are province, city and area, in that order.
     */
    private void bindAddress(AddressBean address) {
        if (address == null) {
            return;
        }
        if (address.district != null) {
            TextView[] views = {provinceView, cityView, areaView};
            // Fills only as many views as there are parts, up to three; e.g. a district of
            // ["P","C"] sets province and city and leaves area unchanged.
            for (int i = 0; i < address.district.size() && i < views.length; i++) {
                views[i].setText(address.district.get(i));
            }
        }
        addressEdit.setText(address.street);
    }

    private void submit() {
        // Trimming first means spaces alone count as empty; both checks return before the progress
        // is shown, so nothing is sent.
        if (TextUtils.isEmpty(titleEdit.getText().toString().trim())) {
            ToastUtil.showToast(R.string.repair_apply_title_is_null);
            return;
        }
        if (TextUtils.isEmpty(detailEdit.getText().toString().trim())) {
            ToastUtil.showToast(R.string.repair_apply_detail_is_null);
            return;
        }
        progressLayout.setVisibility(View.VISIBLE);
        // Pictures that came from the server go back as relative paths; only local files are
        // uploaded.
        final List<String> remoteImages = new ArrayList<>();
        List<String> localImages = new ArrayList<>();
        // e.g. baseUrl + "upload/a.jpg" becomes the path "upload/a.jpg", while "/sdcard/b.jpg"
        // goes into the upload list.
        for (String url : imageContainer.getDatas()) {
            if (url.startsWith(ApiClient.baseUrl)) {
                remoteImages.add(url.replace(ApiClient.baseUrl, ""));
            } else {
                localImages.add(url);
            }
        }
        // When every picture is already on the server, the form is sent at once without an upload.
        if (localImages.isEmpty()) {
            sendForm(remoteImages);
        } else {
            ApiClient.uploadImages(localImages, new BaseRequest.ResponseCallback() {
                @Override
                public void onFailure(int code, String message) {
                    // A failed upload hides the progress and shows the message; nothing is sent,
                    // and the form stays for another try.
                    if (isFinishing()) {
                        return;
                    }
                    progressLayout.setVisibility(View.GONE);
                    ToastUtil.showToast(message);
                }

                @Override
                public void onSuccess(String response) {
                    if (isFinishing()) {
                        return;
                    }
                    // The paths the server returns for the uploaded files are added after the kept
                    // ones, so server pictures come first in the list that is sent, whatever their
                    // order on screen.
                    List<String> list = JsonUtil.fromJsonList(response, new TypeToken<List<String>>() {
                    });
                    remoteImages.addAll(list);
                    sendForm(remoteImages);
                }
            });
        }
    }

    private void sendForm(List<String> pictures) {
        String title = titleEdit.getText().toString().trim();
        String detail = detailEdit.getText().toString().trim();
        // With nothing loaded, a fresh bean carries only the four typed fields.
        RepairCNCBean cncBean = cnc != null ? cnc : new RepairCNCBean();
        cncBean.brand = brandEdit.getText().toString().trim();
        cncBean.cutType = typeEdit.getText().toString().trim();
        cncBean.madeSN = modelEdit.getText().toString().trim();
        cncBean.version = systemEdit.getText().toString().trim();
        // The address goes as one text, e.g. "province-city-area-street"; an empty one is left out.
        AddressBean addressBean = new AddressBean();
        addressBean.district = new ArrayList<>();
        // Blank parts are skipped, so later parts move up; e.g. province "P", an empty city and
        // area "A" give ["P","A"].
        for (TextView view : new TextView[]{provinceView, cityView, areaView}) {
            String part = view.getText().toString().trim();
            if (!TextUtils.isEmpty(part)) {
                addressBean.district.add(part);
            }
        }
        addressBean.street = addressEdit.getText().toString().trim();
        String address = addressBean.toString(true);

        // On success, two refresh events are posted so that other lists can reload; then RESULT_OK
        // is set and the screen closes.
        BaseRequest.ResponseCallback callback = new FormCallback() {
            @Override
            protected void onData(String response) {
                EventCenter.getInstance().post(EventName.repair_refresh_task_list);
                EventCenter.getInstance().post(EventName.repair_refresh_diagnose_list);
                setResult(RESULT_OK);
                finish();
            }
        };
        // The machine's serial number goes as the "sn" argument.
        if (!TextUtils.isEmpty(taskId) && !again) {
            // Reached only when editing: the existing task is updated in place, and sendIds is not
            // passed.
            ApiClient.updateRepairOrder(taskId, title, cncBean.madeSN, cncBean, alarms, detail, pictures, address, callback);
        } else {
            // A new form and an apply-again both create a new order; sendIds is filled only on the
            // machine path, so otherwise an empty list goes.
            ApiClient.createRepairOrder(title, cncBean.madeSN, cncBean, alarms, detail, pictures, address, sendIds, callback);
        }
    }

    /**
     * Hides the progress and hands the answer to onData while the screen is still open.
     */
    private abstract class FormCallback extends BaseRequest.ResponseCallback {
        @Override
        public void onFailure(int code, String message) {
            if (isFinishing()) {
                return;
            }
            progressLayout.setVisibility(View.GONE);
            ToastUtil.showToast(message);
        }

        @Override
        public void onSuccess(String response) {
            if (isFinishing()) {
                return;
            }
            progressLayout.setVisibility(View.GONE);
            onData(response);
        }

        /**
         * Called only on success, after the progress is hidden; a failed load shows the message
         * and leaves the form as it was.
         */
        protected abstract void onData(String response);
    }
}
