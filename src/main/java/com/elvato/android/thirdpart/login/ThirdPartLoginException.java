/*
 * Checked exception given to login callbacks on failure; the message carries readable detail, such
 * as SDK code and text.
 */
package com.elvato.android.thirdpart.login;

public class ThirdPartLoginException extends Exception {

    private String code;
    private int platformId;

    public ThirdPartLoginException(int platformId, String code, String message) {
        super(message);

        this.code = code;
        this.platformId = platformId;
    }

    public String getCode() {
        return this.code;
    }
}
