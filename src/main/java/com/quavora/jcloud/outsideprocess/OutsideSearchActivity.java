/*
 * Search screen for outside processes, started in one of two modes by the boolean passed to start;
 * that mode picks the title, the tag type requested, the result adapter's mode and the flag sent
 * with each search. On creation it fetches tag suggestions into a panel; tapping a tag stores it
 * as keyword, puts it in the hint, slides the panel away and focuses the search box. Pressing the
 * keyboard's search action sends the keyword and trimmed text to getListByType, and results
 * replace the list and hide the panel. Cancel returns to the suggestion panel with text, results
 * and keyword cleared. The progress overlay's visibility doubles as the in-flight marker that
 * blocks repeat submissions.
 */
package com.quavora.jcloud.outsideprocess;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.quavora.jcloud.R;
import com.quavora.jcloud.api.ApiClient;
import com.quavora.jcloud.base.okhttp.BaseRequest;
import com.quavora.jcloud.base.recyclerview.LoadMoreAdapter;
import com.quavora.jcloud.base.util.JsonUtil;
import com.quavora.jcloud.base.util.ToastUtil;
import com.quavora.jcloud.common.bean.OutsideProcessBean;
import com.quavora.jcloud.common.util.CommonUtils;

import java.util.List;

public class OutsideSearchActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the launch extra, false when absent.
     */
    private boolean searchMode;

    private View progressLayout;
    private EditText searchEdit;
    private RecyclerView resultRecycler;
    private OutsideProcessAdapter resultAdapter;
    private View suggestionLayout;
    private RecyclerView suggestionRecycler;
    private SuggestionAdapter suggestionAdapter;

    /**
     * Selected tag; null until one is tapped and empty after cancel, both sent as an empty string.
     */
    private String keyword;

    public static void start(Context context, boolean isSearch) {
        Intent intent = new Intent(context, OutsideSearchActivity.class);
        intent.putExtra("key_is_search", isSearch);
        context.startActivity(intent);
    }

    /**
     * No-op when the panel is already visible. With animation, the panel is made visible at
     * animation start so its slide back to zero offset is seen; the keyboard is hidden either way.
     */
    private void showSuggestions(boolean animate) {
        if (suggestionLayout.getVisibility() != View.VISIBLE) {
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    suggestionLayout.setVisibility(View.VISIBLE);
                    CommonUtils.hideKeyboard(OutsideSearchActivity.this, searchEdit);
                }
            };
            if (animate) {
                suggestionLayout.animate().translationY(0).setDuration(200).setInterpolator(new DecelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        runnable.run();
                    }
                }).start();
            } else {
                runnable.run();
            }
        }
    }

    private void hideSuggestions(final boolean focusEdit) {
        if (suggestionLayout.getVisibility() != View.GONE) {
            // Slides the panel up by its own height, e.g. 300 px tall gives translationY -300, and
            // only marks it GONE once the slide ends.
            suggestionLayout.animate().translationY(-suggestionLayout.getHeight()).setDuration(200).setInterpolator(new DecelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    suggestionLayout.setVisibility(View.GONE);

                    // Only a suggestion tap asks for focus; a search result arriving leaves the
                    // keyboard closed.
                    if (focusEdit) {
                        searchEdit.setFocusable(true);
                        searchEdit.requestFocus();
                        CommonUtils.showKeyboard(OutsideSearchActivity.this, searchEdit);
                    }
                }
            }).start();
        }
    }

    /**
     * Also binds the suggestion views, so it must run before showSuggestions or hideSuggestions
     * touch suggestionLayout; onCreate calls it last for that reason.
     */
    private void loadSuggestions() {
        suggestionLayout = findViewById(R.id.sys_layout);
        TextView textView = (TextView) suggestionLayout.findViewById(R.id.name);
        textView.setText(R.string.outside_search_label);

        suggestionRecycler = (RecyclerView) suggestionLayout.findViewById(R.id.recycler);
        suggestionAdapter = new SuggestionAdapter();
        suggestionRecycler.setAdapter(suggestionAdapter);


        // Tag type "n" in search mode, "o" otherwise.
        ApiClient.getTag(searchMode ? "n" : "o", new BaseRequest.ResponseCallback() {
            @Override
            public void onError(int code, String message) {
                // Callbacks arriving after the activity is finishing or destroyed are dropped to
                // avoid touching dead views.
                if (!isDestroyedOrFinishing()) {
                    ToastUtil.showToast(message);
                    progressLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSuccess(String response) {
                if (!isDestroyedOrFinishing()) {
                    List<String> list = JsonUtil.fromJsonList(response, new TypeToken<List<String>>() {
                    });
                    suggestionAdapter.setItems(list);
                    // Shown without animation since it is the initial display.
                    showSuggestions(false);
                    progressLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    private String getSearchText() {
        // Surrounding spaces are dropped, so "  pump " searches for "pump".
        return searchEdit.getText().toString().trim();
    }

    private void search() {
        String text = getSearchText();
        // Blank text sends nothing and leaves the overlay hidden.
        if (!text.isEmpty()) {
            progressLayout.setVisibility(View.VISIBLE);
            ApiClient.getListByType(TextUtils.isEmpty(keyword) ? "" : keyword, text, searchMode, new BaseRequest.ResponseCallback() {
                @Override
                public void onError(int code, String message) {
                    if (!isDestroyedOrFinishing()) {
                        ToastUtil.showToast(message);
                        progressLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onSuccess(String response) {
                    if (!isDestroyedOrFinishing()) {
                        progressLayout.setVisibility(View.GONE);
                        // Results replace the panel without moving focus to the search box.
                        hideSuggestions(false);
                        List<OutsideProcessBean> list = JsonUtil.fromJsonList(response, new TypeToken<List<OutsideProcessBean>>() {
                        });
                        resultAdapter.setItems(list);
                    }
                }
            });
        }
    }

    private void submitSearch() {
        // While the overlay is showing a request is pending, so further submissions are ignored.
        if (progressLayout.getVisibility() != View.VISIBLE) {
            CommonUtils.hideKeyboard(OutsideSearchActivity.this, searchEdit);
            search();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            // Restores the starting state: panel back, text and results cleared, keyword emptied
            // and the default hint restored.
            case R.id.cancel:
                showSuggestions(true);
                searchEdit.setText("");
                resultAdapter.clear();
                keyword = "";
                searchEdit.setHint(R.string.public_search);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.outside_search_activity);

        searchMode = getIntent().getBooleanExtra("key_is_search", false);

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);

        ((TextView) findViewById(R.id.title)).setText(searchMode ? R.string.service_search_title : R.string.outside_search_title);

        progressLayout = findViewById(R.id.circle_progressBar_layout);

        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; other actions return false so the default
                // handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    submitSearch();
                    return true;
                }
                return false;
            }
        });

        resultRecycler = (RecyclerView) findViewById(R.id.result_recycler);
        resultAdapter = new OutsideProcessAdapter(searchMode);
        resultRecycler.setAdapter(resultAdapter);

        loadSuggestions();
    }

    /**
     * Lists the tag strings fetched in loadSuggestions.
     */
    private class SuggestionAdapter extends LoadMoreAdapter<String> {

        @Override
        protected RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
            return new SuggestionHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.encyclopedia_search_sys_item, parent, false));
        }

        @Override
        protected void bindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
            SuggestionHolder suggestionHolder = (SuggestionHolder) holder;
            suggestionHolder.suggestionText.setText(getItem(position));
        }

        private class SuggestionHolder extends ClickableViewHolder {

            TextView suggestionText;

            public SuggestionHolder(View itemView) {
                super(itemView);
                suggestionText = (TextView) itemView.findViewById(R.id.name);
                itemView.setOnClickListener(this);
            }

            @Override
            protected void onItemClick(View v, int position) {
                // The tag becomes the search filter but is not written into the text field; the
                // hint shows it instead.
                keyword = getItem(position);
                searchEdit.setHint(getString(R.string.outside_search_hint_format, keyword));
                hideSuggestions(true);
            }
        }
    }

}
