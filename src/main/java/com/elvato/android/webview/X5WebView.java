package com.elvato.android.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The game page's WebView, inflated from jrelement_activity_web. It reports vertical scrolling to
 * its scroll listener.
 */
public class X5WebView extends WebView {

    private OnX5WebViewScrollListener mScrollListener;

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnX5WebViewScrollListener(OnX5WebViewScrollListener scrollListener) {
        mScrollListener = scrollListener;
    }

    /**
     * Scrolling down the page makes the scroll y grow and is reported as onScrollDown; any other
     * change as onScrollUp. Both get the new scroll y.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mScrollListener == null) {
            return;
        }
        if (t > oldt) {
            mScrollListener.onScrollDown(t);
        } else {
            mScrollListener.onScrollUp(t);
        }
    }
}
