/*
 * Shows a registration form for one role, either blank for a new application or filled from an
 * existing registration passed in as JSON. start packs the optional registration and the role into
 * the intent, and onCreate unpacks them, binds the views and calls fillViews. onClick then handles
 * validation, submission and deletion. Both requests go through ApiClient callbacks that update
 * the shared registration field, the button visibility and the status icon, and that copy the
 * change into MonitorManager. Whether submit or delete is visible depends only on whether
 * registration is null.
 */
package com.quavora.jcloud.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavora.jcloud.BaseActivity;
import com.quavora.jcloud.R;
import com.quavora.jcloud.api.ApiClient;
import com.quavora.jcloud.base.okhttp.BaseRequest;
import com.quavora.jcloud.base.util.JsonUtil;
import com.quavora.jcloud.base.util.ToastUtil;
import com.quavora.jcloud.common.bean.AddressBean;
import com.quavora.jcloud.common.bean.UserBean;
import com.quavora.jcloud.monitor.MonitorManager;
import com.quavora.jcloud.repair.AddressPicker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

// 注册申请
public class RegisterInfoActivity extends BaseActivity implements View.OnClickListener {

    private static final String KEY_ROLE = "KEY_ROLE";
    private static final String KEY_ROLE_NAME = "KEY_ROLE_NAME";
    private static final String KEY_REG = "KEY_REG";

    /**
     * Launches the form. The registration is stored as a JSON string under KEY_REG only when it is
     * non-null, so onCreate can tell a new application from an existing one by whether that key is
     * present. Role and roleName are always put, even when they are null.
     */
    public static void start(Context context, UserBean.Reg reg, String role, String roleName) {
        Intent intent = new Intent(context, RegisterInfoActivity.class);
        if (reg != null) {
            intent.putExtra(KEY_REG, JsonUtil.toJson2(reg));
        }
        intent.putExtra(KEY_ROLE, role);
        intent.putExtra(KEY_ROLE_NAME, roleName);
        context.startActivity(intent);
    }

    private View submitButton;
    private View deleteButton;

    /**
     * role is the code sent with a submission and stored on the new record; roleName is used only
     * to format the screen title.
     */
    private String role, roleName;

    private View progressLayout;

    /**
     * The registration being shown, or null for a new application. It is set from the intent in
     * onCreate, replaced after a successful submit and cleared after a successful delete.
     */
    private UserBean.Reg registration;

    private EditText contactName;
    private EditText contactPhone;
    private EditText agencyName;

    private TextView provinceText;
    private TextView cityText;
    private TextView areaText;
    private EditText addressInput;
    private EditText descriptionInput;

    private ImageView statusIcon;

    private AddressPicker addressPicker;

