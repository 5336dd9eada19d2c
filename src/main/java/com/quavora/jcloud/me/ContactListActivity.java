/*
 * Shows the server's contact list in a swipe-to-refresh RecyclerView. The list is loaded again on
 * every onResume as well as on each pull. When the screen is opened through launchForResult, the
 * "KEY_CHOOSE" extra turns on choose mode. In that mode a row tap returns that contact as JSON in
 * the result Intent's data Uri and closes the screen. Without it, row taps do nothing.
 */
package com.quavora.jcloud.me;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.quavora.jcloud.BaseActivity;
import com.quavora.jcloud.R;
import com.quavora.jcloud.api.ApiClient;
import com.quavora.jcloud.base.okhttp.BaseRequest;
import com.quavora.jcloud.base.recyclerview.LoadMoreAdapter;
import com.quavora.jcloud.base.util.JsonUtil;
import com.quavora.jcloud.base.util.ToastUtil;
import com.quavora.jcloud.common.bean.ContactBean;

import java.util.List;

public class ContactListActivity extends BaseActivity implements View.OnClickListener {
    private SwipeRefreshLayout refreshLayout;
    private ContactAdapter adapter;
    private RecyclerView recyclerView;

    private View progressView;

    private boolean chooseMode;

    /**
     * Starts the screen in choose mode. The caller receives the chosen contact in onActivityResult
     * under the given request code.
     */
    public static void launchForResult(Activity context, int requestCode) {
        Intent intent = new Intent(context, ContactListActivity.class);
        intent.putExtra("KEY_CHOOSE", true);
        context.startActivityForResult(intent, requestCode);
    }

    private void loadContacts() {
        ApiClient.getContacts(new BaseRequest.ResponseCallback() {

            // Clears both indicators, because a load can start from onResume, where the progress
            // view is used, or from a pull, where the refresh spinner is used.
            private void hideProgress() {
                progressView.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(int code, String message) {
                // The UI is updated only when isDestroyedOrFinishing() returns false. Every callback in
                // these screens uses this same check.
                if (!isDestroyedOrFinishing()) {
                    ToastUtil.showToast(message);
                    hideProgress();
                }
            }

            @Override
            public void onSuccess(String json) {
                if (!isDestroyedOrFinishing()) {
                    // The parsed list replaces the adapter's items entirely instead of being
                    // appended.
                    List<ContactBean> list = JsonUtil.fromJsonList(json, new TypeToken<List<ContactBean>>() {
                    });
                    adapter.setItems(list);

                    hideProgress();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.me_contact_list_activity);

        findViewById(R.id.back).setOnClickListener(this);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadContacts();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        adapter = new ContactAdapter();
        adapter.setItemClickListener(new LoadMoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // chooseMode is read at tap time, so it being assigned after this listener in
                // onCreate is fine. The contact is encoded with JsonUtil.toJson2, and
                // EditCompanyInfoActivity reads it back with fromJson2 on the Uri string.
                if (chooseMode) {
                    setResult(Activity.RESULT_OK, new Intent().setData(Uri.parse(JsonUtil.toJson2(adapter.getItem(position)))));
                    finish();
                }
            }
        });
        recyclerView.setAdapter(adapter);

        progressView = findViewById(R.id.circle_progressBar_layout);

        chooseMode = getIntent().getBooleanExtra("KEY_CHOOSE", false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also performs the first load, since onResume follows onCreate. Returning from another
        // screen therefore refreshes the list.
        loadContacts();
    }
}
