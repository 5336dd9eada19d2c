/*
 * Hosts the outside-process lists for one type, read from the launching intent's data. "bid" and
 * "publish" get three tabbed pages for states 0, 1 and 2, "attention" gets a single page with the
 * tab bar hidden, and any other type gets no pages. Each page is an OutsideProcessListFragment
 * that receives its type, state and service mode through its arguments. The title follows the
 * type, and the add button, shown only for "publish", opens OutsideProcessAddActivity with the
 * current service mode.
 */
package com.quavora.jcloud.taskresources;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.quavora.jcloud.BaseActivity;
import com.quavora.jcloud.R;
import com.quavora.jcloud.outsideprocess.OutsideProcessAddActivity;

public class OutsideProcessListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the intent in onCreate; it must be set before getTitleText runs.
     */
    protected String type;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private boolean serviceMode;
    /**
     * Pages keyed by position; its size is the pager's page count.
     */
    private SparseArray<OutsideProcessListFragment> fragments = new SparseArray<>();

    public static void start(Activity activity, String type) {
        Intent intent = new Intent(activity, OutsideProcessListActivity.class);
        // The type travels as the intent's data URI and is read back unchanged with toString() in
        // onCreate.
        intent.setData(Uri.parse(type));
        activity.startActivity(intent);
    }

    /**
     * A subclass can override this to put every page and the add screen into service mode.
     */
    protected boolean isService() {
        return false;
    }

    protected String getTitleText() {
        String replaceTitle;
        // Switching on a null type throws, so this must run after onCreate has set type.
        switch (type) {
            case "bid":
                replaceTitle = getString(R.string.outside_process_bid);
                break;
            case "publish":
                replaceTitle = getString(R.string.outside_process_publish);
                break;
            case "attention":
                replaceTitle = getString(R.string.outside_process_attention);
                break;
            default:
                replaceTitle = getString(R.string.home_menu_outside_processing);
                break;
        }
        return replaceTitle;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.add:
                OutsideProcessAddActivity.start(this, serviceMode);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        serviceMode = isService();
        // getData() must be non-null; start() always sets it.
        type = getIntent().getData().toString();
        setContentView(R.layout.task_resources_outside_process_list_activity);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.add).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(getTitleText());
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // All three pages are built every time, but only those put into fragments below are shown.
        OutsideProcessListFragment fragmentBeginIn = new OutsideProcessListFragment();
        Bundle bundleBeginIn = new Bundle();
        bundleBeginIn.putBoolean("is_service", serviceMode);
        bundleBeginIn.putString("type", type);
        bundleBeginIn.putInt("state", 0);
        fragmentBeginIn.setArguments(bundleBeginIn);
        OutsideProcessListFragment fragmentHandling = new OutsideProcessListFragment();
        Bundle bundleHandling = new Bundle();
        bundleHandling.putBoolean("is_service", serviceMode);
        bundleHandling.putString("type", type);
        bundleHandling.putInt("state", 1);
        fragmentHandling.setArguments(bundleHandling);
        OutsideProcessListFragment fragmentComplete = new OutsideProcessListFragment();
        Bundle bundleComplete = new Bundle();
        bundleComplete.putBoolean("is_service", serviceMode);
        bundleComplete.putString("type", type);
        bundleComplete.putInt("state", 2);
        fragmentComplete.setArguments(bundleComplete);

        switch (type) {
            case "bid":
            case "publish":
                findViewById(R.id.add).setVisibility(View.VISIBLE);
                // For "bid" this hides the add button again, so only "publish" ends with it
                // visible.
                if (!"publish".equals(type)) {
                    findViewById(R.id.add).setVisibility(View.GONE);
                }
                fragments.put(0, fragmentBeginIn);
                fragments.put(1, fragmentHandling);
                fragments.put(2, fragmentComplete);
                break;
            case "attention":
                findViewById(R.id.add).setVisibility(View.GONE);
                // With a single page the tab bar has nothing to switch between, so its container
                // is hidden.
                findViewById(R.id.tab_layout_container).setVisibility(View.GONE);
                fragments.put(0, fragmentBeginIn);
                break;
            // An unknown type leaves fragments empty, so the pager shows no pages.
            default:
                break;
        }

        // A limit of two keeps up to two pages on each side of the current one, so with three
        // pages none is torn down while swiping.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Returns the pre-built instance for that position.
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                String title = "";
                // Titles follow position 0, 1 and 2, which matches the state value each page was
                // given in its arguments.
                switch (position) {
                    case 0:
                        title = getString(R.string.task_resources_outside_process_biding);
                        break;
                    case 1:
                        title = getString(R.string.task_resources_outside_process_processing);
                        break;
                    case 2:
                        title = getString(R.string.task_resources_outside_process_finish);
                        break;
                }
                return title;
            }
        });

        // Creates one tab per page from the adapter's page titles.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
