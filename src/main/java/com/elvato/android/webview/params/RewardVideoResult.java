/*
 * Result record for a reward video ad, with the placement id, the status and a failure error code,
 * read and written through plain accessors; the two int fields stay 0 until set.
 */
package com.elvato.android.webview.params;

public class RewardVideoResult {
    private String placeId;//视频返回的广告位id
    private int status;//广告状态
    private int errorCode;//播放失败错误码


    public String getPlaceId() {
        return placeId;
    }

    public int getStatus() {
        return status;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

}
