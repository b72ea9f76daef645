/*
 * Part of the plain ad SDK stand-ins (stubs/com/bytedance, stubs/com/qq): the splash placeholder
 * that both show, written from the splash callers in this project.
 */
package com.elvato.standin;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class AdPlaceholder {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private AdPlaceholder() {
    }

    /**
     * The splash ad with a "Skip" word in its top corner. A tap on it runs onSkip; otherwise
     * onTimeOver runs 3 seconds from now. Only the first of the two runs.
     */
    public static View splashView(View ad, Runnable onSkip, Runnable onTimeOver) {
        FrameLayout frame = new FrameLayout(ad.getContext());
        frame.addView(ad, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        TextView skip = new TextView(ad.getContext());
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
