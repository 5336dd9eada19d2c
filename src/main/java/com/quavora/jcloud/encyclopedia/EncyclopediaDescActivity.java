/*
 * Detail screen for one encyclopedia entry: it shows the entry's page in a WebView and lets the
 * user toggle it as a favorite. open() serializes the bean to JSON and sends it as the intent's
 * data string, and onCreate parses it back. If that yields a bean, loadDescription loads the
 * bean's url with the user token as a header and labels the favor button from bean.favored.
 * Tapping the button calls favorBaike and takes bean.favored from the response, so the label
 * follows the server's answer rather than simply flipping.
 */
package com.quavora.jcloud.encyclopedia;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.TextView;

import com.quavora.jcloud.BaseActivity;
import com.quavora.jcloud.R;
import com.quavora.jcloud.api.ApiClient;
import com.quavora.jcloud.base.okhttp.BaseRequest;
import com.quavora.jcloud.base.util.JsonUtil;
import com.quavora.jcloud.base.util.ToastUtil;
import com.quavora.jcloud.base.util.WebViewUtil;
import com.quavora.jcloud.common.bean.EncyclopediaBean;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EncyclopediaDescActivity extends BaseActivity implements View.OnClickListener {

    private WebView webView;
    private TextView favorButton;
    private View progressLayout;
    private EncyclopediaBean bean;

    /**
     * The bean travels as JSON in the intent data rather than as an extra, so fromJson2 in
     * onCreate must read the format that toJson2 writes here.
     */
    public static void open(EncyclopediaBean bean, Context context) {
        Intent intent = new Intent(context, EncyclopediaDescActivity.class);
        intent.setData(Uri.parse(JsonUtil.toJson2(bean)));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.encyclopedia_desc_activity);
        findViewById(R.id.back).setOnClickListener(this);

        // When this yields null, no page is loaded, the favor button is never made visible or
        // wired, and taps on submit do nothing.
        bean = JsonUtil.fromJson2(getIntent().getDataString(), EncyclopediaBean.class);

        webView = (WebView) findViewById(R.id.description);
        WebViewUtil.setupWebView(webView);
        // Downloads started from the page are handed to whatever app handles ACTION_VIEW for that
        // URL instead of being fetched inside the WebView.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
        });
        favorButton = (TextView) findViewById(R.id.submit);
        progressLayout = findViewById(R.id.circle_progressBar_layout);
        // The overlay stays hidden until a favor request is in flight.
        progressLayout.setVisibility(View.GONE);

        loadDescription();
    }

    private void loadDescription() {
        if (bean != null) {
            Map<String, String> header = new HashMap<>();
            header.put("userToken", ApiClient.currentUserToken());
            webView.loadUrl(bean.url, header);

            favorButton.setVisibility(View.VISIBLE);
            favorButton.setOnClickListener(this);
            // The label names the action a tap will perform: cancel the favorite when the entry is
            // already favored, favor it otherwise.
            favorButton.setText(bean.favored ? R.string.public_cancel_favor : R.string.public_favor);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back: {
                onBackPressed();
            }
            break;

            case R.id.submit: {
                if (bean != null) {
                    progressLayout.setVisibility(View.VISIBLE);
                    ApiClient.favorBaike(bean.id, new BaseRequest.ResponseCallback() {

                        private void hideProgress() {
                            progressLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onFailure(int code, String message) {
                            // The activity may have closed before the response arrives; in that
                            // case no toast is shown and no view is touched.
                            if (!isDestroyedOrFinishing()) {
                                ToastUtil.showToast(message);
                                hideProgress();
                            }
                        }

                        @Override
                        public void onSuccess(String responseText) {
                            if (!isDestroyedOrFinishing()) {
                                ToastUtil.showToast(R.string.public_handle_success);
                                try {
                                    // optBoolean returns false when "favored" is missing or not a
                                    // boolean, so such a response shows the entry as not favored.
                                    // A response that is not a JSON object throws instead, leaving
                                    // the bean and the label unchanged while the overlay is still
                                    // hidden below.
                                    bean.favored = new JSONObject(responseText).optBoolean("favored");
                                    favorButton.setText(bean.favored ? R.string.public_cancel_favor : R.string.public_favor);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                hideProgress();
                            }
                        }
                    });
                }
            }
            break;
        }
    }

}
