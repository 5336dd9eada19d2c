/*
 * Collects a repair registration form and sends it through ApiClient.registerAccount. On success
 * it stores the record with MonitorManager and hands it to TouristRegisterReviewActivity. onCreate
 * wires every clickable view to the single onClick, which toggles the two radio buttons, opens
 * AddressPicker dialogs for the region fields, or validates and submits the form. The request's
 * callbacks touch the screen only while it is still alive.
 */
package com.quavora.jcloud.repair.tourist;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quavora.jcloud.BaseActivity;
import com.quavora.jcloud.R;
import com.quavora.jcloud.api.ApiClient;
import com.quavora.jcloud.base.okhttp.BaseRequest;
import com.quavora.jcloud.base.util.ToastUtil;
import com.quavora.jcloud.common.bean.AddressBean;
import com.quavora.jcloud.common.bean.UserBean;
import com.quavora.jcloud.monitor.MonitorManager;
import com.quavora.jcloud.repair.AddressPicker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TouristRegisterActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Region text views that AddressPicker receives in onCreate; their current text is what gets
	 * submitted.
	 */
	private TextView province, city, area;
	/**
	 * Each checked box contributes its visible label as one tag, so the labels themselves are the
	 * submitted values.
	 */
	private CheckBox oneCheck, twoCheck, threeCheck, fourCheck;
	private RadioButton repairAgencyRadio, repairEngineerRadio;
	private View progressLayout;
	private EditText contactPerson, contactPhone, agencyName, address, description;
	private AddressPicker addressPicker;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				onBackPressed();
				break;
			// Clicking either radio checks it and unchecks the other.
			case R.id.repair_agency_radio:
				repairAgencyRadio.setChecked(true);
				repairEngineerRadio.setChecked(false);
				break;
			case R.id.repair_engineer_radio:
				repairAgencyRadio.setChecked(false);
				repairEngineerRadio.setChecked(true);
				break;
			// Fields are checked in screen order, and the first empty one ends the click silently,
			// with no request and no message. Name, phone and company are trimmed, so spaces alone
			// count as empty; the region, street and detail texts are not trimmed.
			case R.id.submit:
				final String name = contactPerson.getText().toString().trim();
				if (TextUtils.isEmpty(name)) {
					break;
				}
				final String mobile = contactPhone.getText().toString().trim();
				if (TextUtils.isEmpty(mobile)) {
					break;
				}
				final String company = agencyName.getText().toString().trim();
				if (TextUtils.isEmpty(company)) {
					break;
				}
                final String district, cityIndex, provinceIndex;
				provinceIndex = province.getText().toString();
				if (TextUtils.isEmpty(provinceIndex)) {
					break;
				}
				cityIndex = city.getText().toString();
				if (TextUtils.isEmpty(cityIndex)) {
					break;
				}
				district = area.getText().toString();
				if (TextUtils.isEmpty(district)) {
					break;
				}
				final String street = address.getText().toString();
				if (TextUtils.isEmpty(street)) {
					break;
				}

				// Tags keep box order: with the first and third boxes checked, the list holds
				// their two labels in that order. With no box checked the form is not sent.
				final List<String> tag = new ArrayList<>();
				if (oneCheck.isChecked()) {
					tag.add(oneCheck.getText().toString());
				}
                if (twoCheck.isChecked()) {
                    tag.add(twoCheck.getText().toString());
                }
                if (threeCheck.isChecked()) {
                    tag.add(threeCheck.getText().toString());
                }
                if (fourCheck.isChecked()) {
                    tag.add(fourCheck.getText().toString());
                }
                if (tag.isEmpty()) {
                    break;
                }
				final String detail = description.getText().toString();
				if (TextUtils.isEmpty(detail)) {
					break;
				}
				// district holds exactly three entries, in the order province, city, area; the
				// review screen reads them back by these positions.
				final AddressBean addressBean = new AddressBean();
				addressBean.district = new ArrayList<>();
				addressBean.district.add(provinceIndex);
				addressBean.district.add(cityIndex);
				addressBean.district.add(district);
				addressBean.street = street;
				// Shown before the call and hidden only in the callbacks.
				progressLayout.setVisibility(View.VISIBLE);
				ApiClient.registerAccount("ROLE_FIX", name, mobile, company, addressBean, tag, detail, new BaseRequest.ResponseCallback() {
					@Override
					public void onSuccess(String json) {
						// The record is rebuilt from the captured form values rather than from the
						// reply; only id comes from the server's JSON.
						UserBean.Reg reg = new UserBean.Reg();
						try {
							// If the reply is not JSON or has no id, the exception is printed and
							// the record is saved with id unset. The review screen treats an unset
							// id as nothing to delete.
							final JSONObject element = new JSONObject(json);
							reg.id = element.getString("id");
						} catch (Exception e) {
							e.printStackTrace();
						}
						reg.role = "ROLE_FIX";
						reg.name = name;
						reg.mobile = mobile;
						reg.company = company;
						reg.addressBean = addressBean;
						reg.tag = tag;
						reg.detail = detail;

						// Saved before the lifecycle check, so the record is kept even if the
						// screen is already gone.
						MonitorManager.saveRegister(reg);

						// Continues only when isDestroyedOrFinishing() is false. On success it opens the
						// review screen with the saved registration and closes this form.
						if (!TouristRegisterActivity.this.isDestroyedOrFinishing()) {
							progressLayout.setVisibility(View.GONE);
							TouristRegisterReviewActivity.start(TouristRegisterActivity.this, reg);
							finish();
						}
					}

					@Override
					public void onError(int code, String message) {
						if (!TouristRegisterActivity.this.isDestroyedOrFinishing()) {
							progressLayout.setVisibility(View.GONE);
							ToastUtil.showToast(message);
						}
					}
				});
				break;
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

	/**
	 * Every clickable view shares this activity as its listener, and onClick tells them apart by
	 * id.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tourist_register_activity);

		findViewById(R.id.back).setOnClickListener(this);

		findViewById(R.id.province_layout).setOnClickListener(this);
		findViewById(R.id.city_layout).setOnClickListener(this);
		findViewById(R.id.area_layout).setOnClickListener(this);

		findViewById(R.id.submit).setOnClickListener(this);

		repairAgencyRadio = (RadioButton) findViewById(R.id.repair_agency_radio);
		repairAgencyRadio.setOnClickListener(this);
		repairEngineerRadio = (RadioButton) findViewById(R.id.repair_engineer_radio);
		repairEngineerRadio.setOnClickListener(this);

		contactPerson = (EditText) findViewById(R.id.contact_person);
		contactPhone = (EditText) findViewById(R.id.contact_phone);
		agencyName = (EditText) findViewById(R.id.agency_name);
		address = (EditText) findViewById(R.id.address);
		description = (EditText) findViewById(R.id.description);
		province = (TextView) findViewById(R.id.province);
		city = (TextView) findViewById(R.id.city);
		area = (TextView) findViewById(R.id.area);

		oneCheck = (CheckBox) findViewById(R.id.one_check);
		twoCheck = (CheckBox) findViewById(R.id.two_check);
		threeCheck = (CheckBox) findViewById(R.id.three_check);
		fourCheck = (CheckBox) findViewById(R.id.four_check);

		progressLayout = findViewById(R.id.circle_progressBar_layout);
		// Hidden at start, so the form can be used until a submission begins.
		progressLayout.setVisibility(View.GONE);

		addressPicker = new AddressPicker(province, city, area);
	}
}
