/*
 * Screen for publishing a new information-resource entry or editing an existing one. It has two
 * panels: a category picker shown first, and an input form that appears once a category is
 * clicked; pressing back returns from the form to the picker. Edit mode starts through
 * startForEdit, which serialises the entry as JSON into the Intent data; onCreate parses it back,
 * fillForm prefills the form, and on submit the entry is updated instead of created and the server
 * response is returned as the result. On submit the form is validated, images are split into
 * already-uploaded server paths and local files, the local files are uploaded, and then the create
 * or update request runs with the shared requestCallback.
 */
package com.quavora.jcloud.inforesources;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.quavora.jcloud.AppConst;
import com.quavora.jcloud.BaseActivity;
import com.quavora.jcloud.R;
import com.quavora.jcloud.api.ApiClient;
import com.quavora.jcloud.base.okhttp.BaseRequest;
import com.quavora.jcloud.base.recyclerview.BaseGridRecyclerView;
import com.quavora.jcloud.base.recyclerview.GridDividerDecoration;
import com.quavora.jcloud.base.util.JsonUtil;
import com.quavora.jcloud.base.util.ToastUtil;
import com.quavora.jcloud.common.bean.InfoResBean;
import com.quavora.jcloud.common.bean.InfoResCategoryBean;
import com.quavora.jcloud.common.util.DialogUtils;
import com.quavora.jcloud.labels.OutsideProcessLabelAdapter;
import com.quavora.jcloud.labels.SelectLabelActivity;
import com.quavora.jcloud.repair.ImageContainer;
import com.quavora.jcloud.repair.diagnose.SelectPictrueActivity;
import com.quavora.jcloud.repair.diagnose.TakePictrueActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AddInfoResActivity extends BaseActivity implements View.OnClickListener {

    private TextView submitView;
    private View categoryPanel;
    private View inputPanel;
    private RecyclerView categoryLayout;
    private InfoResCategoryAdapter categoryAdapter;
    private EditText titleEdit;
    private BaseGridRecyclerView labelRecycler;
    private OutsideProcessLabelAdapter labelAdapter;
    private EditText detailEdit;
    private ImageContainer imageContainer;
    private View progressLayout;

    /**
     * Non-null only in edit mode; it switches the button text, the API call used on submit and how
     * the result is reported.
     */
    private InfoResBean editBean;
    /**
     * Null until loadCategories succeeds; the category click handler passes it back to the
     * adapter.
     */
    List<InfoResCategoryBean> categories;
    /**
     * Tracks which panel is visible, so that back can leave the form without closing the screen.
     */
    boolean showingInput = false;
    /**
     * Name of the clicked category, sent with create or update; going back to the picker clears
     * it.
     */
    private String selectedCategory;
    /**
     * Shared with labelAdapter through setItems, and refilled from the edited entry or from the
     * label picker's result.
     */
    private ArrayList<String> labels = new ArrayList<>();

    /**
     * The entry travels as a JSON string in the Intent data URI, and the caller gets the outcome
     * back under request code 9872.
     */
    public static void startForEdit(Activity activity, InfoResBean editBean) {
        Intent intent = new Intent(activity, AddInfoResActivity.class);
        intent.setData(Uri.parse(JsonUtil.toJson2(editBean)));
        activity.startActivityForResult(intent, 9872);

    }

    /**
     * Users holding ROLE_USER get a register prompt instead of this screen.
     */
    public static void start(Context context) {
        if (AppConst.hasRole("ROLE_USER")) {
            DialogUtils.showRegisterPrompt(context);
        } else {
            context.startActivity(new Intent(context, AddInfoResActivity.class));
        }
    }

    /**
     * Must run after onCreate has bound the views it writes to. Tags are appended to the labels
     * list, so it relies on being called once while that list is still empty.
     */
    private void fillForm() {
        if (editBean != null) {
            titleEdit.setText(editBean.title);
            labels.addAll(editBean.tag);
            labelAdapter.setItems(labels);
            detailEdit.setText(editBean.detail);
            imageContainer.setData(editBean.pic);
            submitView.setText(R.string.public_save);
        } else {
            submitView.setText(R.string.public_publish);
        }
    }

    /**
     * The progress layout stays visible until the category request succeeds or fails.
     */
    private void loadCategories() {
        progressLayout.setVisibility(View.VISIBLE);
        ApiClient.getInfoLevels(new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String responseInfo) {
                // The response can arrive after the screen has closed, so views are only touched
                // while it is still active.
                if (!isDestroyedOrFinishing()) {
                    progressLayout.setVisibility(View.GONE);
                    categories = JsonUtil.fromJsonList(responseInfo, new TypeToken<List<InfoResCategoryBean>>() {});
                    // The edited entry's level is preselected only when both the category list
                    // parsed and an entry is being edited.
                    if (categories != null && editBean != null) {
                        categoryAdapter.selectByName(categories, editBean.level);
                    }
                    categoryAdapter.selectByName(categories, null);
                }
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                if (!isDestroyedOrFinishing()) {
                    progressLayout.setVisibility(View.GONE);
                    ToastUtil.showToast(errorMsg);
                }
            }
        });
    }

    /**
     * Shared by both create and update. In edit mode the response body goes back to the caller as
     * RESULT_OK data; in create mode only a toast is shown. Both modes close the screen.
     */
    private BaseRequest.Callback requestCallback = new BaseRequest.ResponseCallback() {
        @Override
        public void onSuccess(String responseInfo) {
            if (!isDestroyedOrFinishing()) {
                progressLayout.setVisibility(View.GONE);
                if (editBean != null) {
                    ToastUtil.showToast(R.string.public_handle_success);
                    Intent data = new Intent();
                    data.setData(Uri.parse(responseInfo));
                    setResult(RESULT_OK, data);
                } else {
                    ToastUtil.showToast(R.string.outside_publish_success);
                }
                finish();
            }
        }

        @Override
        public void onFailure(int code, String errorMsg) {
            if (!isDestroyedOrFinishing()) {
                ToastUtil.showToast(errorMsg);
                progressLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Request code 10 matches the SelectLabelActivity.start call in onClick, and the returned list
     * replaces the current labels.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 10:
                if (resultCode == Activity.RESULT_OK) {
                    ArrayList<String> selectedLabels = data.getStringArrayListExtra("selected_labels");
                    labels.clear();
                    labels.addAll(selectedLabels);
                    labelAdapter.setItems(labels);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // While the form is shown, back returns to the category picker and drops the chosen
        // category instead of closing the screen.
        if (showingInput) {
            selectedCategory = null;
            showingInput = false;
            categoryPanel.setVisibility(View.VISIBLE);
            inputPanel.setVisibility(View.GONE);
        } else {
            progressLayout.setVisibility(View.GONE);
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.submit:
                // Checks run in the order images, title, detail; the first failure shows its hint
                // and sends nothing.
                if (imageContainer.isEmpty()) {
                    ToastUtil.showToast(R.string.outside_image_is_null);
                    break;
                }
                final String title = titleEdit.getText().toString().trim();
                if (TextUtils.isEmpty(title)) {
                    ToastUtil.showToast(R.string.outside_process_title_hint);
                    break;
                }
                final String detail = detailEdit.getText().toString().trim();
                if (TextUtils.isEmpty(detail)) {
                    ToastUtil.showToast(R.string.register_description_hint);
                    break;
                }

                progressLayout.setVisibility(View.VISIBLE);
                List<String> datas = imageContainer.getDatas();
                List<String> localItems = new ArrayList<>();
                final List<String> serverItems = new ArrayList<>();
                // images already on the server are sent as relative paths, the rest is uploaded first
                for (String data : datas) {
                    // For an image at baseUrl followed by "img/a.jpg", only "img/a.jpg" is kept.
                    // Paths added from the photo dialog are absolute file paths without that
                    // prefix, so they go to the upload list.
                    if (data.startsWith(ApiClient.baseUrl)) {
                        serverItems.add(data.replace(ApiClient.baseUrl, ""));
                    } else {
                        localItems.add(data);
                    }
                }
                // When there are any images, the local ones are uploaded first and their returned
                // URLs are appended after the existing server paths. For images [server s1, local
                // l2, server s3], the request receives [s1, s3] followed by the uploaded URL for
                // l2.
                if (datas != null && !datas.isEmpty()) {
                    ApiClient.uploadImages(localItems, new BaseRequest.ResponseCallback() {
                        @Override
                        public void onSuccess(String responseInfo) {
                            List<String> imageUrls = JsonUtil.fromJsonList(responseInfo, new TypeToken<List<String>>() {});
                            serverItems.addAll(imageUrls);
                            if (editBean != null) {
                                ApiClient.updateInfo(editBean.id, title, detail, selectedCategory, labels, serverItems, requestCallback);
                            } else {
                                ApiClient.createInfo(title, detail, selectedCategory, labels, serverItems, requestCallback);
                            }
                        }

                        @Override
                        public void onFailure(int code, String errorMsg) {
                            if (!isDestroyedOrFinishing()) {
                                ToastUtil.showToast(errorMsg);
                                progressLayout.setVisibility(View.GONE);
                            }
                        }
                    });
                } else {
                    if (editBean != null) {
                        ApiClient.updateInfo(editBean.id, title, detail, selectedCategory, labels, serverItems, requestCallback);
                    } else {
                        ApiClient.createInfo(title, detail, selectedCategory, labels, serverItems, requestCallback);
                    }
                }
                break;
            case R.id.label_edit:
                // Opens the label picker with the current labels under request code 10; the choice
                // comes back through onActivityResult.
                SelectLabelActivity.start(this, "i", labels, 10);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Intent data is present only when the screen was launched through startForEdit.
        Uri data = getIntent().getData();
        if (data != null) {
            editBean = JsonUtil.fromJson2(data.toString(), InfoResBean.class);
        }
        setContentView(R.layout.info_res_add_activity);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.label_edit).setOnClickListener(this);
        submitView = (TextView) findViewById(R.id.submit);
        submitView.setOnClickListener(this);

        categoryPanel = findViewById(R.id.select_category_content);
        inputPanel = findViewById(R.id.input_res_content);
        categoryLayout = (RecyclerView) findViewById(R.id.category_layout);
        // Clicking a category records its name, marks it as selected in the grid and swaps the
        // picker for the form.
        categoryAdapter = new InfoResCategoryAdapter(new InfoResCategoryAdapter.OnCategoryClickListener() {
            @Override
            public void onCategoryClick(InfoResCategoryBean category) {
                showingInput = true;
                selectedCategory = category.name;
                categoryAdapter.selectByName(categories, selectedCategory);
                categoryPanel.setVisibility(View.GONE);
                inputPanel.setVisibility(View.VISIBLE);
            }
        });
        GridDividerDecoration divider = new GridDividerDecoration(1, 0xff96aab4);
        categoryLayout.addItemDecoration(divider);
        categoryLayout.setAdapter(categoryAdapter);

        titleEdit = (EditText) findViewById(R.id.title);
        labelRecycler = (BaseGridRecyclerView) findViewById(R.id.label_recycler);
        labelAdapter = new OutsideProcessLabelAdapter();
        labelRecycler.setAdapter(labelAdapter);

        detailEdit = (EditText) findViewById(R.id.detail);
        imageContainer = (ImageContainer) findViewById(R.id.image_container);
        imageContainer.setNeedAdd(true);
        // Choice 0 picks an existing picture and choice 1 takes a new photo; either way the file's
        // absolute path is added to the container and uploaded on submit.
        imageContainer.setOnAddPhotoClickListener(new ImageContainer.OnAddPhotoClickListener() {
            @Override
            public void onAddPhotoClick(View view) {
                new AlertDialog.Builder(AddInfoResActivity.this).setTitle(R.string.public_insert_picture)
                        .setItems(new String[]{
                                getResources().getString(R.string.public_alarm),
                                getResources().getString(R.string.public_camera)},
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        if (which == 0) {
                                            SelectPictrueActivity.start(AddInfoResActivity.this, new SelectPictrueActivity.SelectPictrueCallback() {
                                                @Override
                                                public void onPhotoSelected(File image) {
                                                  imageContainer.addData(image.getAbsolutePath());
                                                }
                                            });
                                        } else {
                                            TakePictrueActivity.start(AddInfoResActivity.this, new TakePictrueActivity.TakePictrueCallback() {
                                                @Override
                                                public void onPhotoTaken(File image) {
                                                    imageContainer.addData(image.getAbsolutePath());
                                                }
                                            });
                                        }
                                    }
                                }
                        ).setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).show();
            }
        });
        progressLayout = findViewById(R.id.circle_progressBar_layout);
        progressLayout.setVisibility(View.GONE);
        // Both calls need the views bound above. fillForm sets the button text and prefills the
        // form straight away, while the categories arrive asynchronously.
        loadCategories();
        fillForm();
    }
}
