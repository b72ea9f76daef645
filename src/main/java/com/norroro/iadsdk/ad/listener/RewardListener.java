/*
 * Turns a reward video platform's callbacks into SlotListener's shared steps for load, load
 * failure and show. Click, reward, close and skip go straight to the slot, each with the slot's
 * placeId.
 */
package com.norroro.iadsdk.ad.listener;

import android.content.Context;

import com.norroro.iadsdk.ad.BaseJrAd;
import com.norroro.iadsdk.ad.platform.AdPlatform;

public abstract class RewardListener extends SlotListener {

    public RewardListener(BaseJrAd slot, Context context) {
        super(slot, context);
    }

    public void onRewardVideoLoadSuccess(AdPlatform platform) {
        onLoaded(platform);
    }

    public void onRewardVideoLoadFailed(AdPlatform platform) {
        onPlatformFailed(platform);
    }

    public void onRewardVideoShowSuccess(AdPlatform platform) {
        onShown(platform);
    }

    /**
     * A show failure does not fall back to another platform the way a load failure can through
     * onPlatformFailed; it reports code 103 to the slot.
     */
    public void onRewardVideoShowFailed(AdPlatform platform) {
        onFail(103);
    }

    public void onRewardVideoClicked() {
        slot.onClicked(slot.placeId);
    }

    public void onRewardVideoRewarded() {
        slot.onRewardVideoReward(slot.placeId);
    }

    public void onRewardVideoClosed() {
        slot.onClosed(slot.placeId);
    }

    public void onSkip() {
        slot.onRewardVideoSkipped(slot.placeId);
    }
}
