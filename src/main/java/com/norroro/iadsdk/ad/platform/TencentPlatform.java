/*
 * Adapts the Tencent ad SDK (com.qq.e) to the AdPlatform callbacks for reward video, splash and
 * banner. Reward video comes in an express form and a plain form. initPlatform chooses the form by
 * looking up the position code in the platform config's place list, and keeps that choice in
 * rewardType so showRewardVideo uses the same form. A splash is only fetched at load time. It is
 * shown later into a LinearLayout sized from the load request, after a check against the stored
 * expiry time. Each banner load replaces the previous view and resets flags that keep load and
 * show success to one report each. SDK errors become "p"-prefixed codes, and local failures use
 * plain numeric strings.
 */
package com.norroro.iadsdk.ad.platform;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.norroro.iadsdk.network.entity.PlaceInfo;
import com.norroro.iadsdk.network.entity.PlatformInfo;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.rewardvideo2.ExpressRewardVideoAD;
import com.qq.e.ads.rewardvideo2.ExpressRewardVideoAdListener;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 腾讯
 */

public class TencentPlatform extends AdPlatform {

    /**
     * Set by initPlatform when rewardType is 2 and read by showRewardVideo's plain branch.
     */
    public RewardVideoAD rewardVideoAd = null;

    /**
     * Set by initPlatform when rewardType is 1 and read by showRewardVideo's express branch.
     */
    public ExpressRewardVideoAD expressRewardVideoAd = null;

    public SplashAD splashAd = null;

    /**
     * Expiry from onADLoaded, compared with SystemClock.elapsedRealtime() in createSplashView;
     * while it is still 0 that check always fails the show.
     */
    public long expireTimestamp = 0L;

    /**
     * Width and height from the last loadSplash, used for the splash container's layout params.
     */
    public int adWidth = 0;

    public int adHeight = 0;

    public UnifiedBannerView bannerView = null;

    /**
     * Set by the first onADReceive after a load, which alone reports load success.
     */
    public boolean receiveReported;

    /**
     * Keep banner load and show success to one report per loaded banner; loadBanner resets them.
     */
    public boolean exposureReported;

    /**
     * 1 selects the express form and 2 the plain form; any other value, including 0 when no place
     * matches, makes load and show fail with "205".
     */
    public int rewardType;

    public TencentPlatform(int positionId, int gameAppId, PlatformInfo platformConfig) {
        super(positionId, gameAppId, platformConfig);
    }

    public static String buildErrorCode(AdError adError) {
        // The result is "p" plus the SDK error code, e.g. error code 6000 gives "p6000".
        return "p" + adError.getErrorCode();
    }

    @Override
    public void initPlatform(Context context, String posCode) {
        // 根据配置中相同代码位的类型选择激励视频的加载方式，1为模板，2为普通
        int type = 0;
        // When AdLog.isEmpty reports the code empty, the lookup is skipped and type stays 0.
        if (!AdLog.isEmpty(posCode)) {
            List<PlaceInfo> placeList = platformConfig.places;
            if (placeList == null || placeList.isEmpty()) {
                AdLog.log(Log.ERROR, "AdPlatform", getPlatformName() + " place list is null or empty");
            } else {
                String trimmedPosCode = posCode.trim();
                String selectCode;
                // Null places and places of type -1 or 0 are skipped, and the first remaining
                // place whose trimmed value equals the trimmed code wins, so " 123 " matches
                // "123".
                for (PlaceInfo place : placeList) {
                    if (place == null) {
                        continue;
                    }
                    int placeType = place.type;
                    if (placeType == -1 || placeType == 0) {
                        continue;
                    }
                    selectCode = place.placeValue;
                    if (trimmedPosCode.equals(selectCode.trim())) {
                        type = place.type;
                        break;
                    }
                }
            }
        }
        // Stored so that showRewardVideo takes the same branch as this load.
        rewardType = type;
        AdLog.log(Log.DEBUG, "AdPlatformTencent", "Tencent start load reward video "
                + "extend " + rewardType);
        if (type == 1) {
            // Express form: load success is reported from onVideoCached, while onAdLoaded,
            // onExpose and onVideoComplete do nothing.
            expressRewardVideoAd = new ExpressRewardVideoAD(context, posCode,
                    new ExpressRewardVideoAdListener() {
                        @Override
                        public void onAdLoaded() {
                        }
                        @Override
                        public void onVideoCached() {
                            onRewardVideoLoadSuccess();
                        }
                        @Override
                        public void onShow() {
                            onRewardVideoShowSuccess();
                        }
                        @Override
                        public void onExpose() {
                        }
                        @Override
                        public void onReward() {
                            onRewardVideoRewarded();
                        }
                        @Override
                        public void onClick() {
                            onRewardVideoClicked();
                        }
                        @Override
                        public void onClose() {
                            onRewardVideoClosed();
                        }
                        @Override
                        public void onVideoComplete() {
                        }
                        @Override
                        public void onError(AdError adError) {
                            // Every SDK error from this ad is reported as a load failure.
                            onRewardVideoLoadFailed(TencentPlatform.buildErrorCode(adError));
                        }
                    });
            expressRewardVideoAd.loadAD();
        } else if (type == 2) {
            // Plain form: same mapping as the express form, with success on onVideoCached and
            // errors as load failures.
            rewardVideoAd = new RewardVideoAD(context, posCode,
                    new RewardVideoADListener() {
                        @Override
                        public void onADLoad() {
                        }
                        @Override
                        public void onVideoCached() {
                            onRewardVideoLoadSuccess();
                        }
                        @Override
                        public void onADShow() {
                            onRewardVideoShowSuccess();
                        }
                        @Override
                        public void onADExpose() {
                        }
                        @Override
                        public void onReward() {
                            onRewardVideoRewarded();
                        }
                        @Override
                        public void onADClick() {
                            onRewardVideoClicked();
                        }
                        @Override
                        public void onVideoComplete() {
                        }
                        @Override
                        public void onADClose() {
                            onRewardVideoClosed();
                        }
                        @Override
                        public void onError(AdError adError) {
                            onRewardVideoLoadFailed(TencentPlatform.buildErrorCode(adError));
                        }
                    });
            rewardVideoAd.loadAD();
        } else {
            // No matching place type gives load failure "205" without creating any SDK ad.
            onRewardVideoLoadFailed(String.valueOf(205));
        }
    }

