/*
 * Edits a company profile passed in as CompanyBean JSON in the launching Intent's data. The form
 * is filled from the bean, and the user can change photos, system types, tags, the detail text,
 * and the default contact. The contact is picked from ContactListActivity under request code 6666,
 * and the pick rewrites the bean in place. On submit, photos whose paths start with
 * ApiClient.baseUrl are sent as relative paths, while local files are uploaded first and the
 * returned URLs are appended. Then updateCompany runs and the server's JSON response is handed
 * back to the caller as result data. The user's role decides which sections are visible, and
 * visibility decides which selections are required.
 */
package com.quavora.jcloud.me;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.quavora.jcloud.AppConst;
import com.quavora.jcloud.BaseActivity;
import com.quavora.jcloud.R;
import com.quavora.jcloud.api.ApiClient;
import com.quavora.jcloud.base.okhttp.BaseRequest;
import com.quavora.jcloud.base.util.JsonUtil;
import com.quavora.jcloud.base.util.ToastUtil;
import com.quavora.jcloud.common.util.CommonUtils;
import com.quavora.jcloud.common.bean.CompanyBean;
import com.quavora.jcloud.common.bean.ContactBean;
import com.quavora.jcloud.monitor.common.CompanyTagView;
import com.quavora.jcloud.monitor.common.RegisterTypeView;
import com.quavora.jcloud.repair.ImageContainer;
import com.quavora.jcloud.repair.diagnose.SelectPictrueActivity;
import com.quavora.jcloud.repair.diagnose.TakePictrueActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EditCompanyInfoActivity extends BaseActivity implements View.OnClickListener {
    private TextView factoryNameView;
    private View deviceNumberLayout;
    private TextView deviceNumberView;

    /**
     * The bean under edit. onCreate sets it from the Intent, onActivityResult overwrites its
     * contact fields, and submit reads its id and defaultContact.
     */
    private CompanyBean company;

    private View registerTypeLayout;
    private RegisterTypeView registerTypeView;

    private View companyTagLayout;
    private CompanyTagView companyTagView;

    private ImageContainer imageContainer;
    private EditText detailEdit;

    private TextView contactNameView;
    private TextView contactMobileView;
    private TextView contactAddressView;
    private TextView changeAddressView;

    private View progressView;

    /**
     * The company travels as JSON in the data Uri. onCreate requires that data to be present,
     * since it calls toString on getData() without a null check.
     */
    public static void launch(Activity activity, CompanyBean companyBean, int requestCode) {
        Intent intent = new Intent(activity, EditCompanyInfoActivity.class);
        intent.setData(Uri.parse(JsonUtil.toJson2(companyBean)));
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * uploaded holds server-relative photo paths, or null when the container returned no photos.
     * The detail text is read at call time, so edits made during an image upload are included.
     */
    private void submit(List<String> uploaded, ArrayList<String> sysTypes, ArrayList<String> companyTags) {
        ApiClient.updateCompany(company.id, uploaded, company.defaultContact, sysTypes, companyTags,
                detailEdit.getText().toString(), new BaseRequest.ResponseCallback() {
                    @Override
                    public void onFailure(int code, String message) {
                        super.onFailure(code, message);
                        if (!isDestroyedOrFinishing()) {
                            hideProgress();
                            ToastUtil.showToast(message);
                        }
                    }

                    @Override
                    public void onSuccess(String json) {
                        super.onSuccess(json);
                        if (!isDestroyedOrFinishing()) {
                            hideProgress();
                            ToastUtil.showToast("修改成功");
                            // The server's response JSON goes back to the caller as the data Uri,
                            // mirroring how the company arrived in launch.
                            setResult(Activity.RESULT_OK, new Intent().setData(Uri.parse(json)));
                            finish();
                        }
                    }
                });
    }

    private void fillForm() {
        factoryNameView.setText(company.company);
        deviceNumberView.setText(company.cnc);

        registerTypeView.setSelectType(company.sysType);
        companyTagView.setSelectTag(company.tag);

        imageContainer.setData(company.pic);

        detailEdit.setText(company.detail);

        contactNameView.setText(company.name);
        contactMobileView.setText(company.mobile);
        // A null address shows as an empty field instead of the text "null".
        contactAddressView.setText(company.address == null ? "" : company.address.toString());
    }

    /**
     * Refreshes only the three contact rows after a contact pick, leaving the rest of the form and
     * the user's unsaved edits untouched.
     */
    private void refreshContact() {
        contactNameView.setText(company.name);
        contactMobileView.setText(company.mobile);
        contactAddressView.setText(company.address == null ? "" : company.address.toString());
    }

    private void hideProgress() {
        progressView.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 6666 matches the request code used for the change-address tap. The picked contact
        // replaces the name, address, and mobile, and its id becomes the defaultContact sent by
        // submit.
        if (requestCode == 6666 && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            if (uri != null) {
                ContactBean contact = JsonUtil.fromJson2(uri.toString(), ContactBean.class);
                company.name = contact.name;
                company.address = contact.address;
                company.mobile = contact.mobile;
                company.defaultContact = contact.id;
                refreshContact();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.change_address:
                ContactListActivity.launchForResult(this, 6666);
                break;
            case R.id.submit:
                // Checks run in order: photos first, then system types, then tags. The first
                // failing check shows its toast, and break stops the submit.
                if (imageContainer.isEmpty()) {
                    ToastUtil.showToast(R.string.outside_image_is_null);
                    break;
                }

                final ArrayList<String> sysTypes = registerTypeView.getSelectTypeList();
                final ArrayList<String> companyTags = companyTagView.getSelectTagList();
                // A selection is required only when its section is visible. For example, ROLE_FIX
                // hides register types, so an empty sysTypes list passes.
                if (registerTypeLayout.getVisibility() == View.VISIBLE && sysTypes.isEmpty()) {
                    ToastUtil.showToast(R.string.monitor_sys_type_is_null);
                    break;
                } else if (companyTagLayout.getVisibility() == View.VISIBLE && companyTags.isEmpty()) {
                    ToastUtil.showToast(R.string.monitor_tags_is_null);
                    break;
                }

                // Shown before any network call. Every path below ends by hiding it in a failure
                // callback or by finishing on success.
                progressView.setVisibility(View.VISIBLE);

                List<String> newPhotos = imageContainer.getDatas();
                if (newPhotos != null && newPhotos.size() != 0) {
                    final List<String> toUpload = new ArrayList<>();
                    final List<String> uploaded = new ArrayList<>();
                    for (String path : newPhotos) {
                        // Splits photos by origin. For example, baseUrl + "img/a.jpg" becomes
                        // "img/a.jpg" in uploaded, while "/sdcard/x.jpg" goes to toUpload. replace
                        // strips every occurrence of baseUrl in the path, not just the prefix.
                        if (path.startsWith(ApiClient.baseUrl)) {
                            uploaded.add(path.replace(ApiClient.baseUrl, ""));
                        } else {
                            toUpload.add(path);
                        }
                    }
                    if (toUpload.size() == 0) { // 都是已经上传过的
                        submit(uploaded, sysTypes, companyTags);
                    } else { // 先上传图片
                        // Uploads the local files first. On success the returned URLs are added
                        // after the already-uploaded paths, so the submitted order is existing
                        // server photos followed by new uploads, whatever their order in the
                        // container.
                        ApiClient.uploadImages(toUpload, new BaseRequest.ResponseCallback() {
                            @Override
                            public void onFailure(int code, String message) {
                                super.onFailure(code, message);
                                ToastUtil.showToast(message);
                                hideProgress();
                            }

                            @Override
                            public void onSuccess(String json) {
                                super.onSuccess(json);
                                List<String> urls = JsonUtil.fromJsonList(json, new TypeToken<List<String>>() {
                                });
                                // If the upload response does not parse to a list, submit still
                                // runs with only the photos that were already on the server.
                                if (urls != null) {
                                    uploaded.addAll(urls);
                                }
                                submit(uploaded, sysTypes, companyTags);
                            }
                        });
                    }
                } else { // 无需上传
                    submit(null, sysTypes, companyTags);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Parsed before the views are bound, because fillForm at the end of onCreate reads every
        // field of this bean.
        company = JsonUtil.fromJson2(getIntent().getData().toString(), CompanyBean.class);

        setContentView(R.layout.me_edit_company_info_activity);

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);

        factoryNameView = (TextView) findViewById(R.id.factory_name_edit);
        deviceNumberLayout = findViewById(R.id.device_number_edit_layout);
        deviceNumberView = (TextView) findViewById(R.id.device_number_edit);
        registerTypeLayout = findViewById(R.id.register_type_view_layout);
        registerTypeView = (RegisterTypeView) findViewById(R.id.register_type_view);
        companyTagLayout = findViewById(R.id.company_tag_view_layout);
        companyTagView = (CompanyTagView) findViewById(R.id.company_tag_view);
        imageContainer = (ImageContainer) findViewById(R.id.image_container);
        imageContainer.setNeedAdd(true);
        imageContainer.setOnAddPhotoClickListener(new ImageContainer.OnAddPhotoClickListener() {
            @Override
            public void onAddPhotoClick(View view) {
                // Item 0 opens the gallery and item 1 opens the camera. Either way the absolute
                // local path is added, so it does not start with baseUrl and is uploaded on
                // submit.
                new AlertDialog.Builder(EditCompanyInfoActivity.this)
                        .setTitle(R.string.public_insert_picture)
                        .setItems(new String[]{getResources().getString(R.string.public_alarm),
                                getResources().getString(R.string.public_camera)}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (which == 0) { // 相册
                                    SelectPictrueActivity.start(EditCompanyInfoActivity.this,
                                            new SelectPictrueActivity.SelectPictrueCallback() {
                                                @Override
                                                public void onPhotoSelected(File photo) {
                                                    imageContainer.addData(photo.getAbsolutePath());
                                                }
                                            });
                                } else { // 拍照
                                    TakePictrueActivity.start(EditCompanyInfoActivity.this,
                                            new TakePictrueActivity.TakePictrueCallback() {
                                                @Override
                                                public void onPhotoTaken(File avatar) {
                                                    imageContainer.addData(avatar.getAbsolutePath());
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
                        })
                        .show();
            }
        });
        detailEdit = (EditText) findViewById(R.id.detail);

        contactNameView = (TextView) findViewById(R.id.contact_name);
        contactMobileView = (TextView) findViewById(R.id.contact_mobile);
        contactMobileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the mobile number dials whatever text the view currently shows,
                // including a number set by a contact pick.
                CommonUtils.dial(v.getContext(), contactMobileView.getText().toString());
            }
        });
        contactAddressView = (TextView) findViewById(R.id.contact_address);
        changeAddressView = (TextView) findViewById(R.id.change_address);
        changeAddressView.setOnClickListener(this);

        progressView = findViewById(R.id.circle_progressBar_layout);
        progressView.setVisibility(View.GONE);

        UserManager userManager = UserManager.getInstance();
        // Roles are tested in this order and the first match wins. For example, a user holding
        // both ROLE_PROCESSOR and ROLE_MANUFACTURER gets the processor layout without tags. With
        // no matching role, the layout's own visibility stays in effect.
        List<String> roles = userManager.getUser().info.roles;

        if (AppConst.containsRole(roles, "ROLE_PROCESSOR")) {
            deviceNumberLayout.setVisibility(View.GONE);
            registerTypeLayout.setVisibility(View.VISIBLE);
            companyTagLayout.setVisibility(View.GONE);
        } else if (AppConst.containsRole(roles, "ROLE_MANUFACTURER")) {
            deviceNumberLayout.setVisibility(View.GONE);
            registerTypeLayout.setVisibility(View.VISIBLE);
            companyTagLayout.setVisibility(View.VISIBLE);
        } else if (AppConst.containsRole(roles, "ROLE_FIX")) {
            deviceNumberLayout.setVisibility(View.GONE);
            registerTypeLayout.setVisibility(View.GONE);
            companyTagLayout.setVisibility(View.VISIBLE);
        } else if (AppConst.containsRole(roles, "ROLE_VENDOR")) {
            deviceNumberLayout.setVisibility(View.GONE);
            registerTypeLayout.setVisibility(View.GONE);
            companyTagLayout.setVisibility(View.GONE);
        }

        // Runs last, after every view is bound and the role-based visibility is set.
        fillForm();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
