/*
 * Loads a banner from several ad platforms and hands out the view of one that is ready. load sorts
 * by selectMode, filters, and resets the loading and prepared lists. Mode 1 then starts every
 * platform at once; mode 2 starts the first and moves to the next each time one fails. Each
 * platform's BannerListener removes a failed platform from loadingPlatformList and reports failure
 * 102 only when nothing is loading and nothing is prepared. getBannerView picks a prepared
 * platform through selectBySorted.
 */
package com.norroro.iadsdk.ad;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.norroro.iadsdk.ad.listener.BannerListener;
import com.norroro.iadsdk.ad.platform.AdLog;
import com.norroro.iadsdk.ad.platform.AdPlatform;

import java.util.List;

public class JrAdBanner extends BaseJrAd {

    public static final String TAG = "JrAdBanner";

    public JrAdBanner(List<AdPlatform> platformList, int positionId, int gameAppId, int placeId, int loadingMode, int selectMode) {
        super(platformList, positionId, gameAppId, placeId, loadingMode, selectMode);
    }

    public void load(Activity activity, int width, int height) {
        // Passes width type 0.
        load(activity, 0, width,  height);
    }

    @Override
    public void onDestroy() {
        // After this, platformList is empty, so a later load only logs "no platform available".
        for (AdPlatform platform : platformList) {
            platform.destroy();
        }

        loadingPlatformList.clear();
        preparedPlatformList.clear();
        platformList.clear();
    }

    public void load(Activity activity, int bannerSizeWidthType, int width, int height) {

        if (platformList.isEmpty()) {
            AdLog.log(Log.ERROR, TAG, "no platform available.");
            return;
        }
        sortPlatform(selectMode, platformList);
        filteredPlatformList.clear();
        filteredPlatformList.addAll(filterPlatform(activity, platformList));

        // loadingPlatformList shrinks as platforms fail, while filteredPlatformList stays intact
        // for selectBySorted at show time.
        loadingPlatformList.clear();
        loadingPlatformList.addAll(filteredPlatformList);
        preparedPlatformList.clear();

        switch (loadingMode) {
            case 1:
                // 同时加载所有平台
                for (AdPlatform platform : filteredPlatformList) {
                    load(platform, activity, placeId, width, height);
                }
                break;
            case 2:
                // 发起加载（尝试加载），不管是不是再发起加载，先选择第一个平台加载，如果该平台加载失败或没有广告，选择下一个平台加载广告
                load(loadingPlatformList.get(0), activity, placeId, width, height);
                break;
            default:
                AdLog.log(Log.ERROR, TAG, "unknown loading mode: " + loadingMode);
        }
    }

    public final void load(AdPlatform platform, Activity activity, int placeId, int width, int height) {
        // Trace for mode 2 with filtered [A,B,C]: A fails, leaving [B,C], so B loads; B fails, so
        // C loads; C fails, the list is empty and, with nothing prepared, onLoadFailed(placeId,
        // 102) fires. In mode 1 the same removals happen but start no retry.
        platform.bannerListener = new BannerListener(JrAdBanner.this, activity) {
            @Override
            public void onPlatformFailed(AdPlatform platform) {
                loadingPlatformList.remove(platform);
                if (loadingPlatformList.isEmpty()) {
                    if (preparedPlatformList.isEmpty()) {
                        JrAdBanner.super.onLoadFailed(placeId, 102);
                    }
                } else {
                    if (loadingMode == 2) {
                        load(loadingPlatformList.get(0), activity, placeId, width, height);
                    }
                }

            }
        };
        AdLog.log(Log.DEBUG, "AdPlatform", platform.getPlatformName() + " start load banner view");
        platform.placeId = placeId;
        platform.adTag = platform.getPlaceValue(placeId, 1);
        // A missing place id is treated like a load failure through the same listener, so mode 2
        // moves on to the next platform.
        if (AdLog.isEmpty(platform.adTag)) {
            AdLog.log(Log.ERROR, "AdPlatform", platform.getPlatformName() + " no placePlatformId for placeId: " + placeId);
            if (platform.bannerListener != null) {
                platform.bannerListener.onPlatformFailed(platform);
            }
            return;
        }
        platform.loadBanner(activity, platform.adTag, width, height);
        platform.reportEvent(30, null);
    }

    public View getBannerView(Activity activity) {
        // Checks run in order: 104 when nothing is prepared, then 105 for a finishing or destroyed
        // activity; both return null.
        if (preparedPlatformList.isEmpty()) {
            super.onShowFailed(placeId, 104);
            return null;
        }
        if (activity.isFinishing() || activity.isDestroyed()) {
            super.onShowFailed(placeId, 105);
            return null;
        }
        AdPlatform showPlatform = selectBySorted(preparedPlatformList, filteredPlatformList);
        AdLog.log(Log.DEBUG, "AdPlatform", showPlatform.getPlatformName() + " get banner view");
        showPlatform.reportEvent(33, null);
        return showPlatform.createBannerView(activity);
    }

}
