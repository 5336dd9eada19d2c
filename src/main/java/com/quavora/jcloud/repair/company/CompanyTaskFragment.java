/*
 * Shows the user's repair tasks as tabbed TaskListView pages in a ViewPager, with the tabs and the
 * query type chosen from the user's roles. onCreateView builds the pages, each with a type from
 * resolveTaskType and a tab id from "0" to "3". It links them to the pager and tabs, and registers
 * a listener for the repair_refresh_task_list event, which onDestroyView unregisters. Every page
 * reloads on resume, when the fragment is shown again, and when that event fires. Subclasses can
 * override hasBidTab, onTaskRefresh, onTaskReload and openTask. In this class hasBidTab returns
 * false and onTaskRefresh and onTaskReload do nothing.
 */
package com.quavora.jcloud.repair.company;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavora.jcloud.AppConst;
import com.quavora.jcloud.BaseFragment;
import com.quavora.jcloud.R;
import com.quavora.jcloud.base.eventcenter.EventCenter;
import com.quavora.jcloud.base.eventcenter.EventListener;
import com.quavora.jcloud.base.eventcenter.EventName;
import com.quavora.jcloud.common.bean.TaskBean;
import com.quavora.jcloud.me.UserManager;
import com.quavora.jcloud.repair.TaskListView;

import java.util.ArrayList;
import java.util.List;

public class CompanyTaskFragment extends BaseFragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    protected List<TaskListView> pages = new ArrayList<>();

    private RefreshEventListener refreshListener;

    /**
     * The manufacturer and fix roles take precedence over the fix-worker role. For example, roles
     * [ROLE_FIX_WORKER, ROLE_FIX] give "f". A user with none of these roles gets "u".
     */
    private String resolveTaskType(List<String> roles) {
        String t;
        if (AppConst.containsRole(roles, "ROLE_MANUFACTURER") || AppConst.containsRole(roles, "ROLE_FIX")) {
            t = "f";
        } else if (AppConst.containsRole(roles, "ROLE_FIX_WORKER")) {
            t = "fw";
        } else {
            t = "u";
        }
        return t;
    }

    /**
     * Shared by every page. A task click opens its details, the unbound-device and alarm clicks go
     * to the overridable hooks, and the company mode follows hasBidTab.
     */
    private TaskListView.TaskActionListener taskListener = new TaskListView.TaskActionListener() {
        @Override
        public void onTaskClick(TaskBean bean) {
            openTask(bean);
        }

        @Override
        public void onUnboundDeviceClick() {
            onTaskReload();
        }

        @Override
        public void onAlarmClick() {
            onTaskRefresh();
        }

        @Override
        public boolean isCompanyMode() {
            return hasBidTab();
        }
    };

    /**
     * Returning true adds a fourth page with id "3" and makes the listener report company mode.
     */
    protected boolean hasBidTab() {
        return false;
    }

    private void refreshPages() {
        if (pages != null) {
            for (TaskListView view : pages) {
                view.loadTasks();
            }
        }
    }

    protected void onTaskRefresh() {

    }

    protected void onTaskReload() {

    }

    public void openTask(TaskBean bean) {
        CompanyTaskDescActivity.start(getContext(), bean.id);
    }

    /**
     * Runs after onCreateView, so pages and viewPager already exist. The page whose getS() equals
     * the KEY_TASK_TYPE extra becomes current. A missing or unmatched extra leaves the pager on
     * its current page. Matching is by value, because the page count and positions depend on the
     * roles.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String taskType = getActivity().getIntent().getStringExtra("KEY_TASK_TYPE");
        for (int i = 0; i < pages.size(); i++) {
            if (TextUtils.equals(taskType, pages.get(i).getS())) {
                viewPager.setCurrentItem(i);
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.company_task_fragment, container, false);

        List<String> roles = UserManager.getInstance().getUser().info.roles;
        boolean isFixEngineer = AppConst.containsRole(roles, "ROLE_FIX_WORKER");
        String taskType = resolveTaskType(roles);
        // pages is a field that outlives the view. Clearing it stops a recreated view from adding
        // the same tabs twice. A non-worker without the bid tab gets pages "0", "1" and "2". A fix
        // worker gets only "1" and "2".
        pages.clear();
        if (!isFixEngineer) {
            pages.add(new TaskListView(getActivity(), taskType, "0", taskListener));
        }
        pages.add(new TaskListView(getActivity(), taskType, "1", taskListener));
        pages.add(new TaskListView(getActivity(), taskType, "2", taskListener));
        if (hasBidTab()) {
            pages.add(new TaskListView(getActivity(), taskType, "3", taskListener));
        }

        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);

        // The pages themselves are the pager items: they are added to and removed from the
        // container directly, and isViewFromObject compares identity because instantiateItem
        // returns the view itself.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                TaskListView list = pages.get(position);
                container.addView(list);
                return list;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(pages.get(position));
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return pages.get(position).getTitle();
            }
        });
        tabLayout.setupWithViewPager(viewPager);

        // The listener supplies its own event name. onDestroyView unregisters it, so each created
        // view registers it once.
        refreshListener = new RefreshEventListener();
        EventCenter.getInstance().register(refreshListener.getEventName(), refreshListener);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventCenter.getInstance().unregister(refreshListener);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Fragments shown or hidden by a transaction do not get onResume, so the pages are
        // reloaded here when the fragment becomes visible again.
        if (!hidden) {
            refreshPages();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshPages();
    }

    private class RefreshEventListener extends EventListener {

        @Override
        public EventName getEventName() {
            return EventName.repair_refresh_task_list;
        }

        @Override
        public void onEvent(Object[] args, Object[] names) {
            refreshPages();
        }
    }
}
