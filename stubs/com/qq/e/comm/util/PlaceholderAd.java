/*
 * Plain stand-in for part of the Tencent ad SDK, written from its callers in this project: the
 * main-looper loading the stand-in ads share, their expiry and their placeholder views.
 */
package com.qq.e.comm.util;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

public final class PlaceholderAd {

    public static final Handler MAIN = new Handler(Looper.getMainLooper());

    private PlaceholderAd() {
    }

    /**
     * Posts the load result: onLoad for a known position id (a non-empty string of digits, as
     * real ids of this network are), otherwise onError with 5004 (no ad).
     */
    public static void load(String posId, Consumer<AdError> onError, Runnable onLoad) {
        MAIN.post(() -> {
            if (posId != null && posId.matches("\\d+")) {
                onLoad.run();
            } else {
                onError.accept(new AdError(5004));
            }
        });
    }

    /**
     * Expiry of an ad loaded now, on the SystemClock.elapsedRealtime() clock: 30 minutes.
     */
    public static long expiry() {
        return SystemClock.elapsedRealtime() + TimeUnit.MINUTES.toMillis(30);
    }

    /**
     * The ad itself: a coloured text naming the platform and the kind of ad.
     */
    public static TextView adView(Context context, String kind) {
        TextView view = new TextView(context);
        view.setBackgroundColor(0xFF0B7A43);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setText("Tencent " + kind + " ad");
        return view;
    }
}
