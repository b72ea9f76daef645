/*
 * Adapts the ByteDance ad SDK (TTAdSdk) to the AdPlatform callbacks for three formats: reward
 * video, splash and banner. Each load method gets a TTAdNative from the SDK's ad manager, builds
 * an AdSlot from the position code, and stores the delivered ad in a field. The matching show or
 * create method later reads that field, so a load must come before a show. SDK listener events are
 * forwarded to the base class's on… report methods. SDK error codes become "p"-prefixed strings,
 * while local failures are reported as plain numeric strings. destroy clears all three ad fields
 * and destroys the banner.
 */
package com.norroro.iadsdk.ad.platform;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.norroro.iadsdk.ad.listener.BannerListener;
import com.norroro.iadsdk.ad.listener.RewardListener;
import com.norroro.iadsdk.ad.listener.SplashListener;
import com.norroro.iadsdk.network.entity.PlatformInfo;

import java.util.List;

/**
 * 字节平台
 */

public final class ByteDancePlatform extends AdPlatform {

    /**
     * Set only when the SDK delivers a loaded reward ad; initPlatform clears it first, so
     * showRewardVideo reports failure until the new load arrives.
     */
    public TTRewardVideoAd rewardVideoAd = null;

    /**
     * Filled by loadSplash's success callback and read by createSplashView; each loadSplash clears
     * it before requesting.
     */
    public TTSplashAd splashAd = null;

    /**
     * The one express banner from the last load; loadBanner destroys the previous one before
     * replacing it, and createBannerView returns its view.
     */
    public TTNativeExpressAd bannerAd = null;

    /**
     * Keep banner show success and load success to one report per loaded banner; loadBanner
     * resets them.
     */
    public boolean exposureReported;

    /**
     * Guards the load-success report in onRenderSuccess, while exposureReported guards the
     * show-success report in onAdShow.
     */
    public boolean renderReported;

    public ByteDancePlatform(int positionId, int gameAppId, PlatformInfo platformConfig) {
        super(positionId, gameAppId, platformConfig);
    }

    /**
     * Builds the string from the code alone, so code 40018 with any message gives "p40018"; the
     * prefix keeps SDK codes apart from the plain numeric strings used for local failures.
     */
    public static String buildErrorCode(int code, String msg) {
        return "p" + code;
    }