    @Override
    public void showRewardVideo(Activity activity) {
        // The branch follows the rewardType chosen by the last initPlatform.
        if (rewardType == 1) {
            ExpressRewardVideoAD adWrap = expressRewardVideoAd;
            if (adWrap == null) {
                AdLog.log(Log.ERROR, "AdPlatformTencent", "no reward ad1");
                onRewardVideoShowFailed(String.valueOf(101));
                return;
            }
            // An ad that has already been shown is not shown again and gives "201"; a new
            // initPlatform is needed.
            if (adWrap.hasShown()) {
                AdLog.log(Log.ERROR, "AdPlatformTencent",
                        "reward ad1 has shown, please load next one");
                onRewardVideoShowFailed(String.valueOf(201));
                return;
            }
            // 距离过期不足3秒时视为已过期
            long minimumExpireTime = TimeUnit.SECONDS.toMillis(3);
            // Example: with expiry at 100000 ms, any show from elapsedRealtime 97000 onward fails
            // with "202".
            if (SystemClock.elapsedRealtime() >= adWrap.getExpireTimestamp() - minimumExpireTime) {
                AdLog.log(Log.ERROR, "AdPlatformTencent", "reward ad1 has been expired");
                onRewardVideoShowFailed(String.valueOf(202));
                return;
            }
            try {
                // The express form shows on the given activity, while the plain form's showAD
                // below takes no activity.
                adWrap.showAD(activity);
            } catch (Exception e) {
                AdLog.logException("AdPlatformTencent", null, e);
                onRewardVideoShowFailed(String.valueOf(999));
            }
        } else if (rewardType == 2) {
            RewardVideoAD adWrap = rewardVideoAd;
            if (adWrap == null) {
                AdLog.log(Log.ERROR, "AdPlatformTencent",
                        "no reward ad2");
                onRewardVideoShowFailed(String.valueOf(101));
                return;
            }
            // Same reuse and 3-second expiry checks as the express branch, with the same failure
            // codes.
            if (adWrap.hasShown()) {
                AdLog.log(Log.ERROR, "AdPlatformTencent",
                        "reward ad2 has shown, please load next one");
                onRewardVideoShowFailed(String.valueOf(201));
                return;
            }
            long minimumExpireTime = TimeUnit.SECONDS.toMillis(3);
            if (SystemClock.elapsedRealtime() >= adWrap.getExpireTimestamp() - minimumExpireTime) {
                AdLog.log(Log.ERROR, "AdPlatformTencent",
                        "reward ad2 has been expired");
                onRewardVideoShowFailed(String.valueOf(202));
                return;
            }
            try {
                adWrap.showAD();
            } catch (Exception e) {
                AdLog.logException("AdPlatformTencent", null, e);
                onRewardVideoShowFailed(String.valueOf(999));
            }
        } else {
            // Neither form was chosen, so show failure "205" is reported.
            onRewardVideoShowFailed(String.valueOf(205));
        }
    }

