/*
 * Plain stand-in for the Tencent ad SDK's banner, written from its caller in this project
 * (TencentPlatform): a frame that takes the placeholder ad in once it is received.
 */
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.widget.FrameLayout;

import com.qq.e.comm.util.PlaceholderAd;

public class UnifiedBannerView extends FrameLayout {

    private final String posId;

    private final UnifiedBannerADListener listener;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        PlaceholderAd.load(posId, listener::onNoAD, () -> {
            addView(PlaceholderAd.adView(getContext(), "banner"));
            listener.onADReceive();
            listener.onADExposure();
        });
    }

    public void destroy() {
        removeAllViews();
    }
}
