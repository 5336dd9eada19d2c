/*
 * Searches info resources and, when no keyword is given, shows the server's search history as
 * tappable suggestions. The keyword from the intent data is URL-decoded and kept as the label for
 * every later search, while typed text becomes the keyword argument. One recycler switches between
 * the history adapter and the result adapter, depending on which request answered last or on the
 * cancel button. Searches start from the keyboard's search action or from a tapped suggestion, and
 * both go through doSearch.
 */
package com.quavora.jcloud.inforesources;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.quavora.jcloud.BaseActivity;
import com.quavora.jcloud.R;
import com.quavora.jcloud.api.ApiClient;
import com.quavora.jcloud.base.okhttp.BaseRequest;
import com.quavora.jcloud.base.recyclerview.BaseListRecyclerView;
import com.quavora.jcloud.base.util.JsonUtil;
import com.quavora.jcloud.base.util.ToastUtil;
import com.quavora.jcloud.common.bean.InfoResBean;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class InfoResSearchActivity extends BaseActivity implements View.OnClickListener {

    private String keyword;
    private EditText searchEdit;
    private BaseListRecyclerView resultRecycler;
    private SearchSuggestAdapter historyAdapter;
    private InfoResAdapter resultAdapter;
    private View progressLayout;
    private List<String> historyList;

    public static void start(Activity activity, String keyword) {
        Intent intent = new Intent(activity, InfoResSearchActivity.class);
        // Uri.parse keeps the string as given, so onCreate reads back the same text;
        // InfoResActivity passes an empty string here.
        intent.setData(Uri.parse(keyword));
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Decoding turns percent escapes and plus signs into characters. A malformed escape
            // throws IllegalArgumentException, which is caught and leaves keyword null, so the
            // screen falls back to history.
            keyword = URLDecoder.decode(getIntent().getData().toString(), "utf-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        setContentView(R.layout.info_res_search_activity);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        progressLayout = findViewById(R.id.circle_progressBar_layout);

        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    doSearch();
                    return true;
                }
                return false;
            }
        });

        resultRecycler = (BaseListRecyclerView) findViewById(R.id.result_recycler);
        historyAdapter = new SearchSuggestAdapter(new SearchSuggestAdapter.OnSuggestClickListener() {
            @Override
            public void onSuggestClick(String keyword) {
                // The text is set before doSearch because doSearch reads the query back from the
                // edit field.
                searchEdit.setText(keyword);
                doSearch();
            }
        });
        resultAdapter = new InfoResAdapter();

        // A keyword from the intent is sent as the label with no typed keyword; an empty or null
        // keyword loads history instead.
        if (!TextUtils.isEmpty(keyword)) {
            search(keyword, "");
        } else {
            loadHistory();
        }
    }

    /**
     * Label and keyword are separate arguments. Results replace whatever the result adapter held
     * and make it the recycler's adapter.
     */
    private void search(String label, String keyword) {
        ApiClient.searchInfoByKeyword(label, keyword, new BaseRequest.ResponseCallback() {
            @Override
            public void onFailure(int code, String message) {
                if (!isDestroyedOrFinishing()) {
                    ToastUtil.showToast(message);
                    progressLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSuccess(String response) {
                if (!isDestroyedOrFinishing()) {
                    progressLayout.setVisibility(View.GONE);
                    List<InfoResBean> resultList = JsonUtil.fromJsonList(response, new TypeToken<List<InfoResBean>>() {
                    });
                    resultRecycler.setAdapter(resultAdapter);
                    resultAdapter.setItems(resultList);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private String getKeyword() {
        return searchEdit.getText().toString().trim();
    }

    /**
     * The text is trimmed, so blank input such as "  " starts nothing. The field keyword goes as
     * the label: a screen opened with pumps where the user types valve calls
     * searchInfoByKeyword("pumps", "valve").
     */
    private void doSearch() {
        String keyword = getKeyword();
        if (!keyword.isEmpty()) {
            progressLayout.setVisibility(View.VISIBLE);
            resultRecycler.removeAllViews();
            search(this.keyword, keyword);
        }
    }

    private void loadHistory() {
        ApiClient.searchInfo(new BaseRequest.ResponseCallback() {
            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                progressLayout.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                progressLayout.setVisibility(View.GONE);
                List<String> resultList = JsonUtil.fromJsonList(response, new TypeToken<List<String>>() {
                });

                // Kept so that cancel can show the history again without another request.
                historyList = resultList;
                resultRecycler.removeAllViews();
                resultRecycler.setAdapter(historyAdapter);
                historyAdapter.setItems(historyList);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.cancel:
                searchEdit.setText("");
                searchEdit.setHint(R.string.public_search);
                resultRecycler.removeAllViews();
                resultRecycler.setAdapter(historyAdapter);
                // historyList stays null if history was never loaded, for example when the screen
                // opened with a keyword; the history adapter is then attached without new items.
                if (historyList != null) {
                    historyAdapter.setItems(historyList);
                }
                break;
        }
    }
}