    @Override
    public void loadSplash(Context context, String posCode, int sizeW, int sizeH) {
        // Saved for the container that createSplashView builds later.
        adWidth = sizeW;
        adHeight = sizeH;
        // A new SplashAD replaces the previous one on each load; the listener forwards click,
        // exposure and load results.
        splashAd = new SplashAD(context, posCode, new SplashADListener() {

            @Override
            public void onADDismissed() {
                // Dismissal is reported as splash time-over.
                onSplashTimeOver();
            }

            @Override
            public void onNoAD(AdError adError) {
                onSplashLoadFailed(TencentPlatform.buildErrorCode(adError));
            }

            @Override
            public void onADPresent() {
            }

            @Override
            public void onADClicked() {
                onSplashClicked();
            }

            @Override
            public void onADTick(long ms) {
            }

            @Override
            public void onADExposure() {
                onSplashShowSuccess();
            }

            @Override
            public void onADLoaded(long expireTimestamp) {
                // Kept for the expiry check in createSplashView.
                TencentPlatform.this.expireTimestamp = expireTimestamp;
                onSplashLoadSuccess();
            }
        });
        // fetchAdOnly loads without showing; showing happens in createSplashView through showAd.
        splashAd.fetchAdOnly();
    }

    @Override
    public View createSplashView(Activity activity) {
        // Unlike the reward check, there is no 3-second margin here; before any load,
        // expireTimestamp is 0, so this fails with "202" and returns null.
        if (SystemClock.elapsedRealtime() >= expireTimestamp) {
            onSplashShowFailed(String.valueOf(202));
            return null;
        }
        // The SDK shows into this container sized adWidth × adHeight; the layout is returned even
        // when showAd throws, after the failure is reported.
        LinearLayout layout = new LinearLayout(activity);
        layout.setLayoutParams(new LinearLayout.LayoutParams(adWidth, adHeight));
        try {
            splashAd.showAd(layout);
        } catch (Exception e) {
            AdLog.logException("AdPlatformTencent", null, e);
            onSplashShowFailed(String.valueOf(999));
        }
        return layout;
    }

    @Override
    public void loadBanner(Activity activity, String posCode, int sizeW, int sizeH) {
        // The previous view is destroyed and both flags are reset before a new view is created for
        // this load.
        if (bannerView != null) {
            bannerView.destroy();
        }
        receiveReported = false;
        exposureReported = false;
        // Overlay, left-application and closed events are ignored; receive, exposure, click and
        // no-ad events go to base report methods.
        bannerView = new UnifiedBannerView(activity, posCode, new UnifiedBannerADListener() {
            @Override
            public void onNoAD(AdError adError) {
                onBannerLoadFailed(TencentPlatform.buildErrorCode(adError));
            }
            @Override
            public void onADReceive() {
                if (!receiveReported) {
                    onBannerLoadSuccess();
                    receiveReported = true;
                }
            }
            @Override
            public void onADExposure() {
                if (!exposureReported) {
                    onBannerShowSuccess();
                    exposureReported = true;
                }
            }
            @Override
            public void onADOpenOverlay() {
            }
            @Override
            public void onADLeftApplication() {
            }
            @Override
            public void onADCloseOverlay() {
            }
            @Override
            public void onADClicked() {
                onBannerClicked();
            }
            @Override
            public void onADClosed() {
            }
        });
        // Starts the request; the result arrives through onNoAD or onADReceive.
        bannerView.loadAD();
    }

    @Override
    public View createBannerView(Activity activity) {
        // Null before any loadBanner or after destroy: the BannerListener gets onFail(103), event
        // 35 is reported with "101", and null is returned.
        if (bannerView == null) {
            AdLog.log(Log.ERROR, "AdPlatformTencent", "no banner ad");
            if (bannerListener != null) {
                bannerListener.onFail(103);
            }
            reportEvent(35, String.valueOf(101));
            return null;
        }
        // The banner view itself is returned whether or not onADReceive has fired yet.
        return bannerView;
    }

    @Override
    public int getPlatformType() {
        // Platform type 1; ByteDancePlatform returns 2.
        return 1;
    }

    @Override
    public String getPlatformName() {
        return "Tencent";
    }

    @Override
    public void destroy() {
        // Base teardown runs first; the reward and splash references are then dropped, and only
        // the banner view gets an SDK destroy call.
        super.destroy();
        if (rewardVideoAd != null) {
            rewardVideoAd = null;
        }
        if (expressRewardVideoAd != null) {
            expressRewardVideoAd = null;
        }
        if (splashAd != null) {
            splashAd = null;
        }
        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }
    }
}
