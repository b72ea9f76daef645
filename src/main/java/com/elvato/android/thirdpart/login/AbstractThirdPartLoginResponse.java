/*
 * Base for login results that records the producing platform; subclasses add that platform's
 * payload.
 */
package com.elvato.android.thirdpart.login;

public abstract class AbstractThirdPartLoginResponse {

    private int currentPlatformId;

    public AbstractThirdPartLoginResponse(int platformId) {
        this.currentPlatformId = platformId;
    }

    public int getPlatformId() {
        return this.currentPlatformId;
    }
}
