/*
 * WeChat login result: platform id 1 plus the authorization code taken from the SDK's successful
 * auth response.
 */
package com.elvato.android.thirdpart.login.wx;

import com.elvato.android.thirdpart.login.AbstractThirdPartLoginResponse;

public class ThirdPartLoginResponse extends AbstractThirdPartLoginResponse {

    private String code;

    public ThirdPartLoginResponse(int platformId, String code) {
        super(platformId);

        this.code = code;
    }

    public String getCode() {
        return this.code;
    }
}
