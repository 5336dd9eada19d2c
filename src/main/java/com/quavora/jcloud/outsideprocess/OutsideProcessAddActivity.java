/*
 * Collects the fields of an outside-process record or service requirement and sends them to the
 * server, either as a new record or as an edit of one passed in as JSON. onCreate reads the mode
 * from the intent, binds the views and calls fillForm, which copies the edited record into the
 * form or asks the server for a default contact. Labels, the contact and the bid deadline come
 * back from other screens or a dialog into the labels, contactId and bidFinish fields. submit
 * checks the form, uploads local pictures and chains into publish, whose callback finishes the
 * screen with RESULT_OK.
 */
package com.quavora.jcloud.outsideprocess;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.quavora.jcloud.AppConst;
import com.quavora.jcloud.BaseActivity;
import com.quavora.jcloud.R;
import com.quavora.jcloud.api.ApiClient;
import com.quavora.jcloud.base.okhttp.BaseRequest;
import com.quavora.jcloud.base.recyclerview.BaseGridRecyclerView;
import com.quavora.jcloud.base.util.JsonUtil;
import com.quavora.jcloud.base.util.ToastUtil;
import com.quavora.jcloud.common.bean.ContactBean;
import com.quavora.jcloud.common.bean.OutsideProcessBean;
import com.quavora.jcloud.common.util.DialogUtils;
import com.quavora.jcloud.labels.OutsideProcessLabelAdapter;
import com.quavora.jcloud.labels.SelectLabelActivity;
import com.quavora.jcloud.me.ContactListActivity;
import com.quavora.jcloud.repair.ImageContainer;
import com.quavora.jcloud.repair.diagnose.SelectPictrueActivity;
import com.quavora.jcloud.repair.diagnose.TakePictrueActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Publishes an outside-process record or a service requirement, or edits one: title, labels,
 * detail, pictures, price, quantity, bid deadline, delivery days and the contact.
 */
