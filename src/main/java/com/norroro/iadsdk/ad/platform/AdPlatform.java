/*
 * Abstract wrapper for one ad network setup, described by its PlatformInfo. Subclasses provide
 * init, load, show and view creation, and report results by calling the callback methods here.
 * Each callback writes a debug log, passes the result to whichever banner, splash or reward
 * listener is set, and queues a tracking event through reportEvent. Banner, splash and reward
 * callbacks share the same event ids, and the ad type is not added to the event. After destroy,
 * mainHandler is null and must not be used again.
 */
package com.norroro.iadsdk.ad.platform;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.norroro.iadsdk.ad.listener.BannerListener;
import com.norroro.iadsdk.ad.listener.RewardListener;
import com.norroro.iadsdk.ad.listener.SplashListener;
import com.norroro.iadsdk.EventUploader;
import com.norroro.iadsdk.network.entity.AdEvent;
import com.norroro.iadsdk.network.entity.PlaceInfo;
import com.norroro.iadsdk.network.entity.PlatformInfo;
import com.norroro.iadsdk.utils.EventTracker;

import java.util.List;

import org.json.JSONObject;

public abstract class AdPlatform {
    /**
     * The setup read by BaseJrAd for weight, dayLimit and platformId, and by getPlaceValue for
     * places.
     */
    public final PlatformInfo platformConfig;

    /**
     * adTag and placeId are copied into every reported event; placeId is not set by the
     * constructor and starts at 0.
     */
    public String adTag;
    public int positionId;
    public int gameAppId;
    public int placeId;

    /**
     * The listeners are optional, and every callback checks for null before using one.
     */
    public SplashListener splashListener;
    public BannerListener bannerListener;
    public RewardListener rewardVideoListener;
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public AdPlatform(int positionId, int gameAppId, PlatformInfo platformConfig) {
        this.positionId = positionId;
        this.gameAppId = gameAppId;
        this.platformConfig = platformConfig;
    }

    public void startShowRewardVideo(Activity activity) {
        AdLog.log(Log.DEBUG, "AdPlatform", getPlatformName() + " start show reward video");
        // Event 33 is queued as soon as showRewardVideo returns, before any show success or
        // failure callback arrives.
        showRewardVideo(activity);
        reportEvent(33, null);
    }

    public void destroy() {
        // Pending posts are removed before the handler is dropped, so queued work does not run
        // after destroy.
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler = null;
    }

    public abstract void initPlatform(Context context, String posCode);

    public abstract void loadBanner(Activity activity, String bannerId, int width, int height);

    public abstract void loadSplash(Context context, String splashId, int width, int height);

    public abstract void showRewardVideo(Activity activity);

    public abstract View createSplashView(Activity activity);

    public abstract View createBannerView(Activity activity);

    public abstract String getPlatformName();

    public abstract int getPlatformType();

    public void onBannerShowSuccess() {
        AdLog.log(Log.DEBUG, "AdPlatform", getPlatformName() + " show banner success");
        if (bannerListener != null) {
            // The listener receives this platform, so it can tell which candidate succeeded.
            bannerListener.onBannerShowSuccess(this);
        }
        reportEvent(34, null);
    }

    public void onBannerClicked() {
        AdLog.log(Log.DEBUG, "AdPlatform", getPlatformName() + " splash clicked");
        if (bannerListener != null) {
            bannerListener.onBannerClicked();
        }
        reportEvent(37, null);
    }

    public void onBannerLoadSuccess() {
        AdLog.log(Log.DEBUG, "AdPlatform", getPlatformName() + " load banner success");
        if (bannerListener != null) {
            bannerListener.onBannerLoadSuccess(this);
        }
        reportEvent(31, null);
    }

    public void onBannerLoadFailed(String error) {
        AdLog.log(Log.DEBUG, "AdPlatform", getPlatformName() + " load banner fail: " + error);
        if (bannerListener != null) {
            bannerListener.onBannerLoadFailed(this);
        }
        reportEvent(32, error);
    }

    public void onSplashLoadSuccess() {
        AdLog.log(Log.DEBUG, "AdPlatform", getPlatformName() + " load splash success");
        if (splashListener != null) {
            splashListener.onSplashLoadSuccess(this);
        }
        reportEvent(31, null);
    }

    public void onSplashLoadFailed(String error) {
        AdLog.log(Log.DEBUG, "AdPlatform", getPlatformName() + " load splash fail: " + error);
        if (splashListener != null) {
            splashListener.onSplashLoadFailed(this);
        }
        reportEvent(32, error);
    }

    public void onSplashShowSuccess() {
        AdLog.log(Log.DEBUG, "AdPlatform", getPlatformName() + " show splash success");
        if (splashListener != null) {
            splashListener.onSplashShowSuccess(this);
        }
        reportEvent(34, null);
    }

    public void onSplashShowFailed(String error) {
        AdLog.log(Log.DEBUG, "AdPlatform", getPlatformName() + " show splash fail: " + error);
        if (splashListener != null) {
            // Unlike the other failure callbacks, this passes the error text to the listener
            // instead of this platform.
            splashListener.onSplashShowFailed(error);
        }
        reportEvent(35, error);
    }

