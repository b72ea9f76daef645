/*
 * Extends the X5 WebView, and every constructor registers a scroll observer. The observer reports
 * the page's vertical offset and direction to an optional ScrollListener, remembering the previous
 * offset between events.
 */
package com.norroro.iadsdk.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

import com.tencent.smtt.sdk.WebView;

import java.util.Map;

public class X5WebView extends WebView {

    /**
     * Offset from the previous reported scroll event, starting at 0; compared with the current
     * offset to get the direction.
     */
    public int lastScrollY = 0;

    public ScrollListener scrollListener;

    public X5WebView(Context context, boolean privateBrowsing) {
        super(context, privateBrowsing);
        initScrollListener();
    }

    public X5WebView(Context context) {
        super(context);
        initScrollListener();
    }

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScrollListener();
    }

    public X5WebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScrollListener();
    }

    public X5WebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
        super(context, attrs, defStyle, privateBrowsing);
        initScrollListener();
    }

    public X5WebView(Context context, AttributeSet attrs, int defStyle, Map<String, Object> javascriptInterfaces, boolean privateBrowsing) {
        super(context, attrs, defStyle, javascriptInterfaces, privateBrowsing);
        initScrollListener();
    }

    public final void initScrollListener() {
        getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Events that arrive before a listener is set are dropped and do not update
                // lastScrollY.
                if (scrollListener == null)
                    return;
                //向下滑是从小到大
                if (lastScrollY < getWebScrollY()) {
                    scrollListener.onScrollChanged(getWebScrollY(), false);
                } else {
                    scrollListener.onScrollChanged(getWebScrollY(), true);
                }
                lastScrollY = getWebScrollY();
            }
        });
    }

    public void setOnX5WebViewScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }
}
