/*
 * Plain stand-in for the Tencent ad SDK's express reward video listener, written from its caller in
 * this project (TencentPlatform).
 */
package com.qq.e.ads.rewardvideo2;

import com.qq.e.comm.util.AdError;

public interface ExpressRewardVideoAdListener {
    void onAdLoaded();

    void onVideoCached();

    void onShow();

    void onExpose();

    void onReward();

    void onClick();

    void onClose();

    void onVideoComplete();

    void onError(AdError adError);
}
