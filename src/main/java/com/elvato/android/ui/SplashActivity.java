/*
 * Splash screen that loads a full-screen splash ad while a four-second countdown runs.
 * dispatchDestination launches the game on whichever comes first: the countdown ending, the ad
 * being skipped, or the ad's own time running out. isLaunched makes only the first of these act.
 * Ad load and show failures are only logged, so the countdown alone still leads to the launch.
 * When the game exits, the activity finishes and the process ends.
 */
package com.elvato.android.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elvato.android.JrAdSdkUtils;
import com.elvato.android.R;
import com.elvato.android.constants.ElementConstants;
import com.elvato.android.utils.Utils;
import com.norroro.iadsdk.JrAdManager;
import com.norroro.iadsdk.ad.JrAdSplash;
import com.norroro.iadsdk.listener.JrAdListener;

import java.util.concurrent.TimeUnit;

/**
 * <p>启动页</p>
 */

public class SplashActivity extends BaseActivity implements JrAdListener {

    private static final int SPLASH_PLACE_ID = ElementConstants.SPLASH_ID;
    /**
     * Upper bound on how long the splash waits: 4000 ms, ticked every 1000 ms, though onTick does
     * nothing with the ticks.
     */
    private static final long DEFAULT_COUNT_DOWN_MILLISECONDS = TimeUnit.SECONDS.toMillis(4);
    private static final long DEFAULT_COUNT_DOWN_MILLISECONDS_INTERVAL = TimeUnit.SECONDS.toMillis(1);

    private LinearLayout mLlSplashAd;
    private LinearLayout mLlSplashAdContainer;

    private String TAG = getClass().getSimpleName();

    private JrAdSplash mJrAdSplash;

    private CountDownTimer mCountDownTimer;

    /**
     * Set once by dispatchDestination and never reset. After a failed launch, a later skip,
     * timeout or countdown end does not try again.
     */
    private boolean isLaunched = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        initView();
        initData();
    }

    private void initView() {
        mLlSplashAd = findViewById(R.id.ll_splash_ad);
        mLlSplashAdContainer = findViewById(R.id.ll_splash_ad_container);
    }

    private void initData() {
        // The ad is requested at the full screen width and height. The countdown starts right
        // after the request, so a slow or failed load cannot keep the splash up past four seconds.
        mJrAdSplash = JrAdManager.getInstance().createSplash(SPLASH_PLACE_ID);
        mJrAdSplash.setJrAdListener(this);
        mJrAdSplash.load(this, Utils.getScreenWidth(this), Utils.getScreenHeight(this));
        startCountDown();
    }

    private void dispatchDestination() {
        // The timer is cancelled first, so after an ad event has led here it no longer fires
        // onFinish later.
        stopCountDown();
        if (!isLaunched) {
            isLaunched = true;
            JrAdSdkUtils.getInstance().launch(this, ElementConstants.POSITION_ID, new JrAdSdkUtils.launchGameCallBack() {
                @Override
                public void onLaunchSuccess() {
                }

                @Override
                public void onLaunchFail(int code) {
                    // The failure code is only shown. The screen stays, and isLaunched stays true.
                    Toast.makeText(SplashActivity.this, "启动互动场景失败 " + code, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onGameExit() {
                    // Leaving the game closes the whole app: the activity finishes and
                    // System.exit(0) ends the process instead of returning to the splash.
                    finish();
                    System.exit(0);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen left before the countdown ends must not launch the game when it runs out.
        stopCountDown();
        if (mJrAdSplash != null) {
            mJrAdSplash.onDestroy();
        }
    }

    @Override
    public void onLoadFailed(int placeId, int errorCode) {
        Log.d(TAG, "onLoadFailed  code:" + errorCode);
    }

    @Override
    public void onLoadSuccess(int placeId) {
        Log.d(TAG, "onLoadSuccess  placeId:" + placeId);
        // Runs only after a successful load. The ad area is revealed and the ad view is added to
        // fill its container.
        mLlSplashAd.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        View view = mJrAdSplash.getSplashView(this);
        mLlSplashAdContainer.addView(view, layoutParams);

    }

    /**
     * Reward-video callbacks come with the JrAdListener interface and do nothing for a splash ad.
     */
    @Override
    public void onRewardVideoReward(int placeId) {

    }

    @Override
    public void onRewardVideoSkipped(int placeId) {

    }

    private void startCountDown() {

        mCountDownTimer = new CountDownTimer(DEFAULT_COUNT_DOWN_MILLISECONDS, DEFAULT_COUNT_DOWN_MILLISECONDS_INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                dispatchDestination();
            }
        };

        mCountDownTimer.start();

    }

    /**
     * The null check and reset let both dispatchDestination and onDestroy call this; whichever
     * runs second does nothing.
     */
    private void stopCountDown() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    @Override
    public void onShowFailed(int placeId, int errorCode) {
        Log.d(TAG, "onShowFailed  code:" + errorCode);
    }

    @Override
    public void onShowSuccess(int placeId) {
        Log.d(TAG, "onShowSuccess  placeId:" + placeId);
    }

    @Override
    public void onClicked(int placeId) {
        Log.d(TAG, "onClicked  placeId:" + placeId);
    }

    @Override
    public void onClosed(int placeId) {
        Log.d(TAG, "onClosed  placeId:" + placeId);
    }

    @Override
    public void onSplashSkipped(int placeId) {
        Log.d(TAG, "onSplashSkipped  placeId:" + placeId);
        // A skipped ad launches the game at once rather than waiting for the countdown.
        dispatchDestination();
    }

    @Override
    public void onSplashTimeOver(int placeId) {
        Log.d(TAG, "onSplashTimeOver  placeId:" + placeId);
        // The ad's own time running out also launches at once, and the countdown is then
        // cancelled.
        dispatchDestination();
    }

}
