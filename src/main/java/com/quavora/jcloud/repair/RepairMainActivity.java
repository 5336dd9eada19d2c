/*
 * Two-tab screen that switches between a mart fragment and a task fragment chosen by the user's
 * roles. onCreate reads the roles and the requested tab, adjusts the tab for processor and
 * fix-worker users, then calls selectTab. selectTab updates the tab highlight and, in a single
 * transaction, shows one fragment while hiding the other.
 */
package com.quavora.jcloud.repair;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.quavora.jcloud.AppConst;
import com.quavora.jcloud.BaseActivity;
import com.quavora.jcloud.BaseFragment;
import com.quavora.jcloud.R;
import com.quavora.jcloud.me.UserManager;
import com.quavora.jcloud.repair.company.CompanyTaskFragment;
import com.quavora.jcloud.repair.mart.MartFragment;
import com.quavora.jcloud.repair.tourist.TouristFragment;
import com.quavora.jcloud.repair.user.UserTaskFragment;

import java.util.List;

/**
 * 商城和任务的tab页面
 */

public class RepairMainActivity extends BaseActivity implements View.OnClickListener {


    private View martTab;
    private View taskTab;
    /**
     * Roles of the logged-in user. They are read once in onCreate and used again by
     * getDefaultFragmentClass.
     */
    private List<String> roles;

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                onBackPressed();
                break;
            case R.id.mart:
                selectTab(0);
                break;
            case R.id.task:
                selectTab(1);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.repair_main_activity);

        findViewById(R.id.back).setOnClickListener(this);

        martTab = findViewById(R.id.mart);
        martTab.setOnClickListener(this);

        taskTab = findViewById(R.id.task);
        taskTab.setOnClickListener(this);


        roles = UserManager.getInstance().getUser().info.roles;

        int curTab = getIntent().getIntExtra("KEY_TAB", 0);

        // Processor users never see the mart: its tab and the menu bar are hidden, a plain title
        // is shown, and tab 1 is forced whatever the intent asked for.
        if (AppConst.hasProcessorRole(roles)) {
            martTab.setVisibility(View.GONE);
            findViewById(R.id.menu_layout).setVisibility(View.GONE);
            findViewById(R.id.title).setVisibility(View.VISIBLE);
            // only the task tab is available here
            curTab = 1;
        }else if (AppConst.hasRole("ROLE_FIX_WORKER")){
            String taskType = getIntent().getStringExtra("KEY_TASK_TYPE");
            // A fix worker asking for tab 1 with task type "0" is sent to tab 0 instead. The extra
            // is removed so later reads of this intent no longer see it.
            if (curTab == 1 && TextUtils.equals(taskType, "0")) {
                getIntent().removeExtra("KEY_TASK_TYPE");
                curTab = 0;
            }
        }

        selectTab(curTab);
    }

    private void selectTab(int pos) {
        updateTabState(pos);
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Each case attaches the wanted fragment and hides the other in the same transaction.
            // A position other than 0 or 1 commits an empty transaction.
            switch (pos) {
                case 0:
                    attachFragment(transaction, MartFragment.class);
                    hideFragment(transaction, getDefaultFragmentClass());
                    break;

                case 1:
                    hideFragment(transaction, MartFragment.class);
                    attachFragment(transaction, getDefaultFragmentClass());
                    break;
            }
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void start(Context context, int tab, String taskType) {
        Intent intent = new Intent(context, RepairMainActivity.class);
        intent.putExtra("KEY_TAB", tab);
        // A null or empty task type is not stored, so onCreate reads it back as null.
        if (!TextUtils.isEmpty(taskType)) {
            intent.putExtra("KEY_TASK_TYPE", taskType);
        }
        context.startActivity(intent);
    }


    private void updateTabState(int pos){
        switch (pos){
            case 0:
                martTab.setSelected(true);
                taskTab.setSelected(false);
                break;

            case 1:
                martTab.setSelected(false);
                taskTab.setSelected(true);
                break;
        }
    }

    /**
     * The processor role wins over the manufacturer role. For example, roles with both give
     * UserTaskFragment, and roles with neither give TouristFragment.
     */
    private Class<? extends BaseFragment> getDefaultFragmentClass() {
        return AppConst.hasProcessorRole(roles) ?
                UserTaskFragment.class : (AppConst.hasManufacturerRole(roles) ?
                CompanyTaskFragment.class :
                TouristFragment.class);
    }

}
