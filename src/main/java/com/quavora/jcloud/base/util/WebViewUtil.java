/*
 * Configures a WebView for in-app browsing and later wipes its state. setupWebView sets scrolling,
 * touch focus, zoom, JavaScript, storage and cache options, keeps link clicks inside the view and
 * lets the back key walk its history. clearWebView stops loading, clears the cache, form data,
 * history, SSL choices and cookies, and blanks the page.
 */
package com.quavora.jcloud.base.util;

import android.content.Context;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView utility
 */
public class WebViewUtil
{
  /**
   * System config web view default configs
   *
   * @param webView web view
   * @return the configured web view
   */
  public static WebView setupWebView(final WebView webView)
  {
    webView.setHorizontalScrollBarEnabled(false);
    webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    webView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction())
        {
          case MotionEvent.ACTION_UP:
          case MotionEvent.ACTION_DOWN:
            // Returning false below lets the WebView still handle the touch itself, so this
            // listener only adds focus.
            if (!v.hasFocus())
            {
              v.requestFocus();
            }
            break;
        }
        return false;
      }
    });

    WebSettings webSettings = webView.getSettings();
    webSettings.setJavaScriptEnabled(true);
    webSettings.setUseWideViewPort(true);
    webSettings.setSupportZoom(true);
    webSettings.setBuiltInZoomControls(true);
    // Pinch zoom stays enabled while the on-screen zoom buttons are hidden.
    webSettings.setDisplayZoomControls(false);
    webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    webSettings.setLoadWithOverviewMode(true);

    webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
    webSettings.setDatabaseEnabled(false);
    webSettings.setAppCacheEnabled(false);
    webSettings.setDomStorageEnabled(false);
    webSettings.setSaveFormData(false);
    webSettings.setDomStorageEnabled(false);
    webSettings.setAllowFileAccess(false);
    webSettings.setSavePassword(false);

    // API 13 and below use the older TextSize setting; later versions pin text zoom at 100
    // percent.
    if(Build.VERSION.SDK_INT <= 13)
    {
      webSettings.setTextSize(WebSettings.TextSize.NORMAL);
    }
    else
    {
      webSettings.setTextZoom(100);
    }

    if(Build.VERSION.SDK_INT <= 9)
    {
      webView.setInitialScale(150);
    }

    if(Build.VERSION.SDK_INT >= 21)
    {
      webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
    }

    webView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url)
      {
        view.loadUrl(url);
        return false;
      }
    });
    // webView back logic
    webView.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event)
      {
        if(event.getAction() == KeyEvent.ACTION_DOWN)
        {
          // Back is consumed only on key down and only when there is history to go back to;
          // otherwise false passes the key on to the activity.
          if(keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack())
          {
            webView.goBack();
            return true;
          }
        }
        return false;
      }
    });
    return webView;
  }

  public static void clearWebView(Context context, WebView myWebView)
  {
    try
    {
      // A null view makes this a no-op; any exception along the way is printed and swallowed, and
      // the steps after it are skipped.
      if(myWebView != null)
      {
        myWebView.stopLoading();
        // Passing false limits clearing to the in-memory cache and leaves the disk files in place.
        myWebView.clearCache(false);
        myWebView.clearFormData();
        myWebView.clearHistory();
        myWebView.clearSslPreferences();
        myWebView.clearMatches();
        // CookieSyncManager has to be created before use on older releases; sync() then writes the
        // cookie removal to storage.
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        if(cookieManager != null)
        {
          cookieManager.setAcceptCookie(true);
          cookieManager.removeSessionCookie();
          cookieManager.removeAllCookie();
          cookieSyncManager.sync();
        }
        myWebView.loadUrl("about:blank");// clear webview background pic.
      }
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
  }
}
