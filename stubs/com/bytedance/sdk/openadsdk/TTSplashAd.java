/*
 * Plain stand-in for the ByteDance ad SDK's splash ad, written from its caller in this project
 * (ByteDancePlatform): taking its view shows it, reports the show, and ends it by a tap on "Skip"
 * or after 3 seconds.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

import com.elvato.standin.AdPlaceholder;

public final class TTSplashAd {

    private final Context context;

    private AdInteractionListener listener;

    TTSplashAd(Context context) {
        this.context = context;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public View getSplashView() {
        AdInteractionListener l = listener;
        View view = AdPlaceholder.splashView(PlaceholderAd.adView(context, "splash"), l::onAdSkip,
                l::onAdTimeOver);
        // The placeholder leads nowhere when tapped, so it reports interaction type 0.
        PlaceholderAd.MAIN.post(() -> l.onAdShow(view, 0));
        return view;
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
