/*
 * Hosts the manufacturer monitor with two tabs, real-time and early warning. onCreate selects the
 * first tab. Each tab click updates the selected state of both tab views and calls showTab, which
 * changes the visible fragment in one transaction.
 */
package com.quavora.jcloud.monitor.manufacturer;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.quavora.jcloud.BaseActivity;
import com.quavora.jcloud.R;

public class ManufacturerMonitorActivity extends BaseActivity
        implements View.OnClickListener {
    private View realTimeTab;
    private View earlyWarningTab;

    /**
     * Builds one transaction that passes the chosen fragment class to attachFragment and the other
     * to hideFragment, then commits it. An index other than 0 or 1 commits an empty transaction,
     * and any exception is printed and swallowed.
     */
    private void showTab(int tabIndex) {
        try {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            switch (tabIndex) {
                case 0:
                    attachFragment(fragmentTransaction,
                            RealTimeFragment.class);
                    hideFragment(fragmentTransaction,
                            EarlyWarningFragment.class);
                    break;
                case 1:
                    attachFragment(fragmentTransaction,
                            EarlyWarningFragment.class);
                    hideFragment(fragmentTransaction,
                            RealTimeFragment.class);
                    break;
            }
            fragmentTransaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manufacturer_monitor_activity);

        findViewById(R.id.back).setOnClickListener(this);

        this.realTimeTab = findViewById(R.id.real_time);
        // Marked selected to match the showTab(0) call at the end of onCreate.
        this.realTimeTab.setSelected(true);
        this.realTimeTab.setOnClickListener(this);

        this.earlyWarningTab = findViewById(R.id.early_warning);
        this.earlyWarningTab.setOnClickListener(this);

        showTab(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;

            case R.id.real_time:
                // Both tab views are set on every click, so exactly one appears selected.
                this.realTimeTab.setSelected(true);
                this.earlyWarningTab.setSelected(false);
                showTab(0);
                break;

            case R.id.early_warning:
                this.realTimeTab.setSelected(false);
                this.earlyWarningTab.setSelected(true);
                showTab(1);
                break;
        }
    }
}
