/*
 * Plain stand-in for the ByteDance ad SDK's entry point, written from its callers in this project
 * (JrAdManager, ByteDancePlatform): records the config of init and hands out the ad manager.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {

    private static final TTAdManager AD_MANAGER = new TTAdManager();

    private static TTAdConfig config;

    private TTAdSdk() {
    }

    public static void init(Context context, TTAdConfig config) {
        TTAdSdk.config = config;
    }

    public static TTAdManager getAdManager() {
        return AD_MANAGER;
    }
}
