/*
 * Searches spare parts by keyword, optionally within a field. One recycler shows either the user's
 * past search keywords or the results, by swapping its adapter. A keyword passed in the starting
 * Intent is searched at once; otherwise the history is loaded. Results are sorted by the first
 * character of sn, and letterIndex records the first result position for each leading character.
 * That index supplies the side bar letters and the position to scroll to when a letter is touched.
 * Cancel clears the search and shows the history again, reusing the cached keywords when they were
 * already loaded.
 */
package com.quavora.jcloud.spareparts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.quicksidebar.QuickSideBarTipsView;
import com.bigkoo.quicksidebar.QuickSideBarView;
import com.google.gson.reflect.TypeToken;
import com.quavora.jcloud.BaseActivity;
import com.quavora.jcloud.R;
import com.quavora.jcloud.api.ApiClient;
import com.quavora.jcloud.base.okhttp.BaseRequest;
import com.quavora.jcloud.base.recyclerview.BaseListRecyclerView;
import com.quavora.jcloud.base.util.JsonUtil;
import com.quavora.jcloud.base.util.ToastUtil;
import com.quavora.jcloud.common.bean.SparePartsBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

public class SparePartsSearchActivity extends BaseActivity implements View.OnClickListener {

    private EditText searchEdit;
    private QuickSideBarView sideBar;
    private QuickSideBarTipsView sideBarTips;
    private BaseListRecyclerView resultRecycler;
    private SearchSuggestAdapter searchHistoryAdapter;
    private SparePartsSearchAdapter resultAdapter;
    private String fieldName;
    /**
     * Maps a leading sn character to its first position in the sorted results. LinkedHashMap keeps
     * insertion order, which here is the sort order, so the side bar lists letters in result
     * order. The map is cleared and rebuilt on each successful search.
     */
    private LinkedHashMap<String, Integer> letterIndex = new LinkedHashMap<>();
    private View progressLayout;
    private List<String> historyKeywords;

    // Orders parts by the first character of their sn
    Comparator<SparePartsBean> snComparator = new Comparator<SparePartsBean>() {
        // Subtracts char codes, so the order is by Unicode value: 'A' (65) comes before 'a' (97),
        // and digits come before letters. Equal first characters, or a null bean on either side,
        // compare as 0, and Collections.sort is stable, so such parts keep their server order.
        public int compareBeans(SparePartsBean o1, SparePartsBean o2) {
            if (o1 != null && o2 != null) {
                return o1.sn.charAt(0) - o2.sn.charAt(0);
            }
            return 0;
        }

        @Override
        public int compare(SparePartsBean o1, SparePartsBean o2) {
            return compareBeans(o1, o2);
        }
    };

    /**
     * The field name and keyword travel as extras, and either may be absent: onCreate loads
     * history when the keyword is empty, and search sends an empty field when it is null.
     */
    public static void start(Activity activity, String fieldName, String keyword) {
        Intent intent = new Intent(activity, SparePartsSearchActivity.class);
        intent.putExtra("key_field", fieldName);
        intent.putExtra("key_name", keyword);
        activity.startActivity(intent);
    }


    /**
     * The text is trimmed, so input made only of spaces counts as empty and does not start a
     * search.
     */
    private String getKeyword() {
        return searchEdit.getText().toString().trim();
    }

