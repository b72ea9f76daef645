/*
 * Plain stand-in for the Tencent ad SDK's express reward video, written from its caller in this
 * project (TencentPlatform): a loaded ad lasts 30 minutes and can be shown once; a show plays it
 * through at once, reporting show, exposure, reward, completion and close on the main looper.
 */
package com.qq.e.ads.rewardvideo2;

import android.app.Activity;
import android.content.Context;

import com.qq.e.comm.util.PlaceholderAd;

public class ExpressRewardVideoAD {

    private final String posId;

    private final ExpressRewardVideoAdListener listener;

    private long expireTimestamp;

    private boolean shown;

    public ExpressRewardVideoAD(Context context, String posId, ExpressRewardVideoAdListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        shown = false;
        PlaceholderAd.load(posId, listener::onError, () -> {
            expireTimestamp = PlaceholderAd.expiry();
            listener.onAdLoaded();
            listener.onVideoCached();
        });
    }

    public boolean hasShown() {
        return shown;
    }

    public long getExpireTimestamp() {
        return expireTimestamp;
    }

    public void showAD(Activity activity) {
        shown = true;
        PlaceholderAd.MAIN.post(() -> {
            listener.onShow();
            listener.onExpose();
            listener.onReward();
            listener.onVideoComplete();
            listener.onClose();
        });
    }
}
