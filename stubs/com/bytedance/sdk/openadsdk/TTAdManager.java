/*
 * Plain stand-in for the ByteDance ad SDK's ad manager, written from its caller in this project
 * (ByteDancePlatform): makes the loaders.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdManager {

    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
