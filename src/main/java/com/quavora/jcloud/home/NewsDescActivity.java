/*
 * Shows a web page in a WebView under a title bar. start passes a title and a URL as extras. An
 * empty title is replaced by the page's own title once that arrives. Downloads are handed to
 * another app through an ACTION_VIEW intent, and WebViewUtil clears the WebView in onDestroy.
 */
package com.quavora.jcloud.home;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.quavora.jcloud.BaseActivity;
import com.quavora.jcloud.R;
import com.quavora.jcloud.base.util.WebViewUtil;

public class NewsDescActivity extends BaseActivity {

    /**
     * These extra keys must match the ones read in onCreate.
     */
    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, NewsDescActivity.class);
        intent.putExtra("KEY_TITLE", title);
        intent.putExtra("KEY_URL", url);
        context.startActivity(intent);
    }

    private WebView webView;
    private String title;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_news_desc_activity);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The on-screen back button behaves like the system back key.
                onBackPressed();
            }
        });
        title = getIntent().getStringExtra("KEY_TITLE");
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(title);
        webView = (WebView) findViewById(R.id.web_view);

        // Setup runs before loadUrl, so its settings apply to the first load.
        WebViewUtil.setupWebView(webView);

        String url = getIntent().getStringExtra("KEY_URL");
        webView.loadUrl(url);
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                try {
                    // Opens the download URL in whichever app handles it. If none does,
                    // startActivity throws ActivityNotFoundException, which is caught and logged,
                    // and the page is left as it is.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The title parameter shadows the field, so this checks the title from the intent.
                // A null or empty extra lets the page's title through; a title that was given is
                // kept.
                if (TextUtils.isEmpty(NewsDescActivity.this.title)) {
                    titleView.setText(title);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown of the WebView is delegated to WebViewUtil after the superclass's onDestroy.
        WebViewUtil.clearWebView(this, webView);
    }
}
