/*
 * Hosts a group's monitoring screen: a title bar and a four-tab strip whose selection decides
 * which fragment is shown. The tab set depends on canManage, which is true only for users with the
 * manufacturer role when the screen is not outsourced. Managers get map, real-time, count and
 * analysis tabs; others get real-time, count, analysis and video. The activity is also the
 * GroupInfoProvider from which the fragments read the group id, the name and the outsourced and
 * editable flags. onCreate reads the intent, works out canManage and then builds the tabs, and the
 * initial tab selection triggers the first fragment switch.
 */
package com.quavora.jcloud.monitor.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavora.jcloud.AppConst;
import com.quavora.jcloud.BaseActivity;
import com.quavora.jcloud.R;
import com.quavora.jcloud.me.UserManager;
import com.quavora.jcloud.messages.MessageViewWidget;
import com.quavora.jcloud.monitor.MonitorManager;
import com.quavora.jcloud.monitor.count.CountGroupFragment;

public class GroupMonitorActivity extends BaseActivity implements TabLayout.OnTabSelectedListener, View.OnClickListener, GroupInfoProvider {
    private MessageViewWidget messageView;
    private TabLayout tabLayout;

    /**
     * Read from the intent in onCreate and replaced in onNewIntent; the fragments read it through
     * getGroupId.
     */
    private String groupId;
    private String groupName;
    private TextView titleView;
    /**
     * Stays false unless the role check in onCreate succeeds, and is always false when outsourced
     * is true.
     */
    private boolean canManage;
    private boolean outsourced = false;

    /**
     * Picks the fragment class for a tab position and passes it to findFragment, using the same
     * position-to-class table as showFragments. A position outside 0 to 3, such as the -1 that
     * TabLayout reports when no tab is selected, returns null.
     */
    private GroupBaseFragment createFragment(int position) {
        GroupBaseFragment fragment = null;
        switch (position) {
            case 0:
                fragment = (GroupBaseFragment) findFragment(canManage ? GroupMapFragment.class : RealTimeFragment.class);
                break;
            case 1:
                fragment = (GroupBaseFragment) findFragment(canManage ? RealTimeFragment.class : CountGroupFragment.class);
                break;
            case 2:
                fragment = (GroupBaseFragment) findFragment(canManage ? CountGroupFragment.class : AnalysisFragment.class);
                break;
            case 3:
                fragment = (GroupBaseFragment) findFragment(canManage ? AnalysisFragment.class : VideoFragment.class);
                break;
        }
        return fragment;
    }

    /**
     * Opens the screen in the normal, non-outsourced mode with no type, so initTabs selects the
     * first tab.
     */
    public static void start(Context context, String groupId, String groupName) {
        start(context, groupId, groupName, false);
    }

    /**
     * type chooses the first selected tab in initTabs and must match one of the literals compared
     * there. KEY_IS_OUTSOURCE is not set, so onCreate treats the screen as not outsourced.
     */
    public static void start(Context context, String groupId, String groupName, String type) {
        Intent intent = new Intent(context, GroupMonitorActivity.class);
        intent.putExtra("KEY_GROUP_ID", groupId);
        intent.putExtra("KEY_GROUP_NAME", groupName);
        intent.putExtra("KEY_TYPE", type);
        context.startActivity(intent);
    }

    /**
     * Passing outsource as true hides the tab strip, disables the title click and forces canManage
     * to false.
     */
    public static void start(Context context, String groupId, String groupName, boolean outsource) {
        Intent intent = new Intent(context, GroupMonitorActivity.class);
        intent.putExtra("KEY_GROUP_ID", groupId);
        intent.putExtra("KEY_GROUP_NAME", groupName);
        intent.putExtra("KEY_IS_OUTSOURCE", outsource);
        context.startActivity(intent);
    }