    /**
     * Copies registration into the form. It must run after onCreate has looked up every view,
     * because the null branch writes directly to provinceText, cityText and areaText.
     */
    private void fillViews() {
        deleteButton.setVisibility((registration == null) ? View.GONE : View.VISIBLE);
        submitButton.setVisibility((registration == null) ? View.VISIBLE : View.GONE);
        contactName.setText((registration == null) ? "" : registration.name);
        contactPhone.setText((registration == null) ? "" : registration.mobile);
        agencyName.setText((registration == null) ? "" : registration.company);
        addressInput.setText((registration == null || registration.addressBean == null) ? "" : registration.addressBean.street);
        descriptionInput.setText((registration == null) ? "" : registration.detail);

        updateStatusIcon();

        // The district list is read by position as province, city, area, and a shorter list leaves
        // the later fields untouched. For example, a two-item list sets province and city but
        // leaves area as it was.
        if (registration != null && registration.addressBean != null &&
                registration.addressBean.district != null) {
            List<String> address = registration.addressBean.district;
            int size = address.size();

            // These lookups use the same ids as onCreate, so they reassign the same view instances
            // the AddressPicker was built with.
            provinceText = (TextView) findViewById(R.id.province);
            if (size > 0)
                provinceText.setText(address.get(0));

            cityText = (TextView) findViewById(R.id.city);
            if (size > 1)
                cityText.setText(address.get(1));

            areaText = (TextView) findViewById(R.id.area);
            if (size > 2)
                areaText.setText(address.get(2));
        } else {
            provinceText.setText("");
            cityText.setText("");
            areaText.setText("");
        }
    }
    //设置顶部的一个图标状体
    private void updateStatusIcon() {
        statusIcon.setImageResource((registration == null) ? R.drawable.register_info_status_1:
                R.drawable.register_info_status_2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;

            // Fields are checked in screen order. The first empty one shows its hint and breaks
            // out of the switch without sending anything. Contact, phone and agency are trimmed
            // before the check, but street and description are not, so text of only spaces passes
            // those two checks.
            case R.id.submit: {
                final String contactPerson = contactName.getText().toString().trim();
                if (TextUtils.isEmpty(contactPerson)) {
                    ToastUtil.showToast(R.string.register_contact_hint);
                    break;
                }

                final String phone = contactPhone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.showToast(R.string.register_phone_hint);
                    break;
                }

                final String orgName = agencyName.getText().toString().trim();
                if (TextUtils.isEmpty(orgName)) {
                    ToastUtil.showToast(R.string.register_agency_hint);
                    break;
                }

                // Province, city and area are read from the TextViews that were handed to the
                // AddressPicker, not from EditTexts.
                final String province = provinceText.getText().toString();
                if(TextUtils.isEmpty(province)) {
                    ToastUtil.showToast(R.string.register_province_is_null);
                    break;
                }
                final String city = cityText.getText().toString();
                if(TextUtils.isEmpty(city)) {
                    ToastUtil.showToast(R.string.register_city_is_null);
                    break;
                }

                final String area = areaText.getText().toString();
                if (TextUtils.isEmpty(area)) {
                    ToastUtil.showToast(R.string.register_area_is_null);
                    break;
                }
                //生成详细地址
                final String street = addressInput.getText().toString();
                if (TextUtils.isEmpty(street)) {
                    ToastUtil.showToast(R.string.register_address_hint);
                    break;
                }
                final String description = descriptionInput.getText().toString();
                if (TextUtils.isEmpty(description)) {
                    ToastUtil.showToast(R.string.register_description_hint);
                    break;
                }
                // The address is built in the same province, city, area order that fillViews later
                // reads back by index.
                final AddressBean address= new AddressBean();
                address.district = new ArrayList<>();
                address.district.add(province);
                address.district.add(city);
                address.district.add(area);
                address.street = street;

                // The progress layout stays visible until a callback hides it, and the callbacks
                // only hide it when isDestroyedOrFinishing() returns false.
                progressLayout.setVisibility(View.VISIBLE);
                ApiClient.registerAccount(role, contactPerson, phone, orgName, address,
                        null, description, new BaseRequest.ResponseCallback() {
                    @Override
                    public void onFailure(int requestId, String error) {
                        // View updates and the toast run only when isDestroyedOrFinishing() returns
                        // false, so any other result leaves the progress layout visible.
                        if (!isDestroyedOrFinishing()) {
                            progressLayout.setVisibility(View.GONE);
                            ToastUtil.showToast(error);
                        }
                    }

                    @Override
                    public void onSuccess(String result) {
                        // The new record is assembled from the submitted values; only the id comes
                        // from the server, read from the response's id field.
                        UserBean.Reg tmp = new UserBean.Reg();
                        try {
                            JSONObject json = new JSONObject(result);
                            tmp.id = json.getString("id");
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        tmp.role = role;
                        tmp.name = contactPerson;
                        tmp.mobile = phone;
                        tmp.company = orgName;
                        tmp.addressBean = address;
                        tmp.detail = description;

                        // Saved locally before the lifecycle check, so the record is kept even if
                        // this screen is already gone when the response arrives.
                        MonitorManager.saveRegister(tmp);

                        if (!isDestroyedOrFinishing()) {
                            registration = tmp;

                            submitButton.setVisibility(View.GONE);
                            deleteButton.setVisibility(View.VISIBLE);
                            progressLayout.setVisibility(View.GONE);

                            updateStatusIcon();
                            ToastUtil.showToast(R.string.register_save_success);
                            // The screen closes right after the state update above, returning to
                            // whichever screen started it.
                            finish();
                        }
                    }
                });
            }
            break;

            case R.id.delete:
                // Deletion needs a server id. A registration without one, such as one saved after
                // the id could not be parsed, makes this button do nothing.
                if (registration != null && !TextUtils.isEmpty(registration.id)) {
                    progressLayout.setVisibility(View.VISIBLE);
                    ApiClient.deleteRegistration(registration.id, new BaseRequest.ResponseCallback() {
                        @Override
                        public void onFailure(int requestId, String error) {
                            if (!isDestroyedOrFinishing()) {
                                ToastUtil.showToast(error);
                                progressLayout.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onSuccess(String result) {
                            // registration.id is read when the response arrives. The local record
                            // is removed before the lifecycle check, so it is dropped even if the
                            // screen has closed.
                            MonitorManager.removeRegister(registration.id);

                            if (!isDestroyedOrFinishing()) {
                                registration = null;

                                deleteButton.setVisibility(View.GONE);
                                submitButton.setVisibility(View.VISIBLE);
                                progressLayout.setVisibility(View.GONE);

                                updateStatusIcon();
                                ToastUtil.showToast(R.string.register_delete_success);
                            }
                        }
                    });
                }
                break;

            // Each address row opens its level of the AddressPicker, which was built with the
            // three address TextViews.
            case R.id.province_layout:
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.register_info_activity);

        role = getIntent().getStringExtra(KEY_ROLE);
        roleName = getIntent().getStringExtra(KEY_ROLE_NAME);

        // getExtras() is assumed non-null here; start always puts the role extras, so any launch
        // through start meets this.
        if (getIntent().getExtras().containsKey(KEY_REG)) {
            registration = JsonUtil.fromJson2(getIntent().getStringExtra(KEY_REG),
                    UserBean.Reg.class);
        }

        ((TextView)findViewById(R.id.register_menu_title)).setText(getString(R.string.register_info_prompt_format,
                roleName));

        findViewById(R.id.back).setOnClickListener(this);

        findViewById(R.id.province_layout).setOnClickListener(this);
        findViewById(R.id.city_layout).setOnClickListener(this);
        findViewById(R.id.area_layout).setOnClickListener(this);

        submitButton = findViewById(R.id.submit);
        submitButton.setOnClickListener(this);

        deleteButton = findViewById(R.id.delete);
        deleteButton.setOnClickListener(this);

        contactName = (EditText)findViewById(R.id.contact_person);
        contactPhone = (EditText)findViewById(R.id.contact_phone);
        agencyName = (EditText)findViewById(R.id.agency_name);

        addressInput = (EditText)findViewById(R.id.address);
        descriptionInput = (EditText)findViewById(R.id.description);

        provinceText = (TextView)findViewById(R.id.province);
        cityText = (TextView)findViewById(R.id.city);
        areaText = (TextView)findViewById(R.id.area);

        statusIcon = (ImageView)findViewById(R.id.status_icon);

        progressLayout = findViewById(R.id.circle_progressBar_layout);
        // The progress overlay starts hidden and is shown only while a submit or delete request is
        // pending.
        progressLayout.setVisibility(View.GONE);

        // The picker must be created after the three address TextViews are looked up, because it
        // is given those instances.
        addressPicker = new AddressPicker(provinceText, cityText, areaText);

        fillViews();
    }
}
