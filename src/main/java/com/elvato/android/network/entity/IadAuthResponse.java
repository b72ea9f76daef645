/*
 * Response whose payload is an AuthAndReturnLinkVO; the other fields come from BaseResponse.
 */
package com.elvato.android.network.entity;

public class IadAuthResponse extends BaseResponse {

    private AuthAndReturnLinkVO data;

    public AuthAndReturnLinkVO getData() {
        return data;
    }

    public void setData(AuthAndReturnLinkVO data) {
        this.data = data;
    }
}