    /**
     * Shows the fragment class for the tab position and hides the other three classes of the
     * current role's set, all in one transaction that attachFragment and hideFragment add their
     * steps to. Exceptions are printed rather than rethrown, so a failed switch, such as a commit
     * after the state is saved, does not crash the screen.
     */
    private void showFragments(int position) {
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            switch (position) {
                case 0:
                    if (canManage) {
                        attachFragment(transaction, GroupMapFragment.class);
                        hideFragment(transaction, RealTimeFragment.class);
                        hideFragment(transaction, CountGroupFragment.class);
                        hideFragment(transaction, AnalysisFragment.class);
                    } else {
                        attachFragment(transaction, RealTimeFragment.class);
                        hideFragment(transaction, CountGroupFragment.class);
                        hideFragment(transaction, AnalysisFragment.class);
                        hideFragment(transaction, VideoFragment.class);
                    }
                    break;
                case 1:
                    if (canManage) {
                        attachFragment(transaction, RealTimeFragment.class);
                        hideFragment(transaction, GroupMapFragment.class);
                        hideFragment(transaction, CountGroupFragment.class);
                        hideFragment(transaction, AnalysisFragment.class);
                    } else {
                        attachFragment(transaction, CountGroupFragment.class);
                        hideFragment(transaction, RealTimeFragment.class);
                        hideFragment(transaction, AnalysisFragment.class);
                        hideFragment(transaction, VideoFragment.class);
                    }
                    break;
                case 2:
                    if (canManage) {
                        attachFragment(transaction, CountGroupFragment.class);
                        hideFragment(transaction, GroupMapFragment.class);
                        hideFragment(transaction, RealTimeFragment.class);
                        hideFragment(transaction, AnalysisFragment.class);
                    } else {
                        attachFragment(transaction, AnalysisFragment.class);
                        hideFragment(transaction, RealTimeFragment.class);
                        hideFragment(transaction, CountGroupFragment.class);
                        hideFragment(transaction, VideoFragment.class);
                    }
                    break;
                case 3:
                    if (canManage) {
                        attachFragment(transaction, AnalysisFragment.class);
                        hideFragment(transaction, GroupMapFragment.class);
                        hideFragment(transaction, RealTimeFragment.class);
                        hideFragment(transaction, CountGroupFragment.class);
                    } else {
                        attachFragment(transaction, VideoFragment.class);
                        hideFragment(transaction, RealTimeFragment.class);
                        hideFragment(transaction, CountGroupFragment.class);
                        hideFragment(transaction, AnalysisFragment.class);
                    }
                    break;
            }
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        groupId = intent.getStringExtra("KEY_GROUP_ID");
        groupName = intent.getStringExtra("KEY_GROUP_NAME");
        titleView.setText(groupName);
        GroupBaseFragment groupBaseFragment = createFragment(tabLayout.getSelectedTabPosition());
        if (groupBaseFragment != null) {
            groupBaseFragment.refreshData();
        }
    }

    /**
     * Adds the four tabs for the role and selects the one named by KEY_TYPE; a missing or empty
     * type selects the first tab. For example, a manager opened with TYPE_COUNT gets position 2
     * selected, which shows CountGroupFragment. Selecting a tab here runs onTabSelected, because
     * onCreate registers the listener before calling this method.
     */
    private void initTabs() {
        String type = getIntent().getStringExtra("KEY_TYPE");
        if (canManage) {
            tabLayout.addTab(tabLayout.newTab().setText(R.string.public_map), TextUtils.isEmpty(type) || TextUtils.equals(type, "TYPE_MAP"));
            tabLayout.addTab(tabLayout.newTab().setText(R.string.monitor_real_time), TextUtils.equals(type, "TYPE_REAL_TIME"));
            tabLayout.addTab(tabLayout.newTab().setText(R.string.monitor_count), TextUtils.equals(type, "TYPE_COUNT"));
            tabLayout.addTab(tabLayout.newTab().setText(R.string.monitor_analysis), TextUtils.equals(type, "TYPE_ANALYSIS"));
        } else {
            tabLayout.addTab(tabLayout.newTab().setText(R.string.monitor_real_time), TextUtils.isEmpty(type) || TextUtils.equals(type, "TYPE_REAL_TIME"));
            tabLayout.addTab(tabLayout.newTab().setText(R.string.monitor_count), TextUtils.equals(type, "TYPE_COUNT"));
            tabLayout.addTab(tabLayout.newTab().setText(R.string.monitor_analysis), TextUtils.equals(type, "TYPE_ANALYSIS"));
            tabLayout.addTab(tabLayout.newTab().setText(R.string.monitor_video), TextUtils.equals(type, "TYPE_VIDE0"));
        }
        // Outsourced screens hide the strip's whole parent. canManage is false then, and the
        // outsourced start passes no type, so the real-time tab is the one shown.
        if (outsourced) {
            ViewGroup parent = (ViewGroup) tabLayout.getParent();
            parent.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_monitor_activity);

        messageView = (MessageViewWidget) findViewById(R.id.nav_message);

        groupId = getIntent().getStringExtra("KEY_GROUP_ID");
        groupName = getIntent().getStringExtra("KEY_GROUP_NAME");
        outsourced = getIntent().getBooleanExtra("KEY_IS_OUTSOURCE", false);

        // If reading the current user's roles throws, for example because there is no user, the
        // error is printed and canManage stays false, which gives the non-manager tab set.
        try {
            canManage = !outsourced && AppConst.hasManufacturerRole(UserManager.getInstance().getUser().info.roles);
        } catch (Exception e) {
            e.printStackTrace();
        }

        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(groupName);
        // Tapping the title opens the group's machine list, but only in non-outsourced mode.
        if (!outsourced) {
            titleView.setOnClickListener(this);
        }
        findViewById(R.id.back).setOnClickListener(this);

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // Registered before initTabs so that the tab selected there triggers the first
        // showFragments.
        tabLayout.setOnTabSelectedListener(this);
        initTabs();
        MonitorManager.openGuide(this);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        showFragments(tabLayout.getSelectedTabPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public String getGroupId() {
        return groupId;
    }

    /**
     * Reports the outsourced flag to the fragments.
     */
    @Override
    public boolean isShowAll() {
        return outsourced;
    }

    /**
     * Reports canManage to the fragments.
     */
    @Override
    public boolean isEditable() {
        return canManage;
    }

    @Override
    public String getGroupName() {
        return groupName;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.title:
                ListActivity.startByGroup(this, groupId);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the message icon each time the screen comes back to the foreground.
        if (messageView != null) {
            messageView.refreshIcon();
        }
    }
}
