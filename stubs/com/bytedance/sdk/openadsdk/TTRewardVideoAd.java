/*
 * Plain stand-in for the ByteDance ad SDK's reward video, written from its caller in this project
 * (ByteDancePlatform): a show plays the video through at once, reporting show, verified reward,
 * completion and close on the main looper.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public final class TTRewardVideoAd {

    private RewardAdInteractionListener listener;

    TTRewardVideoAd() {
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        RewardAdInteractionListener l = listener;
        PlaceholderAd.MAIN.post(() -> {
            l.onAdShow();
            l.onRewardVerify(true, 1, "reward", 0, null);
            l.onVideoComplete();
            l.onAdClose();
        });
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName,
                            int errorCode, String errorMsg);

        void onSkippedVideo();
    }
}
