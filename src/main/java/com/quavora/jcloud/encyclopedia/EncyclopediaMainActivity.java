/*
 * Hub screen with three swipeable tabs, recommended, history and favorites, each an
 * EncyclopediaBaseFragment subclass. It also has a search button that opens the search screen with
 * no keyword. The pager adapter creates the fragment for each position and supplies a localized
 * title for it. setupWithViewPager then builds the tab strip from those titles and keeps it in
 * step with the pager.
 */
package com.quavora.jcloud.encyclopedia;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.quavora.jcloud.BaseActivity;
import com.quavora.jcloud.R;

public class EncyclopediaMainActivity extends BaseActivity implements View.OnClickListener {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.encyclopedia_main_activity);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.search).setOnClickListener(this);

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // With three pages, a limit of 2 keeps all three tab fragments alive, so swiping does not
        // destroy and recreate them; each one still reloads on resume.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                // FragmentPagerAdapter calls this only when the fragment for a position does not
                // exist yet. Positions outside 0 to 2 would return null, but a count of 3 never
                // asks for them.
                EncyclopediaBaseFragment f = null;
                switch (i) {
                    case 0: // 0 推荐
                        f = new EncyclopediaRecommendFragment();
                        break;

                    case 1: // 1.浏览记录
                        f = new EncyclopediaHistoryFragment();
                        break;

                    case 2: // 2 我的收藏
                        f = new EncyclopediaCollectFragment();
                        break;
                }
                return f;
            }

            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                String title = "";
                switch (position) {
                    case 0:
                        title = getString(R.string.encyclopedia_recommend);
                        break;

                    case 1:
                        title = getString(R.string.encyclopedia_browsing_history);
                        break;

                    case 2:
                        title = getString(R.string.encyclopedia_my_collect);
                        break;
                }
                return title;
            }
        });
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back: {
                onBackPressed();
            }
            break;

            case R.id.search: {
                // An empty keyword opens search without running a query, so the search screen
                // starts on its system list.
                EncyclopediaSearchActivity.start2("", this);
            }
            break;
        }
    }

}
