/*
 * Plain stand-in for the Tencent ad SDK's reward video, written from its caller in this project
 * (TencentPlatform): a loaded ad lasts 30 minutes and can be shown once; a show plays it through
 * at once, reporting show, exposure, reward, completion and close on the main looper.
 */
package com.qq.e.ads.rewardvideo;

import android.content.Context;

import com.qq.e.comm.util.PlaceholderAd;

public class RewardVideoAD {

    private final String posId;

    private final RewardVideoADListener listener;

    private long expireTimestamp;

    private boolean shown;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        shown = false;
        PlaceholderAd.load(posId, listener::onError, () -> {
            expireTimestamp = PlaceholderAd.expiry();
            listener.onADLoad();
            listener.onVideoCached();
        });
    }

    public boolean hasShown() {
        return shown;
    }

    public long getExpireTimestamp() {
        return expireTimestamp;
    }

    public void showAD() {
        shown = true;
        PlaceholderAd.MAIN.post(() -> {
            listener.onADShow();
            listener.onADExpose();
            listener.onReward();
            listener.onVideoComplete();
            listener.onADClose();
        });
    }
}
