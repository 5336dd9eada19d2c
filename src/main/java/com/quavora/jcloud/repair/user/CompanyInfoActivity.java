/*
 * Shows a maintenance company's profile, fetched by id, and depending on how the screen was opened
 * lets the user pick the company or edit it. All three entry points put the id in "company_id";
 * startForResult and startFromMe use request code 8888, and start and startFromMe also set "from".
 * onCreate binds the views, hides agree when "from" is present, and hides edit unless the
 * signed-in user's company matches the id. loadCompany fills the views and runs again on every
 * onResume, so changes made in EditCompanyInfoActivity show on return. Agree hands the id back
 * with RESULT_OK.
 */
package com.quavora.jcloud.repair.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quavora.jcloud.R;
import com.quavora.jcloud.BaseActivity;
import com.quavora.jcloud.api.ApiClient;
import com.quavora.jcloud.base.okhttp.BaseRequest;
import com.quavora.jcloud.base.util.JsonUtil;
import com.quavora.jcloud.base.util.ToastUtil;
import com.quavora.jcloud.common.util.CommonUtils;
import com.quavora.jcloud.common.bean.CompanyBean;
import com.quavora.jcloud.me.EditCompanyInfoActivity;
import com.quavora.jcloud.me.UserManager;
import com.quavora.jcloud.repair.ImageContainer;

/**
 * @hint 代维公司信息界面
 */
public class CompanyInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * No "from" extra is set, so the agree button stays visible; this is the path where the caller
     * gets a company id back under request code 8888.
     */
    public static void startForResult(Activity context, String companyId) {
        Intent intent = new Intent();
        intent.setClass(context, CompanyInfoActivity.class);
        intent.putExtra("company_id", companyId);
        context.startActivityForResult(intent, 8888);
    }

    /**
     * Plain startActivity delivers no result, and any non-empty "from" hides the agree button.
     */
    public static void start(Context context, String companyId, String from) {
        Intent intent = new Intent();
        intent.setClass(context, CompanyInfoActivity.class);
        intent.putExtra("company_id", companyId);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    public static void startFromMe(Activity context, String companyId) {
        Intent intent = new Intent();
        intent.setClass(context, CompanyInfoActivity.class);
        intent.putExtra("company_id", companyId);
        intent.putExtra("from", "me");
        context.startActivityForResult(intent, 8888);
    }

    private String companyId;

    private TextView nameText;
    private RatingBar ratingBar;
    private ViewGroup tagGroup;
    private TextView detailText;
    private ImageContainer imageContainer;
    private TextView contactNameText;
    private TextView contactMobileText;
    private TextView contactAddressText;
    private View gotoMapView;
    private View agreeView;
    private View editView;

    /**
     * Fetches the company and fills every view. companyBean is replaced on each successful load,
     * so the edit button launches with the most recently loaded data.
     */
    private void loadCompany() {
        ApiClient.getCompany(companyId, new BaseRequest.ResponseCallback() {
            @Override
            public void onFailure(int code, String msg) {
                // Unlike onSuccess, super.onFailure runs even when the screen is closing; only the
                // toast is skipped.
                super.onFailure(code, msg);
                if (isDestroyedOrFinishing()) {
                    return;
                }
                ToastUtil.showToast(msg);
            }

            @Override
            public void onSuccess(String data) {
                if (isDestroyedOrFinishing()) {
                    return;
                }
                super.onSuccess(data);
                companyBean = JsonUtil.fromJson2(data, CompanyBean.class);

                nameText.setText(companyBean.company);
                // A null or empty detail becomes "", so the text view is cleared rather than
                // showing "null".
                String detail = "";
                if (!TextUtils.isEmpty(companyBean.detail)) {
                    detail += companyBean.detail;
                }
                detailText.setText(detail);
                contactNameText.setText(companyBean.name);
                contactMobileText.setText(companyBean.mobile);
                ratingBar.setRating(companyBean.star);
                // The address is set only when present; otherwise the view keeps its previous
                // text.
                if (companyBean.address != null) {
                    contactAddressText.setText(companyBean.address.toString());
                }
                // The image container is shown only when there is at least one picture, and a
                // later load with no pictures does not hide it again.
                if (companyBean.pic != null && companyBean.pic.size() > 0) {
                    imageContainer.setVisibility(View.VISIBLE);
                    imageContainer.setData(companyBean.pic);
                }
                if (companyBean.tag != null && companyBean.tag.size() > 0) {
                    tagGroup.setVisibility(View.VISIBLE);
                    // Cleared before inflating, because loadCompany runs on every onResume and
                    // tags would otherwise be added again each time.
                    tagGroup.removeAllViews();
                    for (String tagStr : companyBean.tag) {
                        // Inflated with a null parent, so the item is added to tagGroup with that
                        // group's default layout params.
                        View item = LayoutInflater.from(CompanyInfoActivity.this).inflate(R.layout.repair_task_compay_info_tag_item, null);
                        TextView tag = (TextView) item.findViewById(R.id.tag);
                        tag.setText(tagStr);
                        tagGroup.addView(item);
                    }
                } else {
                    tagGroup.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Null until the first successful load; the edit branch passes whatever is held here at click
     * time.
     */
    private CompanyBean companyBean;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back: {
                onBackPressed();
                break;
            }
            case R.id.agree: {
                // The caller receives the same id it passed in, under the same "company_id" key.
                Intent intent = new Intent();
                intent.putExtra("company_id", companyId);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            }
            case R.id.edit: {
                // Nothing in this class reads the result of the edit screen; the reload in
                // onResume picks up any changes instead.
                EditCompanyInfoActivity.launch(this, companyBean, 0);
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        companyId = getIntent().getStringExtra("company_id");
        String from = getIntent().getStringExtra("from");
        setContentView(R.layout.repair_task_compay_info_activity);
        findViewById(R.id.back).setOnClickListener(this);
        nameText = (TextView) findViewById(R.id.name);
        ratingBar = (RatingBar) findViewById(R.id.rating);
        tagGroup = (ViewGroup) findViewById(R.id.tag_group);
        detailText = (TextView) findViewById(R.id.detail);
        imageContainer = (ImageContainer) findViewById(R.id.image_container);
        contactNameText = (TextView) findViewById(R.id.contact_name);
        contactMobileText = (TextView) findViewById(R.id.contact_mobile);
        contactMobileText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dials whatever number is displayed, which is empty until the first load has
                // filled it.
                CommonUtils.dial(v.getContext(), contactMobileText.getText().toString());
            }
        });
        contactAddressText = (TextView) findViewById(R.id.contact_address);
        gotoMapView = findViewById(R.id.goto_map);
        gotoMapView.setOnClickListener(this);
        // Bound to the click listener but hidden from the start.
        gotoMapView.setVisibility(View.GONE);
        agreeView = findViewById(R.id.agree);
        agreeView.setOnClickListener(this);
        editView = findViewById(R.id.edit);
        editView.setOnClickListener(this);
        // onResume follows onCreate, so the first opening of the screen issues two getCompany
        // requests.
        loadCompany();
        if (!TextUtils.isEmpty(from)) {
            agreeView.setVisibility(View.GONE);
        }
        // Edit is offered only when the signed-in user's company id equals the shown id, ignoring
        // case; an empty company id hides it.
        String user = UserManager.getInstance().getUser().info.company;
        if (TextUtils.isEmpty(user) || !user.equalsIgnoreCase(companyId)) {
            editView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadCompany();
    }
}
