/*
 * Hosts four date-selection tabs (single day, month, year, custom range) and shows the matching
 * fragment when a tab is selected. Callers launch it through start with an initial tab position,
 * and that position picks the first selected tab. The OK button finds the fragment for the current
 * tab and calls its confirmSelection, which sets the activity result and finishes. Cancel goes
 * through onBackPressed. Positions 0–3 map to the same fragment classes in showFragment and
 * getFragment, so the two switches must stay in step.
 */
package com.quavora.jcloud.monitor.date;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.quavora.jcloud.BaseActivity;
import com.quavora.jcloud.BaseFragment;
import com.quavora.jcloud.R;

public class DateChooseActivity extends BaseActivity implements TabLayout.OnTabSelectedListener, View.OnClickListener {

    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.date_choose_activity);

        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.ok).setOnClickListener(this);

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // The listener is registered before setupTabs so that selecting the initial tab as it is
        // added fires onTabSelected and shows its fragment.
        tabLayout.setOnTabSelectedListener(this);

        setupTabs();
    }

    private void setupTabs() {
        // Defaults to the single-day tab when no position was passed; a value outside 0–3 passes
        // false for all four tabs.
        int position = getIntent().getIntExtra("KEY_SELECT_POSITION", 0);

        tabLayout.addTab(tabLayout.newTab().setText(R.string.monitor_single_day), position == 0);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.monitor_month), position == 1);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.monitor_year), position == 2);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.monitor_custom_date), position == 3);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Reads the position from the layout rather than from the tab argument; by the time this
        // callback runs, both refer to the newly selected tab.
        showFragment(tabLayout.getSelectedTabPosition());
    }

    private void showFragment(int position) {
        // All four fragments are handled in one transaction: the chosen one is attached, the
        // others are hidden, and everything is committed together. Any exception is only printed.
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            switch (position) {
                case 0: {
                    attachFragment(transaction, SingleDayFragment.class);
                    hideFragment(transaction, MonthFragment.class);
                    hideFragment(transaction, YearFragment.class);
                    hideFragment(transaction, CustomDayFragment.class);
                    break;
                }

                case 1: {
                    hideFragment(transaction, SingleDayFragment.class);
                    attachFragment(transaction, MonthFragment.class);
                    hideFragment(transaction, YearFragment.class);
                    hideFragment(transaction, CustomDayFragment.class);
                    break;
                }

                case 2: {
                    hideFragment(transaction, SingleDayFragment.class);
                    hideFragment(transaction, MonthFragment.class);
                    attachFragment(transaction, YearFragment.class);
                    hideFragment(transaction, CustomDayFragment.class);
                    break;
                }

                case 3: {
                    hideFragment(transaction, SingleDayFragment.class);
                    hideFragment(transaction, MonthFragment.class);
                    hideFragment(transaction, YearFragment.class);
                    attachFragment(transaction, CustomDayFragment.class);
                    break;
                }

                default:
                    // Unknown positions return before commit, so the transaction is discarded and
                    // the visible fragment stays as it was.
                    return;
            }

            transaction.commit();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                onBackPressed();
                break;

            case R.id.ok:
                // getFragment returns null when no fragment is found for the tab, and in that case
                // OK does nothing.
                DateBaseFragment dateFragment = getFragment(tabLayout.getSelectedTabPosition());
                if (null != dateFragment)
                    dateFragment.confirmSelection();
                break;

            default:
                break;
        }
    }

    private DateBaseFragment getFragment(int position) {
        DateBaseFragment dateFragment = null;

        switch (position) {
            case 0:
                dateFragment = (DateBaseFragment) findFragment(SingleDayFragment.class);
                break;

            case 1:
                dateFragment = (DateBaseFragment) findFragment(MonthFragment.class);
                break;

            case 2:
                dateFragment = (DateBaseFragment) findFragment(YearFragment.class);
                break;

            case 3:
                dateFragment = (DateBaseFragment) findFragment(CustomDayFragment.class);
                break;

            default:
                break;
        }

        return dateFragment;
    }

    /**
     * Starts the activity from a fragment so that its onActivityResult receives, under
     * requestCode, the extras set by confirmSelection. The position picks the initial tab.
     */
    public static void start(BaseFragment callback, int requestCode, int position) {
        Intent intent = new Intent(callback.getContext(), DateChooseActivity.class);
        intent.putExtra("KEY_SELECT_POSITION", position);
        callback.startActivityForResult(intent, requestCode);
    }
}
