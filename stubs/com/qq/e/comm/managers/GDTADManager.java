/*
 * Plain stand-in for the Tencent ad SDK's entry point, written from its caller in this project
 * (JrAdManager.applyConfig): records the app id it is initialised with.
 */
package com.qq.e.comm.managers;

import android.content.Context;

public final class GDTADManager {

    private static final GDTADManager INSTANCE = new GDTADManager();

    private String appId;

    private GDTADManager() {
    }

    public static GDTADManager getInstance() {
        return INSTANCE;
    }

    public void initWith(Context context, String appId) {
        this.appId = appId;
    }
}
