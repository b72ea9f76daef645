/*
 * Asks the page's willCloseCurrentWindow function whether the WebActivity may close. Unless the
 * page answers with the string "0", it runs ExitRunnable on the UI thread.
 */
package com.norroro.iadsdk.webview;

import android.util.Log;

import com.norroro.iadsdk.ad.platform.AdLog;

import com.tencent.smtt.sdk.ValueCallback;

/**
 * 询问页面是否允许关闭，返回值不为"0"时关闭当前页面
 */
public class WillCloseRunnable implements Runnable {

    public final WebActivity activity;

    public WillCloseRunnable(WebActivity webActivity) {
        activity = webActivity;
    }

    @Override
    public void run() {
        activity.webView.evaluateJavascript("javascript:willCloseCurrentWindow()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                AdLog.log(Log.DEBUG, "WebActivity", " willCloseCurrentWindow  receive value " + value);
                // The result arrives JSON-encoded, so only a returned string "0" appears quoted
                // and blocks closing. A number 0 or null still closes.
                if (!"\"0\"".equals(value)) {
                    activity.runOnUiThread(new ExitRunnable(activity));
                }
            }
        });
    }
}
