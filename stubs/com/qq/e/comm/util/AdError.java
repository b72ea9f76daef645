/*
 * Plain stand-in for the Tencent ad SDK's error, written from its callers in this project
 * (TencentPlatform): the error code they read.
 */
package com.qq.e.comm.util;

public class AdError {

    private final int errorCode;

    public AdError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
