/*
 * Plain stand-in for the ByteDance ad SDK's ad loader, written from its caller in this project
 * (ByteDancePlatform): a load succeeds for a known code id and fails with 40006 otherwise, both
 * on the main looper.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import java.util.Collections;
import java.util.List;

public final class TTAdNative {

    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        load(slot, listener, () -> {
            listener.onRewardVideoAdLoad(new TTRewardVideoAd());
            listener.onRewardVideoCached();
        });
    }

    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        load(slot, listener, () -> listener.onNativeExpressAdLoad(Collections.singletonList(
                new TTNativeExpressAd(context, slot.expressViewWidth, slot.expressViewHeight))));
    }

    public void loadSplashAd(AdSlot slot, SplashAdListener listener) {
        load(slot, listener, () -> listener.onSplashAdLoad(new TTSplashAd(context)));
    }

    private static void load(AdSlot slot, ErrorListener listener, Runnable onLoad) {
        PlaceholderAd.MAIN.post(() -> {
            if (PlaceholderAd.isKnown(slot.codeId)) {
                onLoad.run();
            } else {
                listener.onError(40006, "unknown code id: " + slot.codeId);
            }
        });
    }

    /**
     * What the three load listeners share.
     */
    public interface ErrorListener {
        void onError(int code, String message);
    }

    public interface RewardVideoAdListener extends ErrorListener {
        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    public interface NativeExpressAdListener extends ErrorListener {
        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface SplashAdListener extends ErrorListener {
        void onSplashAdLoad(TTSplashAd ad);

        void onTimeout();
    }
}
