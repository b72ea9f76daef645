/*
 * Loads a splash ad from several ad platforms and returns the view of one that is ready. load
 * sorts, filters, and resets the loading and prepared lists. It then starts every platform (mode
 * 1) or only the head, moving on after each failure (mode 2). Failure 102 is reported once nothing
 * is loading and nothing is prepared. getSplashView checks for a prepared platform and a live
 * activity before picking one through selectBySorted.
 */
package com.norroro.iadsdk.ad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.norroro.iadsdk.ad.listener.SplashListener;
import com.norroro.iadsdk.ad.platform.AdLog;
import com.norroro.iadsdk.ad.platform.AdPlatform;

import java.util.List;

public class JrAdSplash extends BaseJrAd {

    public static final String TAG = "JrAdSplash";

    public JrAdSplash(List<AdPlatform> platformList, int positionId, int gameAppId, int placeId, int loadingMode, int selectMode) {
        super(platformList, positionId, gameAppId, placeId, loadingMode, selectMode);
    }

    public void load(Context context, int width, int height){
        if (platformList.isEmpty()) {
            AdLog.log(Log.ERROR, TAG, "no platform available.");
            return;
        }
        sortPlatform(selectMode, platformList);
        filteredPlatformList.clear();
        filteredPlatformList.addAll(filterPlatform(context, platformList));

        loadingPlatformList.clear();
        loadingPlatformList.addAll(filteredPlatformList);
        preparedPlatformList.clear();

        switch (loadingMode) {
            case 1:
                // 同时加载所有平台
                for (AdPlatform platform : filteredPlatformList) {
                    load(platform, context, placeId, width, height);
                }
                break;
            case 2:
                // 发起加载（尝试加载），不管是不是再发起加载，先选择第一个平台加载，如果该平台加载失败或没有广告，选择下一个平台加载广告
                load(loadingPlatformList.get(0), context, placeId, width, height);
                break;
            default:
                AdLog.log(Log.ERROR, TAG, "unknown loading mode: " + loadingMode);
        }
    }
    /**
     * Private here, unlike the banner and reward-video classes, so platforms start only through
     * the public load.
     */
    private void load(AdPlatform platform, Context context, int placeId, int width, int height) {
        platform.splashListener = new SplashListener(JrAdSplash.this, context) {
            @Override
            public void onPlatformFailed(AdPlatform platform) {
                // With filtered [A,B] in mode 2: A fails, so B loads; B fails, the list is empty,
                // and 102 is reported unless a platform is already prepared.
                loadingPlatformList.remove(platform);
                if (loadingPlatformList.isEmpty()) {
                    if (preparedPlatformList.isEmpty()) {
                        JrAdSplash.super.onLoadFailed(placeId, 102);
                    }
                } else {
                    if (loadingMode == 2) {
                        load(loadingPlatformList.get(0), context, placeId, width, height);
                    }
                }

            }
        };
        AdLog.log(Log.DEBUG, "AdPlatform", platform.getPlatformName() + " start load splash");
        platform.placeId = placeId;
        platform.adTag = platform.getPlaceValue(placeId, 3);
        // A missing place id goes through the listener as a failure, so mode 2 advances instead of
        // stalling.
        if (AdLog.isEmpty(platform.adTag)) {
            AdLog.log(Log.ERROR, "AdPlatform", platform.getPlatformName() + " no placePlatformId for placeId: " + placeId);
            if (platform.splashListener != null) {
                platform.splashListener.onPlatformFailed(platform);
            }
            return;
        }
        platform.loadSplash(context, platform.adTag, width, height);
        platform.reportEvent(30, null);
    }

    public View getSplashView(Activity activity) {
        // Returns null with 104 when nothing is prepared, or with 105 when the activity is
        // finishing or destroyed.
        if (preparedPlatformList.isEmpty()) {
            super.onShowFailed(placeId, 104);
            return null;
        }
        if (activity.isFinishing() || activity.isDestroyed()) {
            super.onShowFailed(placeId, 105);
            return null;
        }
        AdPlatform showPlatform = selectBySorted(preparedPlatformList, filteredPlatformList);
        AdLog.log(Log.DEBUG, "AdPlatform", showPlatform.getPlatformName() + " get splash view");
        showPlatform.reportEvent(33, null);
        return showPlatform.createSplashView(activity);
    }

    @Override
    public void onDestroy() {
        // Every platform is destroyed before the lists are emptied, so a later load logs "no
        // platform available".
        for (AdPlatform platform : platformList) {
            platform.destroy();
        }
        loadingPlatformList.clear();
        preparedPlatformList.clear();
        platformList.clear();
    }
}
