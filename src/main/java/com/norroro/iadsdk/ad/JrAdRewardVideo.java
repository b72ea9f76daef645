/*
 * Loads a reward video from several ad platforms and shows it from one that is ready. It uses the
 * same sort, filter, and mode 1 or mode 2 loading, and the same failure rule as the banner and
 * splash classes. Each platform starts through initPlatform with its place value. show records an
 * event, checks that a platform is prepared and the activity is alive, picks one through
 * selectBySorted, and runs its show call on the UI thread. onDestroy releases platforms, lists and
 * the activity reference.
 */
package com.norroro.iadsdk.ad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.norroro.iadsdk.ad.listener.RewardListener;
import com.norroro.iadsdk.ad.platform.AdLog;
import com.norroro.iadsdk.ad.platform.AdPlatform;

import java.lang.ref.WeakReference;
import java.util.List;

public class JrAdRewardVideo extends BaseJrAd {

    public static final String TAG = "JrAdRewardVideo";

    /**
     * Weak, so holding the last shown activity does not keep it from being collected; cleared in
     * onDestroy.
     */
    public WeakReference<Activity> activityRef;

    public JrAdRewardVideo(List<AdPlatform> platformList, int positionId, int gameAppId, int placeId, int loadingMode, int selectMode) {
        super(platformList, positionId, gameAppId, placeId, loadingMode, selectMode);
    }

    public void load(Context context) {
        // Logged before the empty check, so even a load with no platforms is recorded.
        logEvent(50);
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
                    load(platform, context, placeId);
                }
                break;
            case 2:
                // 发起加载（尝试加载），不管是不是再发起加载，先选择第一个平台加载，如果该平台加载失败或没有广告，选择下一个平台加载广告
                load(loadingPlatformList.get(0), context, placeId);
                break;
            default:
                AdLog.log(Log.ERROR, TAG, "unknown loading mode: " + loadingMode);
        }
    }

    public final void load(AdPlatform platform, Context context, int placeId) {
        platform.rewardVideoListener = new RewardListener(JrAdRewardVideo.this, context) {
            @Override
            public void onPlatformFailed(AdPlatform platform) {
                // Removal drives both the final 102 report and the mode 2 advance to the new head
                // of the list, as in the banner class.
                loadingPlatformList.remove(platform);
                if (loadingPlatformList.isEmpty()) {
                    if (preparedPlatformList.isEmpty()) {
                        JrAdRewardVideo.super.onLoadFailed(placeId, 102);
                    }
                } else {
                    if (loadingMode == 2) {
                        load(loadingPlatformList.get(0), context, placeId);
                    }
                }
            }
        };
        AdLog.log(Log.DEBUG, "AdPlatform", platform.getPlatformName() + " start load reward video");
        platform.placeId = placeId;
        platform.adTag = platform.getPlaceValue(placeId, 5);
        // A missing place id counts as a failure and moves mode 2 to the next platform.
        if (AdLog.isEmpty(platform.adTag)) {
            AdLog.log(Log.ERROR, "AdPlatform", platform.getPlatformName() + " no placePlatformId for placeId: " + placeId);
            if (platform.rewardVideoListener != null) {
                platform.rewardVideoListener.onPlatformFailed(platform);
            }
            return;
        }
        platform.initPlatform(context, platform.adTag);
        platform.reportEvent(30, null);
    }

    public void show(Activity activity) {
        // Logged before any check, so failed show attempts are recorded too.
        logEvent(53);
        if (preparedPlatformList.isEmpty()) {
            super.onShowFailed(placeId, 104);
            return;
        }
        // Stored before the finishing check, so it is set even when show then fails with 105.
        activityRef = new WeakReference<>(activity);
        if (activity.isFinishing() || activity.isDestroyed()) {
            super.onShowFailed(placeId, 105);
            return;
        }
        // Selection runs on the calling thread; only the platform's show call is moved to the UI
        // thread.
        AdPlatform showPlatform = selectBySorted(preparedPlatformList, filteredPlatformList);
        // The platform's show call runs on the activity's UI thread: at once when show is called
        // there, else posted to it.
        activity.runOnUiThread(() -> showPlatform.startShowRewardVideo(activity));
    }

    @Override
    public void onDestroy() {
        for (AdPlatform platform : platformList) {
            platform.destroy();
        }
        loadingPlatformList.clear();
        preparedPlatformList.clear();
        platformList.clear();
        if (activityRef != null) {
            activityRef.clear();
        }
    }
}