    public void onSplashClicked() {
        AdLog.log(Log.DEBUG, "AdPlatform", getPlatformName() + " splash clicked");
        if (splashListener != null) {
            splashListener.onSplashClicked();
        }
        reportEvent(37, null);
    }

    public void onSplashTimeOver() {
        AdLog.log(Log.DEBUG, "AdPlatform", getPlatformName() + " splash time over");
        if (splashListener != null) {
            splashListener.onSplashTimeOver();
        }
        reportEvent(36, null);
    }

    public void onRewardVideoLoadSuccess() {
        AdLog.log(Log.DEBUG, "AdPlatform", getPlatformName() + " load reward video success");
        if (rewardVideoListener != null) {
            rewardVideoListener.onRewardVideoLoadSuccess(this);
        }
        reportEvent(31, null);
    }

    public void onRewardVideoLoadFailed(String error) {
        AdLog.log(Log.DEBUG, "AdPlatform", getPlatformName() + " load reward video fail: " + error);
        if (rewardVideoListener != null) {
            rewardVideoListener.onRewardVideoLoadFailed(this);
        }
        reportEvent(32, error);
    }

    public void onRewardVideoShowSuccess() {
        AdLog.log(Log.DEBUG, "AdPlatform", getPlatformName() + " show reward video success");
        if (rewardVideoListener != null) {
            rewardVideoListener.onRewardVideoShowSuccess(this);
        }
        reportEvent(34, null);
    }

    public void onRewardVideoShowFailed(String error) {
        AdLog.log(Log.DEBUG, "AdPlatform", getPlatformName() + " show reward video fail: " + error);
        if (rewardVideoListener != null) {
            rewardVideoListener.onRewardVideoShowFailed(this);
        }
        reportEvent(35, error);
    }

    public void onRewardVideoClicked() {
        AdLog.log(Log.DEBUG, "AdPlatform", getPlatformName() + " on clicked");
        if (rewardVideoListener != null) {
            rewardVideoListener.onRewardVideoClicked();
        }
        reportEvent(37, null);
    }

    public void onRewardVideoRewarded() {
        AdLog.log(Log.DEBUG, "AdPlatform", getPlatformName() + " on reward");
        if (rewardVideoListener != null) {
            rewardVideoListener.onRewardVideoRewarded();
        }
        // Uses event 36, the same id as onSplashTimeOver.
        reportEvent(36, null);
    }

    /**
     * No event is queued when a reward video closes.
     */
    public void onRewardVideoClosed() {
        AdLog.log(Log.DEBUG, "AdPlatform", getPlatformName() + " on closed");
        if (rewardVideoListener != null) {
            rewardVideoListener.onRewardVideoClosed();
        }
    }

    /**
     * Returns the place value from the first non-null place whose type is nonzero and equals type.
     * If that place has a different placeId, it logs an error and returns null without checking
     * later places. For example, with one place {type 2, placeId 7, value "x"}: (7, 2) returns
     * "x", (8, 2) logs and returns null, and (7, 3) returns null with no log. A type of 0 never
     * matches.
     */
    public final String getPlaceValue(int placeId, int type) {
        List<PlaceInfo> placeList = platformConfig.places;
        if (placeList == null || placeList.isEmpty()) {
            AdLog.log(Log.ERROR, "AdPlatform", getPlatformName() + " place list is null or empty");
            return null;
        }
        for (PlaceInfo item : placeList) {
            if (item == null) {
                continue;
            }
            int placeType = item.type;
            if (placeType == 0 || type != placeType) {
                continue;
            }
            if (placeId != item.placeId) {
                AdLog.log(Log.ERROR, "AdPlatform", getPlatformName() + " placeId with wrong type: " + placeId + ", it should be: " + item.placeId);
                return null;
            }
            return item.placeValue;
        }
        return null;
    }

    public void reportEvent(int eventId, String extra) {
        // Fills in the same fields as BaseJrAd.logEvent, but also includes this platform's adTag
        // and platform type.
        AdEvent adEvent = new AdEvent();
        adEvent.eventId = eventId;
        adEvent.positionId = positionId;
        adEvent.gameAppId = gameAppId;
        adEvent.placeId = placeId;
        adEvent.adTag = adTag;
        adEvent.platformType = getPlatformType();
        // The error text is sent as {"e":"timeout"} for "timeout"; when AdLog.isEmpty reports it
        // empty, no extra is attached, and if the JSON cannot be built, the event is still queued
        // without one.
        if (!AdLog.isEmpty(extra)) {
            try {
                JSONObject obj = new JSONObject();
                obj.putOpt("e", extra);
                adEvent.extra = obj.toString();
            } catch (Exception e) {
                AdLog.logError("AdPlatform", null, e);
            }
        }
        adEvent.timestamp = EventTracker.clockHolder.clock.now();
        EventUploader.SingletonHolder.instance.addEvent(adEvent);
    }
}
