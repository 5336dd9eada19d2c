/*
 * Main screen shown after login. onCreate sends the user to the login screen when nobody is logged
 * in; otherwise it wires the four tab buttons, registers the force-logout receiver and push, and
 * shows the first tab. TAB_IDS and TABS are parallel arrays indexed by tab, and showTab selects
 * one button and shows its fragment while hiding the others, all in a single transaction.
 * currentTab also marks that setup finished, which onDestroy uses to decide whether the receiver
 * needs unregistering.
 */
package com.quavora.jcloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.quavora.jcloud.base.BaseApplication;
import com.quavora.jcloud.guide.GuideHelper;
import com.quavora.jcloud.home.HomeFragment;
import com.quavora.jcloud.login.LoginActivity;
import com.quavora.jcloud.me.MeFragment;
import com.quavora.jcloud.me.UserManager;
import com.quavora.jcloud.repair.diagnose.DiagnoseFragment;
import com.quavora.jcloud.taskresources.TaskResourcesFragment;
import com.tencent.android.tpush.XGPushManager;

/**
 * 主界面：首页、任务资源、诊断、我的四个页签。未登录时转到登录。
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Must keep the same order and length as TABS, since index i pairs a button with its fragment.
     */
    private static final int[] TAB_IDS = {R.id.tab_home, R.id.tab_task_resources, R.id.tab_diagnose, R.id.tab_me};

    private static final Class<?>[] TABS = {HomeFragment.class, TaskResourcesFragment.class,
            DiagnoseFragment.class, MeFragment.class};

    /**
     * 任意请求返回 -22 时 ApiClient 广播强制登出：清除用户并回到登录
     */
    private final BroadcastReceiver forceLogoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UserManager.getInstance().clearUser();
            Intent login = new Intent(context, LoginActivity.class);
            // Clears the existing task so the user cannot go back to this screen after being
            // logged out.
            login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(login);
            finish();
        }
    };

    /**
     * Stays -1 until the first showTab, so showTab(0) is not skipped and onDestroy can tell an
     * activity that left early in onCreate.
     */
    private int currentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!UserManager.getInstance().isLoggedIn()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            // Returns before setContentView and registration, leaving currentTab at -1 so
            // onDestroy does not unregister a receiver that was never registered.
            return;
        }
        setContentView(R.layout.main_activity);
        for (int id : TAB_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        registerReceiver(forceLogoutReceiver, new IntentFilter("com.quavora.jcloud.FORCE_LOGOUT"));
        // 登录期间接收推送；退出登录时 MeFragment 注销
        XGPushManager.registerPush(this, null);
        showTab(0);
        GuideHelper.show2(this, AppConst.guideMainKey);
        BaseApplication.getInstance().checkVersion(this);
    }

    @SuppressWarnings("unchecked")
    private void showTab(int index) {
        // Repeated taps on the tab already shown do nothing.
        if (index == currentTab) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < TABS.length; i++) {
            findViewById(TAB_IDS[i]).setSelected(i == index);
            if (i == index) {
                attachFragment(transaction, (Class<? extends Fragment>) TABS[i]);
            } else {
                hideFragment(transaction, (Class<? extends Fragment>) TABS[i]);
            }
        }
        transaction.commit();
        currentTab = index;
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == v.getId()) {
                showTab(i);
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (currentTab >= 0) {
            unregisterReceiver(forceLogoutReceiver);
        }
        super.onDestroy();
    }
}
