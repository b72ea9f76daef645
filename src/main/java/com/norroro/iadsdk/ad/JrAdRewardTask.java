/*
 * Runs the load and show cycle for a rewarded video placement across several AdPlatform sources.
 * realLoad sorts, resets and filters the usable platforms, then loads them all at once (mode 1) or
 * one at a time (mode 2). A listener installed per platform removes the platform from
 * loadingPlatformList, queues retries and decides when a round has ended. The isLoading and
 * isPreparedShow flags stop a second load from starting while one is running or while an ad is
 * ready. show moves preparedPlatformCache into preparedPlatformList and displays one chosen
 * platform on the UI thread.
 */
package com.norroro.iadsdk.ad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.norroro.iadsdk.ad.listener.AdLoadListener;
import com.norroro.iadsdk.ad.platform.AdLog;
import com.norroro.iadsdk.ad.platform.AdPlatform;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class JrAdRewardTask extends BaseAdTask {

    public static final String TAG = "JrAdRewardVideo";
    //激励视频是否已经预获取
    public boolean isPreparedShow;
    //激励视频广告开始获取的标识，防止重复请求
    public boolean isLoading;

    /**
     * Held weakly so the task does not keep a finished activity alive; onDestroy clears it.
     */
    public WeakReference<Activity> activityRef;
    //预加载后的缓存，show时转入 preparedPlatformList
    public List<AdPlatform> preparedPlatformCache = new ArrayList<>();

    //parallel专用
    public List<AdPlatform> loadingRetryPlatformListOnlyForParallelCache = new ArrayList<>();//并行加载的重试缓存列表
    public List<AdPlatform> loadingRetryPlatformListOnlyForParallel = new ArrayList<>();//并行加载的重试列表
    //验证过的可用的platform集合
    public List<AdPlatform> availablePlatformList;
    //for selectBySorted
    public List<AdPlatform> availablePlatformListForSelectBySorted = new ArrayList<>();



    public JrAdRewardTask(List<AdPlatform> platformList,
                          int loadingMode,
                          int showMode,
                          int anchoredMode,
                          int selectMode,
                          int placeId) {
        super(platformList, loadingMode, showMode, anchoredMode, selectMode, placeId);
        availablePlatformList = availableFilter(5,platformList);
    }



    private void restorePlatformList(){
        for(AdPlatform platform:availablePlatformList){
            platform.resetState();
        }
    }

    @Override
    public void onDestroy() {

        // Every platform in platformList is destroyed, not only the available ones. Because
        // platformList is then emptied, a later load only logs "no platform available".
        for(AdPlatform platform : platformList){
            platform.destroy();
        }

        loadingPlatformList.clear();
        preparedPlatformList.clear();

        availablePlatformList.clear();
        platformList.clear();


        if(activityRef!=null){activityRef.clear();}
    }

    public void load(Context context) {
        AdLog.log(Log.DEBUG,TAG, "load ");

        // A ready ad is reported as a success without a new request, and a call made while loading
        // is dropped without any callback.
        if(isPreparedShow){
            super.onLoadTaskSuccess(placeId);
            return;
        }

        if(isLoading){
            return;
        }
        realLoad(context);
    }

    private void realLoad(Context context) {

        logEvent(50);
        // An empty platformList returns without a base callback and leaves isLoading untouched.
        if (platformList.isEmpty()) {
            AdLog.log(Log.ERROR,TAG, "no platform available.");
            return;
        }

        isLoading = true;
        isPreparedShow = false;

        //预加载之前重排序
        sortPlatform(selectMode,availablePlatformList);
        restorePlatformList();

        filteredPlatformList.clear();
        filteredPlatformList.addAll(filterPlatform(context,availablePlatformList));
        availablePlatformListForSelectBySorted.clear();
        availablePlatformListForSelectBySorted.addAll(filteredPlatformList);

        loadingPlatformList.clear();
        loadingPlatformList.addAll(filteredPlatformList);
        // Filtering can leave nothing to load even when platformList is not empty; the round then
        // fails at once and a later load can try again.
        if (loadingPlatformList.isEmpty()) {
            isLoading = false;
            super.onLoadTaskFailed(placeId, 102);
            return;
        }
        
        // Mode 1 starts every filtered platform now. Mode 2 starts only the head of the queue, and
        // the listener starts each next one.
        switch (loadingMode){
            case 1://并行
                for (AdPlatform platform : filteredPlatformList) {
                    load(platform,context,placeId);
                }
                break;
            case 2://先进先出
                load(loadingPlatformList.get(0),context,placeId);
                break;
            default:
                AdLog.log(Log.ERROR,TAG, "unknown loading mode: " + loadingMode);
                break;
        }
    }

    public final void load(AdPlatform platform, Context context, int placeId) {

        // Each call replaces the platform's previous listener, so only the latest round's
        // callbacks apply.
        platform.loadListener = new AdLoadListener() {

            @Override
            public void onLoadResult(AdPlatform platform,boolean isSuccess, int maxRetryCount) {
                // The platform is removed before the emptiness check so this answer counts toward
                // ending the round.
                loadingPlatformList.remove(platform);

                if(!isSuccess){
                    //未超过重试次数则加入重试
                    if(loadingMode == 2){//先进先出
                        // For example, with maxRetryCount 2, failures at retryCount 0 and 1
                        // re-queue the platform, raising the count to 1 and then 2, and a third
                        // failure drops it. In mode 2 it rejoins at the tail, behind platforms not
                        // yet tried.
                        if(platform.retryCount < maxRetryCount){
                            platform.retryCount ++;
                            platform.maxRetryCount = maxRetryCount;
                            loadingPlatformList.add(platform);
                        }
                    }else if(loadingMode == 1){//并行
                        if(platform.retryCount < maxRetryCount){
                            platform.retryCount ++;
                            platform.maxRetryCount = maxRetryCount;
                            loadingRetryPlatformListOnlyForParallelCache.add(platform);
                        }
                    }
                }


                // The round ends when no platform is still loading, and failure is reported only
                // if none prepared. isLoading is cleared first because retryParallelLoad starts a
                // batch only when it is false.
                if (loadingPlatformList.isEmpty()) {
                    if (preparedPlatformList.isEmpty()) {//无可用平台，所有平台加载失败
                        JrAdRewardTask.super.onLoadTaskFailed(placeId, 102);
                    }
                    isLoading = false;
                    if(loadingMode == 1){
                        retryParallelLoad(context,placeId);
                    }
                }else{
                    // The next head can be a platform that was just re-queued for retry.
                    if(loadingMode == 2){
                        load(loadingPlatformList.get(0),context,placeId);
                    }
                }
            }
        };

        // A first attempt loads at once. A retry sleeps one second on the calling thread, which
        // for retries is the listener's thread, before loading.
        if (platform.retryCount == 0 ) {

            platform.load(context,placeId);
        }else if(platform.retryCount <= platform.maxRetryCount ){
            try {Thread.sleep(1*1000);}catch (Exception e){}
            platform.load(context,placeId);
        }
    }

    public final void retryParallelLoad(Context context, int placeId){

        // An empty cache ends retrying. If a round is still running, the cache is kept for a later
        // call.
        if(loadingRetryPlatformListOnlyForParallelCache.isEmpty()){
            return;
        }else if(!isLoading){

            // The cache is cleared after it is copied, so failures from this batch gather into a
            // fresh cache for the next batch.
            isLoading = true;
            loadingRetryPlatformListOnlyForParallel.clear();
            loadingRetryPlatformListOnlyForParallel.addAll(loadingRetryPlatformListOnlyForParallelCache);
            loadingRetryPlatformListOnlyForParallelCache.clear();
            // The batch is the new round, so it ends only when every retried platform answered.
            loadingPlatformList.addAll(loadingRetryPlatformListOnlyForParallel);
            for (AdPlatform platform : loadingRetryPlatformListOnlyForParallel) {
                load(platform,context,placeId);
            }
        }
    }

    public void show(Activity activity) {

        // Each show uses up the cache, so a second show without a new preparation fails with 104.
        preparedPlatformList.clear();
        preparedPlatformList.addAll(preparedPlatformCache);
        preparedPlatformCache.clear();

        logEvent(53);
        if (preparedPlatformList.isEmpty()) {//没有已预加载
            super.onShowTaskFailed(placeId,104);
            return;
        }

        AdLog.log(Log.DEBUG,TAG, "show  prepared "+preparedPlatformList.size());

        // The activity is stored before the finishing check, so it is held even when the show then
        // fails with 105.
        activityRef = new WeakReference<>(activity);

        if (activity.isFinishing() || activity.isDestroyed()) {
            super.onShowTaskFailed(placeId,105);
            return;
        }
        AdPlatform showPlatform = selectBySorted(preparedPlatformList,availablePlatformListForSelectBySorted);


        // The show runs on the UI thread because this method may be called from another thread.
        activity.runOnUiThread(() -> showPlatform.show(activity));

        // Cleared so the next load makes a real request instead of reporting the old ad as ready.
        isPreparedShow = false;
    }

}
