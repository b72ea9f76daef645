package com.elvato.android.webview;

import com.elvato.android.webview.params.ColorParam;
import com.elvato.android.webview.params.LoadParams;
import com.elvato.android.webview.params.OpenUrlParams;
import com.elvato.android.webview.params.ShowParams;

/**
 * What the page asks of its screen through IadBridge. The bridge calls these on the WebView's
 * JavaScript thread, not the main thread; params are null when the page's JSON did not parse.
 */
public interface WebViewListener {

    void changeTopBarColor(ColorParam param);

    void onOpenNewWindows(OpenUrlParams openUrlParams);

    void onLoadRewardVideo(LoadParams loadParams);

    void onShowRewardVideo(ShowParams showParams);

    void bindWechat();

    /**
     * @param shareContent the page's share JSON, as JsonUtils.parseWXShareParams reads it
     */
    void shareToWechat(String shareContent);

    void onLogoutWechat();

    void onHideToolBar(boolean hide);

    void closeCurrentWindow();

    void onEvent(String event);
}
