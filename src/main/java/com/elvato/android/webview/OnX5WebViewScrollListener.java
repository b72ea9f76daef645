package com.elvato.android.webview;

/**
 * Scroll callbacks of X5WebView, each with the page's new scroll y in pixels.
 */
public interface OnX5WebViewScrollListener {

    void onScrollDown(int scrollY);

    void onScrollUp(int scrollY);
}
