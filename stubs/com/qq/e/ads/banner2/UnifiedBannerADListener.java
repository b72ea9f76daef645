/*
 * Plain stand-in for the Tencent ad SDK's banner listener, written from its caller in this project
 * (TencentPlatform).
 */
package com.qq.e.ads.banner2;

import com.qq.e.comm.util.AdError;

public interface UnifiedBannerADListener {
    void onNoAD(AdError adError);

    void onADReceive();

    void onADExposure();

    void onADOpenOverlay();

    void onADLeftApplication();

    void onADCloseOverlay();

    void onADClicked();

    void onADClosed();
}
