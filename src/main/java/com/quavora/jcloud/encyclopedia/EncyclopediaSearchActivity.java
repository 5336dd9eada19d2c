/*
 * Encyclopedia search: the user picks a system from a list overlay, types a keyword, and gets
 * results split into three tabs for repair solutions, parameters and hardware. Each tab is an
 * EncyclopediaSearchListFragment. search() sends the chosen system and the keyword. searchCallback
 * parses three arrays from one JSON object into fixList, argsList and hardwareList, passes them to
 * the fragments, and refreshes the tab titles, which show each list's count. The system list
 * overlay (sysLayout) slides up out of view when results arrive or a system is picked, and returns
 * on cancel or when the screen opens with no keyword. The visible progress overlay also acts as
 * the in-flight flag that blocks a second search.
 */
package com.quavora.jcloud.encyclopedia;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.quavora.jcloud.BaseActivity;
import com.quavora.jcloud.LifeCNCApp;
import com.quavora.jcloud.R;
import com.quavora.jcloud.api.ApiClient;
import com.quavora.jcloud.base.okhttp.BaseRequest;
import com.quavora.jcloud.base.recyclerview.LoadMoreAdapter;
import com.quavora.jcloud.base.util.JsonUtil;
import com.quavora.jcloud.base.util.ToastUtil;
import com.quavora.jcloud.common.util.CommonUtils;
import com.quavora.jcloud.common.bean.EncyclopediaBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EncyclopediaSearchActivity extends BaseActivity implements View.OnClickListener {

    private View sysLayout;
    /**
     * Reassigned in instantiateItem to the fragments the pager actually attaches, so setData and
     * clearData reach the instances on screen.
     */
    private EncyclopediaSearchListFragment fixFragment;
    private EncyclopediaSearchListFragment argsFragment;
    private EncyclopediaSearchListFragment hardwareFragment;
    private EditText searchEdit;
    /**
     * Null until a system is picked and empty after cancel; search sends an empty string in both
     * cases.
     */
    private String system;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private View progressLayout;

    /**
     * Set at the end of onCreate so the first window focus gain, after layout, decides whether to
     * show the system list.
     */
    private boolean focusCheckPending;

    /**
     * These lists hold the full parsed results and feed the tab title counts; each fragment keeps
     * its own copy, trimmed for display.
     */
    private List<EncyclopediaBean> fixList = new ArrayList<>();
    private List<EncyclopediaBean> argsList = new ArrayList<>();
    private List<EncyclopediaBean> hardwareList = new ArrayList<>();

    /**
     * The keyword travels as the intent's data string; null is turned into an empty string before
     * parsing, so an absent keyword reads back as empty in onCreate.
     */
    public static void start2(String text, Context context) {
        Intent intent = new Intent(context, EncyclopediaSearchActivity.class);
        intent.setData(Uri.parse(text != null ? text : ""));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.encyclopedia_search_activity);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);

        progressLayout = findViewById(R.id.circle_progressBar_layout);
        progressLayout.setVisibility(View.GONE);

        fixFragment = new EncyclopediaSearchListFragment();
        argsFragment = new EncyclopediaSearchListFragment();
        hardwareFragment = new EncyclopediaSearchListFragment();

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int i) {
                EncyclopediaSearchListFragment f = null;
                switch (i) {
                    case 0:
                        f = fixFragment;
                        break;

                    case 1:
                        f = argsFragment;
                        break;

                    case 2:
                        f = hardwareFragment;
                        break;
                }
                return f;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // FragmentPagerAdapter can return a fragment the FragmentManager already holds,
                // for example after the activity is recreated, without calling getItem. The fields
                // are therefore updated to whichever instance comes back.
                Object o = super.instantiateItem(container, position);
                switch (position) {
                    case 0:
                        fixFragment = (EncyclopediaSearchListFragment) o;
                        break;

                    case 1:
                        argsFragment = (EncyclopediaSearchListFragment) o;
                        break;

                    case 2:
                        hardwareFragment = (EncyclopediaSearchListFragment) o;
                        break;
                }
                return o;
            }

            @Override
            public int getCount() {
                return 3;
            }

            private String formatCount(int count) {
                // Caps the count shown in a tab title: 12 shows as "12", 50 as "50", and 51 or
                // more as "50+".
                return count > 50 ? "50+" : String.valueOf(count);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Titles are recomputed from the list sizes whenever the adapter is notified,
                // which is how the tab counts change after a search or a cancel.
                String title = "";
                switch (position) {
                    case 0:
                        // 维修方案
                        title = getString(R.string.encyclopedia_repair_format, formatCount(fixList.size()));
                        break;

                    case 1:
                        // 参数
                        title = getString(R.string.encyclopedia_param_format, formatCount(argsList.size()));
                        break;

                    case 2:
                        // 硬件配置
                        title = getString(R.string.encyclopedia_hardware_format, formatCount(hardwareList.size()));
                        break;
                }
                return title;
            }
        });
        tabLayout.setupWithViewPager(viewPager);

        searchEdit = (EditText) findViewById(R.id.search_edit);
        String text = getIntent().getDataString();
        searchEdit.setText(text);
        // Places the cursor after the prefilled keyword.
        searchEdit.setSelection(text.length());
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;
                switch (actionId) {
                    // The keyboard's search action submits the same way as the search button and
                    // consumes the event; other actions fall through to default handling.
                    case EditorInfo.IME_ACTION_SEARCH: {
                        submitSearch();
                        result = true;
                    }
                    break;
                }
                return result;
            }
        });

        initSystemList();

        // A keyword passed in through start2 is searched at once; with none, the user starts from
        // the system list.
        if (!TextUtils.isEmpty(text)) {
            search();
        }
        focusCheckPending = true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Acts only once: the flag is cleared before the check, so later focus changes, such as
        // returning from the detail screen, do not reopen the system list.
        if (hasFocus && focusCheckPending) {
            focusCheckPending = false;
            try {
                if (TextUtils.isEmpty(getKeyword())) {
                    // 无搜索词, 显示系统选择列表
                    showSearchBar(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back: {
                onBackPressed();
            }
            break;

            case R.id.cancel: { // 恢复系统选择列表
                // Resets the screen: the system list slides back, the keyword and all three
                // fragments and lists are emptied, and the tab titles refresh to zero counts. The
                // chosen system is also forgotten, and the generic hint comes back.
                showSearchBar(true);
                searchEdit.setText("");
                fixFragment.clearData();
                argsFragment.clearData();
                hardwareFragment.clearData();
                fixList.clear();
                argsList.clear();
                hardwareList.clear();
                viewPager.getAdapter().notifyDataSetChanged();
                system = "";
                searchEdit.setHint(R.string.encyclopedia_hint_recovery_solution);
            }
            break;

            case R.id.search: { // 搜索按钮
                submitSearch();
            }
            break;
        }
    }

    /**
     * Does nothing when the list is already visible. With clearKeyword, the list animates back to
     * translation 0 and becomes visible as that animation starts. Without it, the list is made
     * visible at once and its translation is not changed. Either way, the keyboard is hidden.
     */
    private void showSearchBar(boolean clearKeyword) {
        if (sysLayout.getVisibility() != View.VISIBLE) {
            Runnable send = new Runnable() {
                @Override
                public void run() {
                    sysLayout.setVisibility(View.VISIBLE);
                    CommonUtils.hideKeyboard(EncyclopediaSearchActivity.this, searchEdit);
                }
            };
            if (clearKeyword) {
                sysLayout.animate().translationY(0).setDuration(200).setInterpolator(new DecelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        send.run();
                    }
                }).start();
            } else {
                send.run();
            }
        }
    }

    private void hideSearchBar(boolean showKeyboard) {
        // Slides the list up by its own height over 200 ms and hides it when the animation ends.
        // With showKeyboard, the edit box then takes focus and the keyboard opens, ready for
        // typing.
        if (sysLayout.getVisibility() != View.GONE) {
            Animator.AnimatorListener listener = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    sysLayout.setVisibility(View.GONE);

                    if (showKeyboard) {
                        searchEdit.setFocusable(true);
                        searchEdit.requestFocus();
                        CommonUtils.showKeyboard(EncyclopediaSearchActivity.this, searchEdit);
                    }
                }
            };
            sysLayout.animate().translationY(-sysLayout.getHeight()).setDuration(200).setInterpolator(new DecelerateInterpolator()).setListener(listener).start();
        }
    }

    private void initSystemList() {
        sysLayout = findViewById(R.id.sys_layout);
        RecyclerView recycler = (RecyclerView) sysLayout.findViewById(R.id.recycler);
        SystemAdapter adapter = new SystemAdapter();
        adapter.setItems(LifeCNCApp.getCncField().getSysType());
        recycler.setAdapter(adapter);
    }

    private String getKeyword() {
        // Trimmed, so a keyword of only spaces counts as empty and is never searched.
        return searchEdit.getText().toString().trim();
    }

    private void search() {
        String keyword = getKeyword();
        if (!keyword.isEmpty()) {
            progressLayout.setVisibility(View.VISIBLE);
            ApiClient.searchBaike(system != null ? system : "", keyword, searchCallback);
        }
    }

    private void submitSearch() {
        // A visible progress overlay means a search is already in flight, so repeated taps or key
        // presses are ignored until it finishes.
        if (progressLayout.getVisibility() != View.VISIBLE) {
            CommonUtils.hideKeyboard(this, searchEdit);
            search();
        }
    }

    private class SystemAdapter extends LoadMoreAdapter<String> {

        @Override
        protected RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
            return new SystemViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.encyclopedia_search_sys_item, parent, false)
            );
        }

        @Override
        protected void bindContentViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            final String data = getItem(position);
            ((SystemViewHolder) viewHolder).nameView.setText(data);
        }

        private class SystemViewHolder extends ClickableViewHolder {

            TextView nameView;

            public SystemViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.name);
                itemView.setOnClickListener(this);
            }

            @Override
            protected void onItemClick(View view, int pos) {
                // Records the picked system and names it in the hint. With no text typed, the list
                // slides away and the keyboard opens. With text already typed, the list slides
                // away and the search runs at once with the new system.
                system = getItem(pos);
                searchEdit.setHint(getString(R.string.encyclopedia_hint_system, system));
                // length() counts the raw text, so spaces alone take the second branch, where
                // search() then sends nothing because the trimmed keyword is empty.
                if (searchEdit.length() == 0) {
                    hideSearchBar(true);
                } else {
                    hideSearchBar(false);
                    submitSearch();
                }
            }
        }
    }

    /**
     * A failed search only clears the progress overlay and shows no message.
     */
    private BaseRequest.Callback searchCallback = new BaseRequest.ResponseCallback() {

        private void hideProgress() {
            progressLayout.setVisibility(View.GONE);
        }

        @Override
        public void onFailure(int code, String message) {
            if (!isDestroyedOrFinishing()) {
                hideProgress();
            }
        }

        @Override
        public void onSuccess(String responseText) {
            if (!isDestroyedOrFinishing()) {
                try {
                    JSONObject data = new JSONObject(responseText);
                    List<EncyclopediaBean> list;
                    // Each array is read by its key; a missing key gives optString's empty string,
                    // which is what reaches fromJsonList.
                    list = JsonUtil.fromJsonList(data.optString("fix"), new TypeToken<List<EncyclopediaBean>>() {
                    });
                    fixList.clear();
                    // The list is cleared and refilled in place, so the field stays the same
                    // instance the title counts read from.
                    fixList.addAll(list);
                    fixFragment.setData(fixList);

                    list = JsonUtil.fromJsonList(data.optString("args"), new TypeToken<List<EncyclopediaBean>>() {
                    });
                    argsList.clear();
                    argsList.addAll(list);
                    argsFragment.setData(argsList);

                    list = JsonUtil.fromJsonList(data.optString("hardware"), new TypeToken<List<EncyclopediaBean>>() {
                    });
                    hardwareList.clear();
                    hardwareList.addAll(list);
                    hardwareFragment.setData(hardwareList);

                    // Tells the pager its data changed, so the tab titles and their counts are
                    // rebuilt.
                    viewPager.getAdapter().notifyDataSetChanged();

                    // With no results in any category, the list overlay stays where it is and a
                    // toast reports it; otherwise the overlay slides away to reveal the tabs.
                    if (fixList.isEmpty() && argsList.isEmpty() && hardwareList.isEmpty()) {
                        ToastUtil.showToast(R.string.encyclopedia_search_no_result);
                    } else {
                        hideSearchBar(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                hideProgress();
            }
        }
    };

}
