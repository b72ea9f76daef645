/*
 * Plain stand-in for the Tencent ad SDK's splash ad, written from its caller in this project
 * (TencentPlatform): loads without showing, and showAd puts it into a container, reports the
 * exposure and dismisses it by a tap on "Skip" or after 3 seconds.
 */
package com.qq.e.ads.splash;

import android.content.Context;
import android.view.ViewGroup;

import com.elvato.standin.AdPlaceholder;
import com.qq.e.comm.util.PlaceholderAd;

public class SplashAD {

    private final String posId;

    private final SplashADListener listener;

    public SplashAD(Context context, String posId, SplashADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchAdOnly() {
        PlaceholderAd.load(posId, listener::onNoAD, () -> listener.onADLoaded(PlaceholderAd.expiry()));
    }

    public void showAd(ViewGroup container) {
        container.addView(AdPlaceholder.splashView(PlaceholderAd.adView(container.getContext(), "splash"),
                listener::onADDismissed, listener::onADDismissed), ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        PlaceholderAd.MAIN.post(listener::onADExposure);
    }
}
