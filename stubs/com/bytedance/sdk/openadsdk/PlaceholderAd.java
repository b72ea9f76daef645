/*
 * Plain stand-in for part of the ByteDance ad SDK, written from its callers in this project: the
 * main-looper handler the stand-in ads call back through and their placeholder views.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

final class PlaceholderAd {

    static final Handler MAIN = new Handler(Looper.getMainLooper());

    private PlaceholderAd() {
    }

    /**
     * A known code id is a non-empty string of digits, as real ids of this network are.
     */
    static boolean isKnown(String codeId) {
        return codeId != null && codeId.matches("\\d+");
    }

    /**
     * The ad itself: a coloured text naming the platform and the kind of ad.
     */
    static TextView adView(Context context, String kind) {
        TextView view = new TextView(context);
        view.setBackgroundColor(0xFF1A4FD6);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setText("ByteDance " + kind + " ad");
        return view;
    }
}
