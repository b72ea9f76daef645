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
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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

    /**
     * The splash ad with a "Skip" word in its top corner. A tap on it runs onSkip; otherwise
     * onTimeOver runs 3 seconds from now. Only the first of the two runs.
     */
    static View splashView(Context context, Runnable onSkip, Runnable onTimeOver) {
        FrameLayout frame = new FrameLayout(context);
        frame.addView(adView(context, "splash"), ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        TextView skip = new TextView(context);
        skip.setText("Skip");
        skip.setTextColor(Color.WHITE);
        skip.setPadding(40, 20, 40, 20);
        Runnable timeOver = () -> {
            skip.setOnClickListener(null);
            onTimeOver.run();
        };
        skip.setOnClickListener(v -> {
            skip.setOnClickListener(null);
            MAIN.removeCallbacks(timeOver);
            onSkip.run();
        });
        frame.addView(skip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        MAIN.postDelayed(timeOver, 3000);
        return frame;
    }
}
