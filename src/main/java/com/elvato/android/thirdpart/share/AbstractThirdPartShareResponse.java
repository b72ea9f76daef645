/*
 * Base for share results that records the producing platform; subclasses add platform data.
 */
package com.elvato.android.thirdpart.share;

public abstract class AbstractThirdPartShareResponse {
    private int currentPlatformId;

    public AbstractThirdPartShareResponse(int platformId) {
        this.currentPlatformId = platformId;
    }

    public int getPlatformId() {
        return this.currentPlatformId;
    }
}
