/*
 * Turns a splash platform's callbacks into SlotListener's shared steps for load, load failure and
 * show. Click, time-over and skip go straight to the slot with its placeId.
 */
package com.norroro.iadsdk.ad.listener;

import android.content.Context;

import com.norroro.iadsdk.ad.BaseJrAd;
import com.norroro.iadsdk.ad.platform.AdPlatform;

public abstract class SplashListener extends SlotListener {

    public SplashListener(BaseJrAd slot, Context context) {
        super(slot, context);
    }

    public void onSplashLoadSuccess(AdPlatform platform) {
        onLoaded(platform);
    }

    public void onSplashLoadFailed(AdPlatform platform) {
        onPlatformFailed(platform);
    }

    public void onSplashShowSuccess(AdPlatform platform) {
        onShown(platform);
    }

    /**
     * The error text is dropped, so every splash show failure reaches the slot as code 103.
     */
    public void onSplashShowFailed(String error) {
        onFail(103);
    }

    public void onSplashClicked() {
        slot.onClicked(slot.placeId);
    }

    public void onSplashTimeOver() {
        slot.onSplashTimeOver(slot.placeId);
    }

    public void onSkip() {
        slot.onSplashSkipped(slot.placeId);
    }
}
