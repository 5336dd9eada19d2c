/*
 * A list of repair tasks for one role and one status, placed in a host screen that supplies a
 * TaskActionListener. loadTasks runs when the host calls it or the user swipes; it asks the server
 * for tasks matching userRole and status. It puts the parsed list into TaskAdapter, then clears
 * the spinner and the loading flag. The adapter's count callback toggles the empty view, and each
 * row binds one TaskBean, choosing the dealer or owner contact by the listener's company mode. Row
 * taps and the two bottom buttons are handed to the listener.
 */
package com.quavora.jcloud.repair;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.quavora.jcloud.AppConst;
import com.quavora.jcloud.R;
import com.quavora.jcloud.api.ApiClient;
import com.quavora.jcloud.base.okhttp.BaseRequest;
import com.quavora.jcloud.base.recyclerview.LoadMoreAdapter;
import com.quavora.jcloud.base.util.JsonUtil;
import com.quavora.jcloud.base.util.ToastUtil;
import com.quavora.jcloud.common.bean.ContactBean;
import com.quavora.jcloud.common.bean.TaskBean;
import com.quavora.jcloud.guide.GuideHelper;
import com.quavora.jcloud.me.UserManager;

import java.util.List;

public class TaskListView extends RelativeLayout implements View.OnClickListener {

    /**
     * Callbacks to the host. isCompanyMode is asked on every row bind, so a change in its answer
     * shows on rows bound after that.
     */
    public interface TaskActionListener {
        void onAlarmClick();

        void onUnboundDeviceClick();

        void onTaskClick(TaskBean task);

        boolean isCompanyMode();
    }

    private TaskAdapter adapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private View progressLayout;
    private View emptyView;
    private View bottomButtonLayout;
    private ImageView emptyIcon;

    /**
     * True while a searchRepairs request is in flight. loadTasks returns early while it is set,
     * and only finishRefresh resets it.
     */
    private boolean loading = false;

    /**
     * Task status code; it selects the request filter, the title, the empty icon and whether the
     * bottom buttons show.
     */
    private String status;
    private String userRole;
    private TaskActionListener listener;

    public TaskListView(Context context, String userRole, String status, TaskActionListener listener) {
        super(context);
        this.userRole = userRole;
        this.status = status;
        this.listener = listener;
        initViews();
    }

