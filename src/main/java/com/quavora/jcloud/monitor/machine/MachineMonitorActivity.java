/*
 * Hosts the tabbed monitor for one machine and serves as MachineInfoProvider to the fragments in
 * it. mapMode is set in onCreate from the user's manufacturer role and fixes the tab set. In map
 * mode the tabs are Map, Real time, Count and Analysis; otherwise they are Real time, Count,
 * Analysis and Video. Selecting a tab runs showTabFragments for that position. findTabFragment
 * uses the same position-to-class mapping, so the two switches must change together. onNewIntent
 * replaces the machine id and name, then asks the current tab's fragment to refreshData.
 */
package com.quavora.jcloud.monitor.machine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.quavora.jcloud.AppConst;
import com.quavora.jcloud.BaseActivity;
import com.quavora.jcloud.R;
import com.quavora.jcloud.common.bean.UserBean;
import com.quavora.jcloud.me.UserManager;
import com.quavora.jcloud.messages.MessageViewWidget;
import com.quavora.jcloud.monitor.count.CountMachineFragment;
import com.quavora.jcloud.monitor.group.GroupBaseFragment;
import com.quavora.jcloud.monitor.group.ListActivity;

public class MachineMonitorActivity extends BaseActivity implements TabLayout.OnTabSelectedListener, View.OnClickListener,
        MachineInfoProvider {
    /**
     * Stays false unless the user's roles include the manufacturer role, including when the user
     * lookup throws in onCreate.
     */
    private boolean mapMode;
    private TabLayout tabLayout;

    private MessageViewWidget messageView;
    private TextView titleView;
    private String machineId;
    private String machineName;

    /**
     * -1 means no tab was requested; initTabs then picks Map in map mode and Real time otherwise.
     */
    public static void start(Context context, String groupId, String groupName) {
        start(context, groupId, groupName, -1);
    }

    public static void start(Context context, String groupId, String groupName, int initSelectPosition) {
        Intent intent = new Intent(context, MachineMonitorActivity.class);
        intent.putExtra("KEY_MACHINE_ID", groupId);
        intent.putExtra("KEY_MACHINE_NAME", groupName);
        intent.putExtra("KEY_SELECT_POSITION", initSelectPosition);
        context.startActivity(intent);
    }

    /**
     * In one transaction, calls attachFragment for the tab's class and hideFragment for the other
     * classes of the current mode, then commits. An exception is printed and swallowed, so the
     * visible fragment stays as it was.
     */
    private void showTabFragments(int position) {
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            switch (position) {
                case 0:
                    // Map mode shifts everything by one: position 2 is CountMachineFragment in map
                    // mode but AnalysisFragment otherwise. VideoFragment is never touched in map
                    // mode, and MachineMapFragment never outside it.
                    if (mapMode) {
                        attachFragment(transaction, MachineMapFragment.class);
                        hideFragment(transaction, RealTimeFragment.class);
                        hideFragment(transaction, CountMachineFragment.class);
                        hideFragment(transaction, AnalysisFragment.class);
                    } else {
                        attachFragment(transaction, RealTimeFragment.class);
                        hideFragment(transaction, CountMachineFragment.class);
                        hideFragment(transaction, AnalysisFragment.class);
                        hideFragment(transaction, VideoFragment.class);
                    }
                    break;
                case 1:
                    if (mapMode) {
                        hideFragment(transaction, MachineMapFragment.class);
                        attachFragment(transaction, RealTimeFragment.class);
                        hideFragment(transaction, CountMachineFragment.class);
                        hideFragment(transaction, AnalysisFragment.class);
                    } else {
                        attachFragment(transaction, CountMachineFragment.class);
                        hideFragment(transaction, RealTimeFragment.class);
                        hideFragment(transaction, AnalysisFragment.class);
                        hideFragment(transaction, VideoFragment.class);
                    }
                    break;
                case 2:
                    if (mapMode) {
                        hideFragment(transaction, MachineMapFragment.class);
                        hideFragment(transaction, RealTimeFragment.class);
                        attachFragment(transaction, CountMachineFragment.class);
                        hideFragment(transaction, AnalysisFragment.class);
                    } else {
                        attachFragment(transaction, AnalysisFragment.class);
                        hideFragment(transaction, RealTimeFragment.class);
                        hideFragment(transaction, CountMachineFragment.class);
                        hideFragment(transaction, VideoFragment.class);
                    }
                    break;
                case 3:
                    if (mapMode) {
                        hideFragment(transaction, MachineMapFragment.class);
                        hideFragment(transaction, RealTimeFragment.class);
                        hideFragment(transaction, CountMachineFragment.class);
                        attachFragment(transaction, AnalysisFragment.class);
                    } else {
                        attachFragment(transaction, VideoFragment.class);
                        hideFragment(transaction, RealTimeFragment.class);
                        hideFragment(transaction, CountMachineFragment.class);
                        hideFragment(transaction, AnalysisFragment.class);
                    }
                    break;
            }
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for any position outside 0 to 3, for example -1 when no tab is selected. Each
     * class is cast to GroupBaseFragment.
     */
    private GroupBaseFragment findTabFragment(int position) {
        GroupBaseFragment fragment = null;
        switch (position) {
            case 0:
                fragment = (GroupBaseFragment) findFragment(mapMode ? MachineMapFragment.class : RealTimeFragment.class);
                break;
            case 1:
                fragment = (GroupBaseFragment) findFragment(mapMode ? RealTimeFragment.class : CountMachineFragment.class);
                break;
            case 2:
                fragment = (GroupBaseFragment) findFragment(mapMode ? CountMachineFragment.class : AnalysisFragment.class);
                break;
            case 3:
                fragment = (GroupBaseFragment) findFragment(mapMode ? AnalysisFragment.class : VideoFragment.class);
                break;
        }
        return fragment;
    }

    private void initTabs() {
        int initSelectPosition = getIntent().getIntExtra("KEY_SELECT_POSITION", -1);
        if (mapMode) {
            // In map mode the extra counts positions among the non-map tabs: -1 flags Map, 0 flags
            // Real time at index 1, and 2 flags Analysis at index 3.
            tabLayout.addTab(tabLayout.newTab().setText(R.string.public_map), -1 == initSelectPosition);
            tabLayout.addTab(tabLayout.newTab().setText(R.string.monitor_real_time), 0 == initSelectPosition);
            tabLayout.addTab(tabLayout.newTab().setText(R.string.monitor_count), 1 == initSelectPosition);
            tabLayout.addTab(tabLayout.newTab().setText(R.string.monitor_analysis), 2 == initSelectPosition);
        } else {
            // Outside map mode, -1 becomes 0, so Real time is the default tab.
            initSelectPosition = initSelectPosition == -1 ? 0 : initSelectPosition;
            tabLayout.addTab(tabLayout.newTab().setText(R.string.monitor_real_time), 0 == initSelectPosition);
            tabLayout.addTab(tabLayout.newTab().setText(R.string.monitor_count), 1 == initSelectPosition);
            tabLayout.addTab(tabLayout.newTab().setText(R.string.monitor_analysis), 2 == initSelectPosition);
            tabLayout.addTab(tabLayout.newTab().setText(R.string.monitor_video), 3 == initSelectPosition);
        }
    }

    @Override
    public String getMachineId() {
        return machineId;
    }

    @Override
    public void showPage(int position) {
        // position is a raw tab index, so the same number means a different tab in each mode, and
        // it must be within the tabs that were added.
        tabLayout.getTabAt(position).select();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Reads the selected position instead of using the tab argument. The listener is set
        // before initTabs, so a tab added as selected fires this, and that shows the first
        // fragment.
        showTabFragments(tabLayout.getSelectedTabPosition());
    }

    @Override
    public String getMachineType() {
        // Returns the name from the extras; AnalysisFragment uses it as its group name.
        return machineName;
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public boolean isManufacturerMode() {
        return mapMode;
    }

    @Override
    public void refreshContent() {
        // Selects Real time: index 1 in map mode, 0 otherwise. If that tab is already selected,
        // TabLayout reports a reselect, which is empty here, so nothing changes.
        int position = mapMode ? 1 : 0;
        tabLayout.getTabAt(position).select();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.title:
                // Tapping the title opens the list screen scoped to this machine.
                ListActivity.startByMachine(this, machineId);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.machine_monitor_activity);
        messageView = (MessageViewWidget) findViewById(R.id.nav_message);

        machineId = getIntent().getStringExtra("KEY_MACHINE_ID");
        machineName = getIntent().getStringExtra("KEY_MACHINE_NAME");
        // A missing user or user info throws here; it is caught, so mapMode stays false and the
        // non-map tabs are built.
        try {
            UserBean userBean = UserManager.getInstance().getUser();
            mapMode = AppConst.hasManufacturerRole(userBean.info.roles);
        } catch (Exception e) {
            e.printStackTrace();
        }


        findViewById(R.id.back).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(machineName);
        titleView.setOnClickListener(this);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // Must be set before initTabs so the first selected tab triggers showTabFragments.
        tabLayout.setOnTabSelectedListener(this);

        initTabs();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The fields change before refreshData so that fragments calling getMachineId see the new
        // machine; the selected tab is kept.
        machineId = intent.getStringExtra("KEY_MACHINE_ID");
        machineName = intent.getStringExtra("KEY_MACHINE_NAME");
        titleView.setText(machineName);
        GroupBaseFragment fragment = findTabFragment(tabLayout.getSelectedTabPosition());
        if (fragment != null) {
            fragment.refreshData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The message icon is refreshed on every resume, not only on creation.
        if (messageView != null) {
            messageView.refreshIcon();
        }
    }
}
