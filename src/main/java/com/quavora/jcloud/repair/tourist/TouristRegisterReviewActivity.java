/*
 * Shows a saved registration read-only and lets the user withdraw it. start serializes the record
 * to JSON and passes it as the Intent's data string. onCreate parses it back, fills the
 * registration form's own layout with every field disabled, and relabels the submit button.
 * Pressing that button calls ApiClient.deleteRegistration; on success it removes the local record
 * through MonitorManager and closes the screen.
 */
package com.quavora.jcloud.repair.tourist;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.quavora.jcloud.BaseActivity;
import com.quavora.jcloud.R;
import com.quavora.jcloud.api.ApiClient;
import com.quavora.jcloud.base.okhttp.BaseRequest;
import com.quavora.jcloud.base.util.JsonUtil;
import com.quavora.jcloud.base.util.ToastUtil;
import com.quavora.jcloud.common.bean.UserBean;
import com.quavora.jcloud.monitor.MonitorManager;

import java.util.List;

public class TouristRegisterReviewActivity extends BaseActivity implements View.OnClickListener {

    private TextView province, city, area;
    private CheckBox oneCheck, twoCheck, threeCheck, fourCheck;

    private View progressLayout;
    private EditText contactPerson, contactPhone, agencyName, address, description;

    /**
     * Parsed once in onCreate and read again when submit is pressed.
     */
    private UserBean.Reg registration;

    /**
     * The record travels as the Intent's data URI, so start and onCreate must use the matching
     * JsonUtil toJson2 and fromJson2 pair.
     */
    public static void start(Context context, UserBean.Reg reg) {
        Intent intent = new Intent(context, TouristRegisterReviewActivity.class);
        intent.setData(Uri.parse(JsonUtil.toJson2(reg)));
        context.startActivity(intent);
    }

    /**
     * Matches by label text: a box is checked exactly when its current label appears in tag, and
     * it is disabled either way. This works because the same layout, and so the same labels,
     * produced the tags.
     */
    private void setCheckBoxState(CheckBox checkBox, List<String> tag) {
        checkBox.setEnabled(false);
        checkBox.setChecked(tag.contains(checkBox.getText().toString()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;

            case R.id.submit:
                // An empty or null id makes the button do nothing; the registration form leaves id
                // unset when its reply lacked one.
                final String id = registration.id;
                if (!TextUtils.isEmpty(id)) {
                    progressLayout.setVisibility(View.VISIBLE);
                    ApiClient.deleteRegistration(id, new BaseRequest.ResponseCallback() {
                        @Override
                        public void onSuccess(String json) {
                            MonitorManager.removeRegister(registration.id);
                            // Same isDestroyedOrFinishing() check as the registration form; the local
                            // record is removed whether or not it passes.
                            if (!isDestroyedOrFinishing()) {
                                progressLayout.setVisibility(View.GONE);
                                finish();
                            }
                        }

                        @Override
                        public void onError(int code, String message) {
                            // On failure the local record is kept and the screen stays open, so
                            // the withdrawal can be tried again.
                            if (!isDestroyedOrFinishing()) {
                                ToastUtil.showToast(message);
                                progressLayout.setVisibility(View.GONE);
                            }
                        }
                    });
                }
                break;
        }
    }

    /**
     * Reuses the registration form's layout. registration, its addressBean, district and tag must
     * all be non-null, and the form always sets them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tourist_register_activity);

        final String json = getIntent().getDataString();
        registration = JsonUtil.fromJson2(json, UserBean.Reg.class);

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
        ((TextView) findViewById(R.id.submit_text)).setText(R.string.monitor_unregister);

        contactPerson = (EditText) findViewById(R.id.contact_person);
        contactPerson.setEnabled(false);
        contactPerson.setText(registration.name);

        contactPhone = (EditText) findViewById(R.id.contact_phone);
        contactPhone.setEnabled(false);
        contactPhone.setText(registration.mobile);

        agencyName = (EditText) findViewById(R.id.agency_name);
        agencyName.setEnabled(false);
        agencyName.setText(registration.company);

        address = (EditText) findViewById(R.id.address);
        address.setEnabled(false);
        address.setText(registration.addressBean.street);

        description = (EditText) findViewById(R.id.description);
        description.setEnabled(false);
        description.setText(registration.detail);

        final List<String> addressBeanDistrict = registration.addressBean.district;
        // Each region field is filled only if its index exists. A list of two entries sets
        // province and city and leaves area with its layout text.
        final int size = addressBeanDistrict.size();

        province = (TextView) findViewById(R.id.province);
        if (size > 0) {
            province.setText(addressBeanDistrict.get(0));
        }

        city = (TextView) findViewById(R.id.city);
        if (size > 1) {
            city.setText(addressBeanDistrict.get(1));
        }

        area = (TextView) findViewById(R.id.area);
        if (size > 2) {
            area.setText(addressBeanDistrict.get(2));
        }

        final List<String> tag = registration.tag;

        oneCheck = (CheckBox) findViewById(R.id.one_check);
        setCheckBoxState(oneCheck, tag);
        twoCheck = (CheckBox) findViewById(R.id.two_check);
        setCheckBoxState(twoCheck, tag);
        threeCheck = (CheckBox) findViewById(R.id.three_check);
        setCheckBoxState(threeCheck, tag);
        fourCheck = (CheckBox) findViewById(R.id.four_check);
        setCheckBoxState(fourCheck, tag);

        progressLayout = findViewById(R.id.circle_progressBar_layout);
        // Hidden until a withdrawal request starts.
        progressLayout.setVisibility(View.GONE);
    }
}
