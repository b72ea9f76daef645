/*
 * Posted to the UI thread by WebActivity.onGameExit; it tells the SDK game listener the game
 * exited, then finishes the given activity.
 */
package com.norroro.iadsdk.webview;

import com.norroro.iadsdk.JrIadSdk;

public class ExitRunnable implements Runnable {
    public final WebActivity activity;
    public ExitRunnable(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        JrIadSdk.getInstance().gameListener.onGameExit();
        activity.finish();
    }
}
