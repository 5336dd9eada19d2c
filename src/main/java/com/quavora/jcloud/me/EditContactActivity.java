/*
 * Creates or edits one contact. When launched with a ContactBean as JSON in the Intent data, the
 * form is prefilled, save updates that contact by id, and delete asks for confirmation and then
 * removes it. Without data, the delete button is hidden and save adds a new contact. Province,
 * city, and area are chosen through an AddressPicker bound to the three text views, and save reads
 * their text back. Save and delete both close the screen only after the server reports success.
 */
package com.quavora.jcloud.me;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quavora.jcloud.BaseActivity;
import com.quavora.jcloud.R;
import com.quavora.jcloud.api.ApiClient;
import com.quavora.jcloud.base.okhttp.BaseRequest;
import com.quavora.jcloud.base.util.JsonUtil;
import com.quavora.jcloud.base.util.ToastUtil;
import com.quavora.jcloud.common.bean.AddressBean;
import com.quavora.jcloud.common.bean.ContactBean;
import com.quavora.jcloud.repair.AddressPicker;

import java.util.ArrayList;
import java.util.List;

public class EditContactActivity extends BaseActivity implements View.OnClickListener {
    private EditText contactPersonEdit;
    private EditText contactPhoneEdit;
    private TextView provinceView;
    private TextView cityView;
    private TextView areaView;
    private EditText addressEdit;

    private View progressView;

    private ContactBean contact;

    /**
     * A null contact leaves the Intent without data, which onCreate treats as add mode. The screen
     * is started without a request code, so it returns no result.
     */
    public static void launch(Context context, ContactBean contact) {
        Intent intent = new Intent(context, EditContactActivity.class);
        if (contact != null) {
            intent.setData(Uri.parse(JsonUtil.toJson2(contact)));
        }
        context.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.save:
                // All six fields are required and are checked in form order. The first empty one
                // shows its toast, and break abandons the save.
                String name = contactPersonEdit.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.showToast(R.string.contact_name_is_null);
                    break;
                }
                String phone = contactPhoneEdit.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.showToast(R.string.contact_phone_is_null);
                    break;
                }
                String province = provinceView.getText().toString().trim();
                if (TextUtils.isEmpty(province)) {
                    ToastUtil.showToast(R.string.contact_province_is_null);
                    break;
                }
                String city = cityView.getText().toString().trim();
                if (TextUtils.isEmpty(city)) {
                    ToastUtil.showToast(R.string.contact_city_is_null);
                    break;
                }
                String area = areaView.getText().toString().trim();
                if (TextUtils.isEmpty(area)) {
                    ToastUtil.showToast(R.string.contact_area_is_null);
                    break;
                }
                String address = addressEdit.getText().toString().trim();
                if (TextUtils.isEmpty(address)) {
                    ToastUtil.showToast(R.string.contact_address_is_null);
                    break;
                }
                // The district list order (province, city, area) matches the index positions read
                // back in onCreate, so a saved contact reopens with each value in the right view.
                AddressBean addressBean = new AddressBean();
                addressBean.district = new ArrayList<>();
                addressBean.district.add(province);
                addressBean.district.add(city);
                addressBean.district.add(area);
                addressBean.street = address;

                progressView.setVisibility(View.VISIBLE);

                // A single callback serves both add and update. Success just closes the screen,
                // and failure hides the progress and shows the server message.
                BaseRequest.ResponseCallback callback = new BaseRequest.ResponseCallback() {
                    @Override
                    public void onFailure(int code, String message) {
                        if (!isDestroyedOrFinishing()) {
                            progressView.setVisibility(View.GONE);
                            ToastUtil.showToast(message);
                        }
                    }

                    @Override
                    public void onSuccess(String json) {
                        if (!isDestroyedOrFinishing()) {
                            progressView.setVisibility(View.GONE);
                            finish();
                        }
                    }
                };
                // The mode set in onCreate decides the call: no parsed contact adds a new one,
                // while an existing contact is updated by its id.
                if (contact == null) {
                    ApiClient.addContact(name, phone, addressBean, callback);
                } else {
                    ApiClient.updateContact(contact.id, name, phone, addressBean, callback);
                }
                break;
            case R.id.delete:
                // Deleting needs an existing contact, which also matches the button being hidden
                // in add mode.
                if (contact != null) {
                    new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                            .setTitle(R.string.me_delete_dialog_title)
                            .setMessage(R.string.me_delete_dialog_msg)
                            .setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Progress appears only after the user confirms, so cancelling
                                    // the dialog leaves the screen unchanged.
                                    progressView.setVisibility(View.VISIBLE);
                                    ApiClient.deleteContact(contact.id, new BaseRequest.ResponseCallback() {
                                        @Override
                                        public void onFailure(int code, String message) {
                                            if (!isDestroyedOrFinishing()) {
                                                progressView.setVisibility(View.GONE);
                                                ToastUtil.showToast(message);
                                            }
                                        }

                                        @Override
                                        public void onSuccess(String json) {
                                            if (!isDestroyedOrFinishing()) {
                                                progressView.setVisibility(View.GONE);
                                                finish();
                                            }
                                        }
                                    });
                                }
                            })
                            .setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .create()
                            .show();
                }
                break;
            case R.id.province_layout:
                // Each picker dialog writes its choice into the matching text view, and save later
                // reads that text.
                addressPicker.showProvinceDialog();
                break;
            case R.id.city_layout:
                addressPicker.showCityDialog();
                break;
            case R.id.area_layout:
                addressPicker.showDistrictDialog();
                break;
        }
    }

    /**
     * Assigned at the end of onCreate. Its only uses are in click handlers, which cannot run
     * before onCreate returns.
     */
    private AddressPicker addressPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_edit_contact_activity);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.province_layout).setOnClickListener(this);
        findViewById(R.id.city_layout).setOnClickListener(this);
        findViewById(R.id.area_layout).setOnClickListener(this);
        findViewById(R.id.delete).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
        contactPersonEdit = (EditText) findViewById(R.id.contact_person);
        contactPhoneEdit = (EditText) findViewById(R.id.contact_phone);
        provinceView = (TextView) findViewById(R.id.province);
        cityView = (TextView) findViewById(R.id.city);
        areaView = (TextView) findViewById(R.id.area);
        addressEdit = (EditText) findViewById(R.id.address);

        progressView = findViewById(R.id.circle_progressBar_layout);
        progressView.setVisibility(View.GONE);

        // Add mode is chosen when the data string is null or empty. Any other value is parsed as a
        // ContactBean.
        String data = getIntent().getDataString();
        if (TextUtils.isEmpty(data)) {
            findViewById(R.id.delete).setVisibility(View.GONE);
        } else {
            contact = JsonUtil.fromJson2(data, ContactBean.class);
            contactPersonEdit.setText(contact.name);
            contactPhoneEdit.setText(contact.mobile);

            if (contact.address != null) {
                addressEdit.setText(contact.address.street);

                List<String> districts = contact.address.district;
                if (districts != null) {
                    // Only the first three district entries are shown, and any extra entries are
                    // ignored. A shorter list leaves the remaining views with their layout text.
                    for (int i = 0; i < districts.size(); i++) {
                        String str = districts.get(i);
                        switch (i) {
                            case 0:
                                provinceView.setText(str);
                                break;
                            case 1:
                                cityView.setText(str);
                                break;
                            case 2:
                                areaView.setText(str);
                                break;
                        }
                    }
                }
            }
        }

        // Built after the text views are bound and prefilled, so the picker starts from the same
        // views that save reads.
        addressPicker = new AddressPicker(provinceView, cityView, areaView);
    }
}