public class OutsideProcessAddActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes for the label picker and the contact list are handled in onActivityResult.
     * REQUEST_EDIT is only the code the caller of startForEdit gets back; OutsideDescActivity
     * reads its record again on any RESULT_OK, whatever the code.
     */
    private static final int REQUEST_LABELS = 10;
    private static final int REQUEST_CONTACT = 11;
    private static final int REQUEST_EDIT = 9873;

    private EditText titleEdit;
    private OutsideProcessLabelAdapter labelAdapter;
    private EditText detailEdit;
    private ImageContainer imageContainer;
    private EditText moneyEdit;
    private EditText amountEdit;
    private TextView bidFinishView;
    private EditText deliveryEdit;
    private TextView contactView;
    private View progressLayout;

    /**
     * isService is sent with every publish and picks the label set. editBean is non-null only in
     * edit mode, and then supplies the id, the send flag and the starting values.
     */
    private boolean isService;
    private OutsideProcessBean editBean;
    /**
     * This one list is both shown by labelAdapter and sent on publish, so it is changed in place
     * and handed to setItems again after each change.
     */
    private ArrayList<String> labels = new ArrayList<>();
    /**
     * bidFinish stays null until a date is picked or an edited record brings one, and contactId
     * stays null until a contact is chosen or loaded; both are sent as they are.
     */
    private String bidFinish;
    private String contactId;

    public static void start(Context context, boolean isService) {
        // Holders of ROLE_USER, as AppConst.hasRole reports it, get the register prompt, and the
        // form is not opened.
        if (AppConst.hasRole("ROLE_USER")) {
            DialogUtils.showRegisterPrompt(context);
        } else {
            Intent intent = new Intent(context, OutsideProcessAddActivity.class);
            intent.putExtra("key_is_service", isService);
            context.startActivity(intent);
        }
    }

    /**
     * The record travels as JSON in the data Uri. From an activity the edit is started for a
     * result, so the caller can read the record again.
     */
    public static void startForEdit(Context context, boolean isService, OutsideProcessBean editBean) {
        Intent intent = new Intent(context, OutsideProcessAddActivity.class);
        intent.putExtra("key_is_service", isService);
        intent.setData(Uri.parse(JsonUtil.toJson2(editBean)));
        // From a context that is not an activity no result can come back, so the caller is not
        // told of the edit.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, REQUEST_EDIT);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Called once from onCreate while labels is still empty, so the record's tags become the whole
     * list. The price field takes moneyNum, not the formatted money shown elsewhere.
     */
    private void fillForm() {
        if (editBean != null) {
            titleEdit.setText(editBean.title);
            if (editBean.tag != null) {
                labels.addAll(editBean.tag);
            }
            labelAdapter.setItems(labels);
            detailEdit.setText(editBean.detail);
            imageContainer.setData(editBean.pic);
            moneyEdit.setText(editBean.moneyNum);
            amountEdit.setText(editBean.amount);
            bidFinish = editBean.bidFinish;
            bidFinishView.setText(bidFinish);
            deliveryEdit.setText(editBean.delivery);
            // Without an owner no contact is set, and contactId stays null for the publish.
            if (editBean.owner != null) {
                contactId = editBean.owner.contactId;
                contactView.setText(editBean.owner.name + " " + editBean.owner.mobile);
            }
        } else {
            // Only new mode asks the server for a default contact.
            loadDefaultContact();
        }
    }

    /**
     * A null contact is ignored, so the shown contact and contactId stay as they were; otherwise
     * the view shows the name and mobile separated by a space.
     */
    private void showContact(ContactBean contact) {
        if (contact != null) {
            contactId = contact.id;
            contactView.setText(contact.name + " " + contact.mobile);
        }
    }

    /**
     * Only a success is handled. The answer is parsed as a ContactBean and goes through
     * showContact, so a null parse changes nothing.
     */
    private void loadDefaultContact() {
        ApiClient.getDefaultContact(new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                // A contact picked meanwhile is kept.
                if (!isDestroyedOrFinishing() && contactId == null) {
                    showContact(JsonUtil.fromJson2(response, ContactBean.class));
                }
            }
        });
    }

    /**
     * Shared by publish and edit; the result carries the server's answer as the data Uri.
     */
    private BaseRequest.Callback publishCallback = new BaseRequest.ResponseCallback() {
        @Override
        public void onSuccess(String responseInfo) {
            // The toast names the mode: a save message when editing, a publish message for a new
            // record. The server's raw answer becomes the result's data Uri, and setResult comes
            // before finish so that the caller receives RESULT_OK.
            if (!isDestroyedOrFinishing()) {
                progressLayout.setVisibility(View.GONE);
                ToastUtil.showToast(editBean != null ? R.string.public_handle_success : R.string.outside_publish_success);
                Intent data = new Intent();
                data.setData(Uri.parse(responseInfo));
                setResult(RESULT_OK, data);
                finish();
            }
        }

        @Override
        public void onFailure(int code, String errorMsg) {
            // On failure the form stays open with its input, so the user can submit again.
            if (!isDestroyedOrFinishing()) {
                progressLayout.setVisibility(View.GONE);
                ToastUtil.showToast(errorMsg);
            }
        }
    };

    /**
     * editBean's id (null for a new record) and its send flag (false without editBean) tell the
     * server whether this is an edit. Money, amount and delivery are sent trimmed, as typed, with
     * no number check here.
     */
    private void publish(String title, String detail, List<String> pictures) {
        ApiClient.publishInfo(editBean != null ? editBean.id : null, title, pictures, labels, detail,
                moneyEdit.getText().toString().trim(), amountEdit.getText().toString().trim(), bidFinish,
                deliveryEdit.getText().toString().trim(), contactId, editBean != null && editBean.send,
                isService, publishCallback);
    }

    private void submit() {
        // Checked in this order: a picture, a title, a detail; the first miss stops the submit.
        if (imageContainer.isEmpty()) {
            ToastUtil.showToast(R.string.outside_image_is_null);
            return;
        }
        final String title = titleEdit.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            ToastUtil.showToast(R.string.outside_process_title_hint);
            return;
        }
        final String detail = detailEdit.getText().toString().trim();
        if (TextUtils.isEmpty(detail)) {
            ToastUtil.showToast(R.string.register_description_hint);
            return;
        }
        // The spinner stays visible until the upload or the publish callback hides it.
        progressLayout.setVisibility(View.VISIBLE);
        // Pictures already on the server are sent as relative paths; local ones are uploaded
        // first and their answers appended.
        List<String> localItems = new ArrayList<>();
        final List<String> serverItems = new ArrayList<>();
        for (String data : imageContainer.getDatas()) {
            // For example, a picture at ApiClient.baseUrl followed by img/a.jpg is sent as
            // img/a.jpg, while a file path from the camera or gallery goes to localItems.
            if (data.startsWith(ApiClient.baseUrl)) {
                serverItems.add(data.replace(ApiClient.baseUrl, ""));
            } else {
                localItems.add(data);
            }
        }
        // The upload is called even when every picture is already on the server. Its list is
        // appended after serverItems, so pictures kept from the edited record come before new
        // ones, whatever their order in the container.
        ApiClient.uploadImages(localItems, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String responseInfo) {
                if (!isDestroyedOrFinishing()) {
                    // The answer is read as a JSON list of strings, appended to serverItems, and
                    // publish takes over; publishCallback then hides the spinner.
                    List<String> imageUrls = JsonUtil.fromJsonList(responseInfo, new TypeToken<List<String>>() {
                    });
                    serverItems.addAll(imageUrls);
                    publish(title, detail, serverItems);
                }
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                // A failed upload ends the submit here, and nothing is published.
                if (!isDestroyedOrFinishing()) {
                    progressLayout.setVisibility(View.GONE);
                    ToastUtil.showToast(errorMsg);
                }
            }
        });
    }

    /**
     * The dialog opens on today's date. The picker's month is zero-based, so 1 is added: month 0
     * with day 7 gives -01-07 after the four-digit year. Locale.US keeps the digits ASCII.
     */
    private void pickBidFinish() {
        Calendar calendar = Calendar.getInstance();
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                bidFinish = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, dayOfMonth);
                bidFinishView.setText(bidFinish);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Either choice adds the picture's absolute file path to the container, and submit later
     * treats that path as a local item to upload.
     */
    private void pickPicture() {
        new AlertDialog.Builder(this).setTitle(R.string.public_insert_picture)
                .setItems(new String[]{
                                getResources().getString(R.string.public_alarm),
                                getResources().getString(R.string.public_camera)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Index 0 is the gallery and index 1 the camera.
                                if (which == 0) {
                                    SelectPictrueActivity.start(OutsideProcessAddActivity.this, new SelectPictrueActivity.SelectPictrueCallback() {
                                        @Override
                                        public void onPhotoSelected(File image) {
                                            imageContainer.addData(image.getAbsolutePath());
                                        }
                                    });
                                } else {
                                    TakePictrueActivity.start(OutsideProcessAddActivity.this, new TakePictrueActivity.TakePictrueCallback() {
                                        @Override
                                        public void onPhotoTaken(File image) {
                                            imageContainer.addData(image.getAbsolutePath());
                                        }
                                    });
                                }
                            }
                        })
                .setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one that returns no intent, changes nothing.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_LABELS:
                // The chosen labels replace the whole list.
                ArrayList<String> selectedLabels = data.getStringArrayListExtra("selected_labels");
                labels.clear();
                if (selectedLabels != null) {
                    labels.addAll(selectedLabels);
                }
                labelAdapter.setItems(labels);
                break;
            case REQUEST_CONTACT:
                // The contact list returns the chosen contact as JSON in the data string;
                // showContact ignores a null parse.
                showContact(JsonUtil.fromJson2(data.getDataString(), ContactBean.class));
                break;
        }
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
            case R.id.label_edit:
                // "n" asks for the service labels, "o" for the outside-process ones.
                SelectLabelActivity.start(this, isService ? "n" : "o", labels, REQUEST_LABELS);
                break;
            case R.id.bid_finish:
                pickBidFinish();
                break;
            case R.id.contact:
                ContactListActivity.launchForResult(this, REQUEST_CONTACT);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The mode is read before setContentView, so that the title and the submit text can be set
        // from it. A data Uri means edit mode, and its JSON is parsed into editBean.
        super.onCreate(savedInstanceState);
        isService = getIntent().getBooleanExtra("key_is_service", false);
        Uri data = getIntent().getData();
        if (data != null) {
            editBean = JsonUtil.fromJson2(data.toString(), OutsideProcessBean.class);
        }
        setContentView(R.layout.outside_process_add_activity);
        ((TextView) findViewById(R.id.title)).setText(isService
                ? R.string.home_menu_service_requirements : R.string.home_menu_outside_processing);
        findViewById(R.id.back).setOnClickListener(this);
        TextView submitView = (TextView) findViewById(R.id.submit);
        submitView.setText(editBean != null ? R.string.public_save : R.string.public_publish);
        submitView.setOnClickListener(this);

        titleEdit = (EditText) findViewById(R.id.title_edit);
        findViewById(R.id.label_edit).setOnClickListener(this);
        BaseGridRecyclerView labelRecycler = (BaseGridRecyclerView) findViewById(R.id.label_recycler);
        labelAdapter = new OutsideProcessLabelAdapter();
        labelRecycler.setAdapter(labelAdapter);
        detailEdit = (EditText) findViewById(R.id.detail);
        imageContainer = (ImageContainer) findViewById(R.id.image_container);
        // setNeedAdd shows the container's add tile, and its click opens pickPicture.
        imageContainer.setNeedAdd(true);
        imageContainer.setOnAddPhotoClickListener(new ImageContainer.OnAddPhotoClickListener() {
            @Override
            public void onAddPhotoClick(View view) {
                pickPicture();
            }
        });
        moneyEdit = (EditText) findViewById(R.id.money);
        amountEdit = (EditText) findViewById(R.id.amount);
        bidFinishView = (TextView) findViewById(R.id.bid_finish);
        bidFinishView.setOnClickListener(this);
        deliveryEdit = (EditText) findViewById(R.id.delivery);
        contactView = (TextView) findViewById(R.id.contact);
        contactView.setOnClickListener(this);

        progressLayout = findViewById(R.id.circle_progressBar_layout);
        // The spinner starts hidden and is shown only during submit.
        progressLayout.setVisibility(View.GONE);
        // fillForm runs last because it writes into the views found above.
        fillForm();
    }
}
