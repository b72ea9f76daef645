package com.norroro.iadsdk.ad.listener;

import android.content.Context;

import com.norroro.iadsdk.ad.BaseJrAd;
import com.norroro.iadsdk.ad.platform.AdPlatform;

/**
 * Hands one platform's results to the slot that loaded it. The slot overrides onPlatformFailed
 * to report 102 or start the next platform.
 */
public abstract class SlotListener {
    public final BaseJrAd slot;
    public final Context context;

    public SlotListener(BaseJrAd slot, Context context) {
        this.slot = slot;
        this.context = context;
    }

    public abstract void onPlatformFailed(AdPlatform platform);

    /**
     * Moves the platform from loading to prepared; only the first prepared one reports load
     * success.
     */
    public void onLoaded(AdPlatform platform) {
        slot.loadingPlatformList.remove(platform);
        slot.preparedPlatformList.add(platform);
        if (slot.preparedPlatformList.size() == 1) {
            slot.onLoadSuccess(slot.placeId);
        }
    }

    /**
     * A shown ad counts toward the platform's daily limit.
     */
    public void onShown(AdPlatform platform) {
        slot.recordAd(context, platform.platformConfig.platformId);
        slot.onShowSuccess(slot.placeId);
    }

    public void onFail(int errorCode) {
        slot.onShowFailed(slot.placeId, errorCode);
    }
}
