package com.elvato.android.webview;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that drops repeated clicks: onMultiClick runs only when the previous accepted
 * click was at least MIN_CLICK_INTERVAL ms ago.
 */
public abstract class OnMultiClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_INTERVAL = 500;
    private long mLastClickTime = -MIN_CLICK_INTERVAL;

    public abstract void onMultiClick(View view);

    @Override
    public void onClick(View view) {
        long now = SystemClock.elapsedRealtime();
        if (now - mLastClickTime >= MIN_CLICK_INTERVAL) {
            mLastClickTime = now;
            onMultiClick(view);
        }
    }
}