    @Override
    public void initPlatform(Context context, String posCode) {
        // Clearing first means a show issued during a reload fails instead of replaying the
        // previous ad.
        rewardVideoAd = null;
        TTAdManager adManager = TTAdSdk.getAdManager();
        TTAdNative adNative = adManager.createAdNative(context);
        // The slot gets the SDK's 2 (horizontal) in landscape and 1 (vertical) for any other value.
        int orient = context.getResources().getConfiguration().orientation;
        // A new native loader is created from the given context for every load.
        adNative.loadRewardVideoAd(new AdSlot.Builder()
                        .setCodeId(posCode)
                        .setOrientation(orient == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1)
                        .build(),
                new TTAdNative.RewardVideoAdListener() {

                    @Override
                    public void onError(int code, String message) {
                        AdLog.log(Log.ERROR, "AdPlatformByteDance",
                                "reward ad load error code " + code + " mess " + message);
                        onRewardVideoLoadFailed(ByteDancePlatform.buildErrorCode(code, message));
                    }

                    @Override
                    public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                        // The ad is kept here but success is reported only from
                        // onRewardVideoCached below.
                        rewardVideoAd = ttRewardVideoAd;
                    }

                    @Override
                    public void onRewardVideoCached() {
                        onRewardVideoLoadSuccess();
                    }
                });
    }

    @Override
    public void showRewardVideo(Activity activity) {
        // Null when no load has delivered an ad since the last initPlatform, or after destroy.
        if (rewardVideoAd == null) {
            AdLog.log(Log.ERROR, "AdPlatformByteDance", "reward ad is not available");
            onRewardVideoShowFailed(String.valueOf(101));
            return;
        }
        // The interaction listener is attached on each show; show, click, close and video-error
        // events go to the base report methods, and video completion is ignored.
        rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

            @Override
            public void onAdShow() {
                onRewardVideoShowSuccess();
            }

            @Override
            public void onAdVideoBarClick() {
                onRewardVideoClicked();
            }

            @Override
            public void onAdClose() {
                onRewardVideoClosed();
            }

            @Override
            public void onVideoComplete() {
            }

            @Override
            public void onVideoError() {
                onRewardVideoShowFailed(String.valueOf(204));
            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName,
                                       int errorCode, String errorMsg) {
                // Reward is reported only when the SDK verifies it; the amount, name and error
                // arguments are not passed on.
                if (rewardVerify) {
                    onRewardVideoRewarded();
                }
            }

            @Override
            public void onSkippedVideo() {
                AdLog.log(Log.DEBUG, "AdPlatform", getPlatformName() + " on skipped");
                // Skip goes straight to the RewardListener instead of a base report method, and is
                // skipped when no listener is set.
                RewardListener listener = ByteDancePlatform.this.rewardVideoListener;
                if (listener != null) {
                    listener.onSkip();
                }
            }
        });
        // Any exception from the SDK show is logged and becomes a show-failure report instead of
        // reaching the caller.
        try {
            rewardVideoAd.showRewardVideoAd(activity);
        } catch (Exception e) {
            AdLog.logException("AdPlatformByteDance", null, e);
            onRewardVideoShowFailed(String.valueOf(999));
        }
    }

    @Override
    public void loadBanner(Activity activity, String posCode, int sizeW, int sizeH) {
        // The previous banner is destroyed and both report flags are reset, so the next banner can
        // report load and show once each.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        bannerAd = null;
        exposureReported = false;
        renderReported = false;
        TTAdManager adManager = TTAdSdk.getAdManager();
        TTAdNative adNative = adManager.createAdNative(activity);
        // Requests exactly one express banner at the accepted size sizeW × sizeH, with deep links
        // allowed.
        adNative.loadBannerExpressAd(new AdSlot.Builder()
                        .setCodeId(posCode)
                        .setSupportDeepLink(true)
                        .setAdCount(1)
                        .setExpressViewAcceptedSize(sizeW, sizeH)
                        .build(),
                new TTAdNative.NativeExpressAdListener() {

                    @Override
                    public void onError(int code, String message) {
                        onBannerLoadFailed(ByteDancePlatform.buildErrorCode(code, message));
                    }

                    @Override
                    public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                        // A null or empty list is a load failure with code "200".
                        if (list == null || list.isEmpty()) {
                            onBannerLoadFailed(
                                    String.valueOf(200));
                            return;
                        }
                        bannerAd = list.get(0);
                        // A null first element takes a different path: it logs a show failure,
                        // calls the BannerListener's onFail with 103 and reports event 35 with
                        // "200", instead of onBannerLoadFailed.
                        if (bannerAd == null) {
                            AdLog.log(Log.ERROR, "AdPlatformByteDance", "banner ad is not available");
                            String err = String.valueOf(200);
                            AdLog.log(Log.DEBUG, "AdPlatform", getPlatformName() + " show banner fail: " + err);
                            BannerListener listener = ByteDancePlatform.this.bannerListener;
                            if (listener != null) {
                                listener.onFail(103);
                            }
                            reportEvent(35, err);
                            return;
                        }
                        bannerAd.setExpressInteractionListener(
                                new TTNativeExpressAd.ExpressAdInteractionListener() {

                                    @Override
                                    public void onAdClicked(View view, int type) {
                                        onBannerClicked();
                                    }

                                    @Override
                                    public void onAdShow(View view, int type) {
                                        // Only the first onAdShow after a load is reported; later
                                        // calls are ignored until loadBanner resets the flag.
                                        if (!exposureReported) {
                                            onBannerShowSuccess();
                                            exposureReported = true;
                                        }
                                    }

                                    @Override
                                    public void onRenderFail(View view, String msg, int code) {
                                        // Render failure counts as a load failure, because load
                                        // success is reported only after rendering.
                                        onBannerLoadFailed(ByteDancePlatform.buildErrorCode(code, msg));
                                    }

                                    @Override
                                    public void onRenderSuccess(View view, float width, float height) {
                                        // Load success is tied to rendering, not to
                                        // onNativeExpressAdLoad, so the view is ready when success
                                        // is reported.
                                        if (!renderReported) {
                                            onBannerLoadSuccess();
                                            renderReported = true;
                                        }
                                    }
                                });
                        // Rendering triggers onRenderSuccess or onRenderFail; without it a
                        // delivered banner would report no load result.
                        bannerAd.render();
                    }
                });
    }

    @Override
    public View createSplashView(Activity activity) {
        // With no splash loaded, failure "200" is reported and null is returned, so callers must
        // handle a null view.
        if (splashAd == null) {
            AdLog.log(Log.ERROR, "AdPlatformByteDance", "splash ad is not available");
            onSplashShowFailed(String.valueOf(200));
            return null;
        }
        // The listener is attached at view creation; a skip goes directly to the SplashListener,
        // while click, show and time-over use base report methods.
        splashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {

            @Override
            public void onAdClicked(View view, int type) {
                onSplashClicked();
            }

            @Override
            public void onAdShow(View view, int type) {
                onSplashShowSuccess();
            }

            @Override
            public void onAdSkip() {
                AdLog.log(Log.DEBUG, "AdPlatform", getPlatformName() + " splash skipped");
                SplashListener listener = ByteDancePlatform.this.splashListener;
                if (listener != null) {
                    listener.onSkip();
                }
            }

            @Override
            public void onAdTimeOver() {
                onSplashTimeOver();
            }
        });
        return splashAd.getSplashView();
    }

    @Override
    public void loadSplash(Context context, String posCode, int sizeW, int sizeH) {
        // Clearing first makes createSplashView fail until this load succeeds.
        splashAd = null;
        TTAdManager adManager = TTAdSdk.getAdManager();
        TTAdNative adNative = adManager.createAdNative(context);
        // The requested image size comes from sizeW and sizeH.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(posCode).setImageAcceptedSize(sizeW, sizeH).build();
        adNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {

            @Override
            public void onError(int code, String message) {
                onSplashLoadFailed(ByteDancePlatform.buildErrorCode(code, message));
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                splashAd = ttSplashAd;
                onSplashLoadSuccess();
            }

            @Override
            public void onTimeout() {
                // A load timeout is reported as "203", with no "p" prefix because it is not an SDK
                // error code.
                onSplashLoadFailed(String.valueOf(203));
            }
        });
    }

    @Override
    public View createBannerView(Activity activity) {
        // Returns the express view that loadBanner's render step produced for the stored banner.
        return bannerAd.getExpressAdView();
    }

    @Override
    public int getPlatformType() {
        // Platform type 2; TencentPlatform returns 1.
        return 2;
    }

    @Override
    public String getPlatformName() {
        return "ByteDance";
    }

    @Override
    public void destroy() {
        // Base teardown runs first; the reward and splash references are then dropped, and only
        // the banner gets an SDK destroy call.
        super.destroy();
        if (rewardVideoAd != null) {
            rewardVideoAd = null;
        }
        if (splashAd != null) {
            splashAd = null;
        }
        if (bannerAd != null) {
            bannerAd.destroy();
            bannerAd = null;
        }
    }
}
