/*
 * Turns a banner platform's callbacks into SlotListener's shared steps, so load, failure and show
 * bookkeeping work the same as for the other slot types, while a click goes straight to the slot
 * with its placeId.
 */
package com.norroro.iadsdk.ad.listener;

import android.content.Context;

import com.norroro.iadsdk.ad.BaseJrAd;
import com.norroro.iadsdk.ad.platform.AdPlatform;

public abstract class BannerListener extends SlotListener {

    public BannerListener(BaseJrAd slot, Context context) {
        super(slot, context);
    }

    public void onBannerLoadSuccess(AdPlatform platform) {
        onLoaded(platform);
    }

    public void onBannerLoadFailed(AdPlatform platform) {
        onPlatformFailed(platform);
    }

    public void onBannerShowSuccess(AdPlatform platform) {
        onShown(platform);
    }

    public void onBannerClicked() {
        slot.onClicked(slot.placeId);
    }
}
