/*
 * Checked exception given to share callbacks on failure, carrying the platform id and a string
 * code alongside the message.
 */
package com.elvato.android.thirdpart.share;

public class ThirdPartShareException extends Exception {

    private String code;

    private int platformId;

    public ThirdPartShareException(int platformId, String code, String message) {
        super(message);

        this.code = code;
        this.platformId = platformId;
    }

    public String getCode() {
        return this.code;
    }

    public int getPlatformId() {
        return this.platformId;
    }
}