    /**
     * A blank keyword is ignored silently: no request is sent and the list is not changed.
     */
    private void search() {
        String searchKey = getKeyword();
        if (!searchKey.isEmpty()) {
            progressLayout.setVisibility(View.VISIBLE);
            resultRecycler.removeAllViews();
            ApiClient.searchPartsByKeyword(fieldName != null ? fieldName : "", searchKey, new BaseRequest.ResponseCallback() {
                @Override
                public void onFailure(int errorCode, String msg) {
                    // The result is applied only when isDestroyedOrFinishing() returns false.
                    if (!isDestroyedOrFinishing()) {
                        ToastUtil.showToast(msg);
                        progressLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onSuccess(String response) {
                    if (!isDestroyedOrFinishing()) {
                        progressLayout.setVisibility(View.GONE);
                        List<SparePartsBean> searchResultList = JsonUtil.fromJsonList(response, new TypeToken<List<SparePartsBean>>() {
                        });
                        // Sorting must happen before letterIndex is built, because each letter's
                        // position is its first occurrence in the sorted list. For example, sns
                        // B1, A2, B3 sort to A2, B1, B3 and give A→0, B→1.
                        Collections.sort(searchResultList, snComparator);
                        // The results adapter is set again on every search, because the history
                        // view may have replaced it.
                        resultRecycler.setAdapter(resultAdapter);
                        resultAdapter.setItems(searchResultList);
                        letterIndex.clear();
                        int size = searchResultList.size();
                        String firstLetter;
                        for (int i = 0; i < size; ++i) {
                            // substring(0, 1) takes the same first character the comparator sorted
                            // by, as a String key for the side bar.
                            firstLetter = searchResultList.get(i).sn.substring(0, 1);
                            if (!letterIndex.containsKey(firstLetter)) {
                                letterIndex.put(firstLetter, i);
                            }
                        }
                        // The side bar shows only the letters present in the results, in sorted
                        // order.
                        sideBar.setLetters(new ArrayList<>(letterIndex.keySet()));
                        sideBar.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Unlike search, these callbacks do not check whether the activity is finishing. They hide the
     * spinner and show the keywords in the shared recycler.
     */
    private void loadHistory() {
        ApiClient.searchParts(new BaseRequest.ResponseCallback() {
            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                progressLayout.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                progressLayout.setVisibility(View.GONE);
                List<String> keywords = JsonUtil.fromJsonList(response, new TypeToken<List<String>>() {
                });
                // Cached so that cancel can show history again without another request. If the
                // parse gives null, the cache stays null and cancel will load the history again.
                historyKeywords = keywords;
                resultRecycler.removeAllViews();
                resultRecycler.setAdapter(searchHistoryAdapter);
                searchHistoryAdapter.setItems(historyKeywords);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spareparts_search_activity);
        this.fieldName = getIntent().getStringExtra("key_field");
        String searchKey = getIntent().getStringExtra("key_name");
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        progressLayout = findViewById(R.id.circle_progressBar_layout);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    handled = true;
                }
                return handled;
            }
        });
        resultRecycler = (BaseListRecyclerView) findViewById(R.id.result_recycler);
        sideBar = (QuickSideBarView) findViewById(R.id.quickSideBarView);
        sideBarTips = (QuickSideBarTipsView) findViewById(R.id.quickSideBarTipsView);
        sideBar.setOnQuickSideBarTouchListener(new com.bigkoo.quicksidebar.a.a() {
            @Override
            public void a(String letter, int position, float y) {
                sideBarTips.a(letter, position, y);
                // The list jumps only for letters present in letterIndex, to the first result that
                // starts with that letter.
                if (letterIndex.containsKey(letter)) {
                    int index = letterIndex.get(letter);
                    resultRecycler.scrollToPosition(index);
                }
            }

            @Override
            public void a(boolean show) {
                // The tip's visibility follows the show flag, and INVISIBLE keeps its layout
                // space.
                sideBarTips.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            }
        });
        searchHistoryAdapter = new SearchSuggestAdapter(new SearchSuggestAdapter.SuggestClickListener() {
            @Override
            public void onSuggestClick(String name) {
                // A tapped past keyword is put in the box and searched at once, so the results
                // match what the field shows.
                searchEdit.setText(name);
                search();
            }
        });
        resultAdapter = new SparePartsSearchAdapter();
        // The side bar and its tip stay hidden until a search succeeds.
        sideBar.setVisibility(View.GONE);
        sideBarTips.setVisibility(View.GONE);
        // A keyword from the Intent is searched at once and history is not loaded, so
        // historyKeywords stays null until cancel loads it.
        if (!TextUtils.isEmpty(searchKey)) {
            searchEdit.setText(searchKey);
            search();
        } else {
            loadHistory();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.cancel:
                // Cancel returns to the history view. It clears the box and the side bar letters,
                // swaps the history adapter back in, and empties it first so no old items stay
                // while history reloads.
                searchEdit.setText("");
                searchEdit.setHint(R.string.public_search);
                sideBar.setLetters(new ArrayList<String>());
                sideBar.setVisibility(View.GONE);
                sideBarTips.setVisibility(View.GONE);
                resultRecycler.removeAllViews();
                resultRecycler.setAdapter(searchHistoryAdapter);
                searchHistoryAdapter.setItems(new ArrayList<String>());
                // Cached keywords are reused without a request. History is fetched only when none
                // have been loaded yet.
                if (historyKeywords != null) {
                    searchHistoryAdapter.setItems(historyKeywords);
                } else {
                    loadHistory();
                }
                break;
        }
    }
}
