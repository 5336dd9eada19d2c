/*
 * Shows one info resource by id, with two tabs that swap a details fragment and a messages
 * fragment inside one container. The id travels as the intent's data URI: start wraps it with
 * Uri.parse and onCreate reads it back with toString. Every bean is pushed to both fragments
 * through setInfoRes, whether it is fetched by loadDetails (on create and on pull to refresh) or
 * returned through onActivityResult. Tab clicks flip the menus' selected state and run a show/hide
 * transaction, so both fragments stay attached and only their visibility changes.
 */
package com.quavora.jcloud.inforesources;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.quavora.jcloud.BaseActivity;
import com.quavora.jcloud.R;
import com.quavora.jcloud.api.ApiClient;
import com.quavora.jcloud.base.okhttp.BaseRequest;
import com.quavora.jcloud.base.util.JsonUtil;
import com.quavora.jcloud.base.util.ToastUtil;
import com.quavora.jcloud.common.bean.InfoResBean;

public class InfoResDetailsActivity extends BaseActivity implements View.OnClickListener {

    private String infoResId;
    private View progressLayout;
    private SwipeRefreshLayout swipeRefresh;
    private View descMenu;
    private View messagesMenu;
    private InfoResDetailsFragment detailsFragment;
    private InfoResMessagesFragment messagesFragment;

    public static void start(Activity activity, String infoResId) {
        Intent intent = new Intent(activity, InfoResDetailsActivity.class);
        intent.setData(Uri.parse(infoResId));
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws if the activity is started without intent data, so callers must set the data the
        // way start does.
        infoResId = getIntent().getData().toString();
        setContentView(R.layout.info_res_details_activity);
        findViewById(R.id.back).setOnClickListener(this);

        descMenu = findViewById(R.id.desc_menu);
        descMenu.setOnClickListener(this);
        // The details tab is selected by default; the restore branch below corrects this when the
        // messages tab was showing.
        descMenu.setSelected(true);
        messagesMenu = findViewById(R.id.messages_menu);
        messagesMenu.setOnClickListener(this);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDetails();
            }
        });
        progressLayout = findViewById(R.id.circle_progressBar_layout);
        // Fragments restored after a rotation are reused, so the container never holds two of each.
        detailsFragment = (InfoResDetailsFragment) getSupportFragmentManager().findFragmentByTag("details");
        messagesFragment = (InfoResMessagesFragment) getSupportFragmentManager().findFragmentByTag("messages");
        // Only the details fragment is checked, because both fragments are added in one
        // transaction and so come back together.
        if (detailsFragment == null) {
            detailsFragment = new InfoResDetailsFragment();
            messagesFragment = new InfoResMessagesFragment();

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, detailsFragment, "details")
                    .add(R.id.container, messagesFragment, "messages")
                    .show(detailsFragment)
                    .hide(messagesFragment)
                    .commit();
        } else if (!messagesFragment.isHidden()) {
            // Reuses the tab click handler to mark the messages menu as selected; its transaction
            // repeats the restored show/hide state.
            onClick(messagesMenu);
        }
        // Runs on every creation, including after a rotation, so restored fragments also get fresh
        // data.
        loadDetails();
    }

    private void loadDetails() {
        ApiClient.getInfo(infoResId, new BaseRequest.ResponseCallback() {
            @Override
            public void onFailure(int code, String message) {
                // The request can finish after the screen has closed; this guard skips the toast
                // and view updates in that case.
                if (!isDestroyedOrFinishing()) {
                    ToastUtil.showToast(message);
                    hideLoading();
                }
            }

            @Override
            public void onSuccess(String response) {
                if (!isDestroyedOrFinishing()) {
                    InfoResBean bean = JsonUtil.fromJson2(response, InfoResBean.class);
                    // Both fragments get the same bean. The messages fragment reads bean.msgs
                    // directly, so a response that parses to null would throw there, while the
                    // details fragment ignores null.
                    detailsFragment.setInfoRes(bean);
                    messagesFragment.setInfoRes(bean);
                    hideLoading();
                }
            }
        });
    }

    private void hideLoading() {
        progressLayout.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request codes 9871 and 9872 the result intent carries the whole bean as JSON in its
        // data string, and both codes are handled the same way: both fragments are refreshed
        // without a new request. Other codes and cancelled results are ignored, and data must be
        // non-null for the two handled codes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 9871:
                    InfoResBean infoRes = JsonUtil.fromJson2(data.getDataString(), InfoResBean.class);
                    detailsFragment.setInfoRes(infoRes);
                    messagesFragment.setInfoRes(infoRes);
                    break;
                case 9872:
                    InfoResBean updatedInfoRes = JsonUtil.fromJson2(data.getDataString(), InfoResBean.class);
                    detailsFragment.setInfoRes(updatedInfoRes);
                    messagesFragment.setInfoRes(updatedInfoRes);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.desc_menu:
                descMenu.setSelected(true);
                messagesMenu.setSelected(false);
                getSupportFragmentManager().beginTransaction()
                        .show(detailsFragment)
                        .hide(messagesFragment)
                        .commit();
                break;
            case R.id.messages_menu:
                descMenu.setSelected(false);
                messagesMenu.setSelected(true);
                getSupportFragmentManager().beginTransaction()
                        .show(messagesFragment)
                        .hide(detailsFragment)
                        .commit();
                break;
            default:
                break;
        }
    }
}
