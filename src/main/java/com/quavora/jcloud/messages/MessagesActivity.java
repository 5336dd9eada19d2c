/*
 * Shows the user's messages, with swipe-to-refresh and a menu of bulk actions. loadMessages
 * fetches the list, parses it into MessageBean items and replaces the adapter's contents. It runs
 * on resume, on swipe, on an update broadcast while resumed, after bulk delete or mark-read, and
 * from MessageAdapter after a single delete. Callers show progressLayout before a request, and
 * hideLoading clears it with the swipe indicator once the list call finishes.
 */
package com.quavora.jcloud.messages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.quavora.jcloud.BaseActivity;
import com.quavora.jcloud.R;
import com.quavora.jcloud.api.ApiClient;
import com.quavora.jcloud.base.okhttp.BaseRequest;
import com.quavora.jcloud.base.util.JsonUtil;
import com.quavora.jcloud.base.util.ToastUtil;
import com.quavora.jcloud.common.bean.MessageBean;

import java.util.List;

/**
 * 消息列表
 */
public class MessagesActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Opens this screen from any Context; MessageViewWidget and the push notification both lead
     * here.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MessagesActivity.class);
        context.startActivity(intent);
    }

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private MessageAdapter adapter;
    /**
     * Protected so MessageAdapter in the same package can show and hide it around a delete.
     */
    protected View progressLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.messages_list_activity);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.more).setOnClickListener(this);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMessages();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        adapter = new MessageAdapter(this);
        recyclerView.setAdapter(adapter);
        progressLayout = findViewById(R.id.circle_progressBar_layout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The overlay is shown on each resume and hidden when loadMessages completes.
        progressLayout.setVisibility(View.VISIBLE);
        loadMessages();
        // Registered here and unregistered in onPause, so the receiver only reacts while the
        // screen is in the foreground; the pairing must stay, since unregistering a receiver that
        // was never registered throws IllegalArgumentException.
        registerReceiver(updateReceiver, new IntentFilter("com.quavora.jcloud.messages.MessagesReceiver.UPDATE_LISTVIEW"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(updateReceiver);
    }

    /**
     * MessagesReceiver broadcasts this when a pushed notification is shown; the open list reloads.
     */
    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadMessages();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.more:
                // One callback serves both menu actions; whatever the outcome, the list is
                // reloaded, which also hides the overlay shown before the request.
                final BaseRequest.Callback callback = new BaseRequest.ResponseCallback() {
                    @Override
                    public void onFailure(int code, String msg) {
                        // The reload and toast run only when isDestroyedOrFinishing() returns false.
                        if (!isDestroyedOrFinishing()) {
                            ToastUtil.showToast(msg);
                            loadMessages();
                        }
                    }

                    @Override
                    public void onSuccess(String response) {
                        if (!isDestroyedOrFinishing()) {
                            loadMessages();
                        }
                    }
                };
                PopupMenu popupMenu = new PopupMenu(this, v);
                popupMenu.inflate(R.menu.messsages_more);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.delete_all_read:
                                // The overlay shows here and stays up until the reload that
                                // follows in the shared callback.
                                progressLayout.setVisibility(View.VISIBLE);
                                ApiClient.deleteMessages(callback);
                                break;
                            case R.id.all_set_read:
                                progressLayout.setVisibility(View.VISIBLE);
                                ApiClient.markMessagesRead(callback);
                                break;
                        }
                        return false;
                    }
                });
                popupMenu.show();
                break;
        }
    }

    private void hideLoading() {
        swipeRefresh.setRefreshing(false);
        progressLayout.setVisibility(View.GONE);
    }

    public void loadMessages() {
        ApiClient.getMessages(new BaseRequest.ResponseCallback() {
            @Override
            public void onFailure(int code, String msg) {
                // The failure path toasts and hides both indicators without checking whether the
                // screen is still alive.
                super.onFailure(code, msg);
                ToastUtil.showToast(msg);
                hideLoading();
            }

            @Override
            public void onSuccess(String response) {
                // The list is updated and the spinner hidden only when isDestroyedOrFinishing() returns
                // false; otherwise the progress layout stays visible.
                if (!isDestroyedOrFinishing()) {
                    super.onSuccess(response);
                    // The response body is parsed as a JSON array of messages.
                    List<MessageBean> list = JsonUtil.fromJsonList(response, new TypeToken<List<MessageBean>>() {
                    });
                    // Replaces the adapter's full contents rather than appending a page.
                    adapter.setItems(list);
                    hideLoading();
                }
            }
        });
    }

}
