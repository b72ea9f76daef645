package com.elvato.android.network.entity;

/**
 * Body of the game resource list request.
 */
public class GameResRequest extends BaseRequest {

    private String appId;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
