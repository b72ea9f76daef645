/*
 * Pairs a platform id, passed to the parent constructor, with the share result code kept as a
 * string.
 */
package com.elvato.android.thirdpart.share;

/**
 * Share result. code is "0" on success.
 */
public class ThirdPartShareResponse extends AbstractThirdPartShareResponse {

    private String code;

    public ThirdPartShareResponse(int platformId, String code) {
        super(platformId);

        this.code = code;
    }

    public String getCode() {
        return this.code;
    }
}