    private void initViews() {
        setBackgroundColor(Color.parseColor("#F7F7F7"));
        inflate(getContext(), R.layout.repair_task_base_view_core, this);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadTasks();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        adapter = new TaskAdapter();
        adapter.setCountChangedListener(new LoadMoreAdapter.OnCountChangedListener() {
            @Override
            public void onCountChanged(int count) {
                // The empty view shows only when the adapter has no items, for example after a
                // load returns an empty list.
                if (count == 0) {
                    TaskListView.this.emptyView.setVisibility(VISIBLE);
                } else {
                    TaskListView.this.emptyView.setVisibility(GONE);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        progressLayout = findViewById(R.id.circle_progressBar_layout);
        emptyView = findViewById(R.id.empty_view);
        this.emptyIcon = (ImageView) findViewById(R.id.empty_icon);
        // bottom buttons
        bottomButtonLayout = findViewById(R.id.bottom_button_layout);
        // Bottom buttons appear only for role "u" on status "0"; otherwise they stay wired but
        // hidden.
        bottomButtonLayout.setVisibility(userRole.equals("u") && status.equals("0") ? VISIBLE : GONE);
        bottomButtonLayout.findViewById(R.id.alarm_repair).setOnClickListener(this);
        bottomButtonLayout.findViewById(R.id.unbound_device_repair).setOnClickListener(this);
        // Any exception while reading the user's roles is printed, and the icon from the layout is
        // kept. Statuses other than "0" and "1" also keep it.
        try {
            //厂商角色修改emptyView的icon样式
            if (AppConst.hasManufacturerRole(UserManager.getInstance().getUser().info.roles)) {
                switch (status) {
                    case "0":
                        emptyIcon.setImageResource(R.drawable.repair_wait_empty_icon);
                        break;
                    case "1":
                        emptyIcon.setImageResource(R.drawable.repairing_empty_icon);
                        break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void loadTasks() {
        // A second call during a request is dropped. If a swipe started it, the spinner still
        // stops when the running request calls finishRefresh.
        if (loading) {
            return;
        }
        if ("0".equals(status)) {
            // The view must be built with an Activity context, because the context is cast to
            // Activity for the guide.
            GuideHelper.show2((Activity) getContext(), AppConst.guideUserRepairTaskKey);
        }
        loading = true;
        ApiClient.searchRepairs(userRole, status, new BaseRequest.ResponseCallback() {
            @Override
            public void onFailure(int errCode, String error) {
                ToastUtil.showToast(error);
                finishRefresh();
            }

            @Override
            public void onSuccess(String result) {
                List<TaskBean> list = JsonUtil.fromJsonList(result, new TypeToken<List<TaskBean>>() {
                });
                try {
                    // setItems sits in try so that finishRefresh in finally always runs. Otherwise
                    // a bad list would leave loading true and block every later load.
                    adapter.setItems(list);
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    finishRefresh();
                }
            }

            // Shared by both outcomes. It clears the flag first so a later loadTasks can run, then
            // stops the swipe spinner and hides the progress layout.
            private void finishRefresh() {
                try {
                    loading = false;
                    swipeRefresh.setRefreshing(false);
                    progressLayout.setVisibility(GONE);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns the status code this view was built with.
     */
    public String getS() {
        return status;
    }

    public String getTitle() {
        int titleId = 0;
        // Maps status codes "0" to "3" to their title strings.
        switch (status) {
            case "0":
                titleId = R.string.task_status_0;
                break;
            case "1":
                titleId = R.string.task_status_1;
                break;
            case "2":
                titleId = R.string.task_status_2;
                break;
            case "3":
                titleId = R.string.task_status_3;
                break;
        }
        return getContext().getString(titleId);
    }

    private class TaskAdapter extends LoadMoreAdapter<TaskBean> {

        @Override
        protected RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
            return new TaskViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.repair_task_base_view_item, parent, false));
        }

        @Override
        protected void bindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
            TaskBean bean = getItem(position);
            TaskViewHolder viewHolder = (TaskViewHolder) holder;
            // Rows without a type picture get the default machine icon directly. Otherwise Glide
            // loads the URL and shows the same icon as a placeholder until the image arrives.
            if (TextUtils.isEmpty(bean.typePic)) {
                viewHolder.icon.setImageResource(R.drawable.machine_default_icon);
            } else {
                Glide.with(viewHolder.icon.getContext()).load(bean.typePic).centerCrop().placeholder(R.drawable.machine_default_icon).into(viewHolder.icon);
            }
            viewHolder.time.setText(bean.time);
            viewHolder.title.setText(bean.title);

            ContactBean contactBean;
            // Company mode shows the dealer's contact, other modes the owner's. A missing contact
            // or field blanks the text, so a recycled row keeps no old values.
            if (TaskListView.this.listener.isCompanyMode()) {
                contactBean = bean.dealer;
            } else {
                contactBean = bean.owner;
            }
            if (contactBean == null) {
                viewHolder.address.setText("");
                viewHolder.company.setText("");
            } else {
                viewHolder.address.setText(contactBean.address == null ? "" : contactBean.address.toString());
                viewHolder.company.setText(contactBean.company == null ? "" : contactBean.company);
            }
            // A CNC with a null or empty id is treated as none and shows the repair_no_cnc text.
            if (bean.cnc == null || TextUtils.isEmpty(bean.cnc.id)) {
                viewHolder.cncName.setText(R.string.repair_no_cnc);
            } else {
                viewHolder.cncName.setText(bean.cnc.name);
            }
            // Only the first worker's name is formatted into the dispatch text; other workers in
            // the list are not shown.
            if (bean.worker == null || bean.worker.isEmpty()) {
                viewHolder.worker.setText("");
            } else {
                String w = viewHolder.worker.getResources().getString(R.string.repair_already_dispatch_worker_format, bean.worker.get(0).name);
                viewHolder.worker.setText(w);
            }
        }

        private class TaskViewHolder extends ClickableViewHolder {

            ImageView icon;
            TextView time;
            TextView title;
            TextView cncName;
            TextView worker;
            TextView address;
            TextView company;

            public TaskViewHolder(View itemView) {
                super(itemView);
                icon = (ImageView) itemView.findViewById(R.id.icon);
                time = (TextView) itemView.findViewById(R.id.time);
                title = (TextView) itemView.findViewById(R.id.title);
                cncName = (TextView) itemView.findViewById(R.id.cnc_name);
                worker = (TextView) itemView.findViewById(R.id.worker);
                address = (TextView) itemView.findViewById(R.id.address);
                company = (TextView) itemView.findViewById(R.id.company);
                itemView.setOnClickListener(this);
            }

            @Override
            protected void onItemClick(View view, int position) {
                // Looks up the tapped row's TaskBean by position and hands it to the host.
                TaskBean taskBean = getItem(position);
                listener.onTaskClick(taskBean);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the two bottom buttons are routed here, and each one calls its listener method.
        switch (v.getId()) {
            case R.id.alarm_repair:
                listener.onAlarmClick();
                break;
            case R.id.unbound_device_repair:
                listener.onUnboundDeviceClick();
                break;
        }
    }
}
