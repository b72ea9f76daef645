package com.norroro.iadsdk.listener;

/**
 * 广告加载、展示、点击等相关事件回调接口。
 */
public interface JrAdListener {
    /**
     * 加载成功。
     */
    void onLoadSuccess(int type);

    /**
     * 加载失败。
     *
     * @param errorCode 错误码。
     */
    void onLoadFailed(int type, int errorCode);

    /**
     * 展示成功。
     */
    void onShowSuccess(int type);

    /**
     * 展示失败。
     *
     * @param errorCode 错误码。
     */
    void onShowFailed(int type, int errorCode);

    /**
     * 广告被点击启动。
     */
    void onClicked(int type);

    /**
     * 开屏倒计时结束。
     */
    void onSplashTimeOver(int type);

    /**
     * 开屏点击跳过按钮。
     */
    void onSplashSkipped(int type);


    /**
     * 观看激励视频获得奖励
     */
    void onRewardVideoReward(int type);


    /**
     * 激励视频被跳过
     */
    void onRewardVideoSkipped(int type);

    /*
     * 广告被关闭
     * */
    void onClosed(int type);

}
