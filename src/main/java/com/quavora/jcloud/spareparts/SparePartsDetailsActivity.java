/*
 * Shows one spare part in two switchable panes, a details fragment and a messages fragment, added
 * to the same container with one hidden at a time. The part id travels in the launching Intent's
 * data URI. onCreate reads it back, passes it to the messages fragment as the "id" argument, and
 * uses it to fetch the part. The parsed bean is pushed into both fragments. The same happens when
 * request code 9871 returns RESULT_OK with a JSON bean in its data string. The two menu views
 * mirror which pane is visible through their selected state.
 */
package com.quavora.jcloud.spareparts;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.quavora.jcloud.BaseActivity;
import com.quavora.jcloud.R;
import com.quavora.jcloud.api.ApiClient;
import com.quavora.jcloud.base.okhttp.BaseRequest;
import com.quavora.jcloud.base.util.JsonUtil;
import com.quavora.jcloud.base.util.ToastUtil;
import com.quavora.jcloud.common.bean.SparePartsDetailsBean;

public class SparePartsDetailsActivity extends BaseActivity implements View.OnClickListener {

    private String detailsId;
    private View descMenu;
    private View messagesMenu;

    private View progressLayout;
    private SparePartsDetailsFragment detailsFragment;
    private SparePartsMessagesFragment messagesFragment;

    /**
     * The id is stored as the Intent's data URI rather than as an extra, so onCreate reads it back
     * with getData().toString().
     */
    public static void start(Activity activity, String detailsId) {
        Intent intent = new Intent(activity, SparePartsDetailsActivity.class);
        intent.setData(Uri.parse(detailsId));
        activity.startActivity(intent);
    }

    /**
     * Fetches the part and feeds both fragments the same parsed bean, so both panes show one
     * response. The progress layout is hidden on success and on failure.
     */
    private void loadDetails() {
        ApiClient.getParts(detailsId, new BaseRequest.ResponseCallback() {

            private void hideProgress() {
                progressLayout.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // As in the other screens, the body runs only when isDestroyedOrFinishing() is false.
                if (!isDestroyedOrFinishing()) {
                    ToastUtil.showToast(msg);
                    hideProgress();
                }
            }

            @Override
            public void onSuccess(String response) {
                if (!isDestroyedOrFinishing()) {
                    SparePartsDetailsBean partsDetailsBean = JsonUtil.fromJson2(response, SparePartsDetailsBean.class);
                    detailsFragment.setDetails(partsDetailsBean);
                    messagesFragment.setDetails(partsDetailsBean);
                    hideProgress();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // detailsId must be set before the fragments are created below, because the messages
        // fragment receives it as its argument.
        Uri uri = getIntent().getData();
        this.detailsId = uri.toString();
        setContentView(R.layout.spareparts_item_details_activity);
        findViewById(R.id.back).setOnClickListener(this);
        descMenu = findViewById(R.id.desc_menu);
        descMenu.setOnClickListener(this);
        descMenu.setSelected(true);
        messagesMenu = findViewById(R.id.messages_menu);
        messagesMenu.setOnClickListener(this);
        progressLayout = findViewById(R.id.circle_progressBar_layout);
        // Fragments restored after a rotation are reused, so the container never holds two of each.
        detailsFragment = (SparePartsDetailsFragment) getSupportFragmentManager().findFragmentByTag("details");
        messagesFragment = (SparePartsMessagesFragment) getSupportFragmentManager().findFragmentByTag("messages");
        // Only the presence of the details fragment decides whether this is a fresh start. On a
        // fresh start both fragments are created and added in one transaction, with the details
        // pane visible.
        if (detailsFragment == null) {
            detailsFragment = new SparePartsDetailsFragment();
            messagesFragment = new SparePartsMessagesFragment();
            Bundle bundle = new Bundle();
            bundle.putString("id", detailsId);
            messagesFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, detailsFragment, "details")
                    .add(R.id.container, messagesFragment, "messages")
                    .show(detailsFragment)
                    .hide(messagesFragment)
                    .commit();
        } else if (!messagesFragment.isHidden()) {
            // After a restore in which the messages pane was visible, the menu click is replayed
            // so the selected states match that pane; descMenu was marked selected a few lines
            // above.
            onClick(messagesMenu);
        }

        // Runs on every onCreate, including after a restore, so restored fragments are refilled
        // with freshly fetched data.
        loadDetails();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for request code 9871 carry the updated part as JSON in the Intent's data
        // string. They update both panes without a new network call. Other codes and non-OK
        // results are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 9871:
                    SparePartsDetailsBean partsDetailsBean = JsonUtil.fromJson2(data.getDataString(), SparePartsDetailsBean.class);
                    detailsFragment.setDetails(partsDetailsBean);
                    messagesFragment.setDetails(partsDetailsBean);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.desc_menu:
                // Each menu case flips both selected states and both fragment visibilities in one
                // transaction, so one pane and its matching menu are marked at a time.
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
        }
    }
}
