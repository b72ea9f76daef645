package com.elvato.android.network.http;

/**
 * Result of one request. code stays 0 when no HTTP status was read, and exception is set when the
 * request failed.
 */
public class RealResponse {

    private int code;
    private int contentLength;
    private byte[] bytes;
    private byte[] errorBytes;
    private Exception exception;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setContentLength(int contentLength) {
        this.contentLength = contentLength;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getErrorBytes() {
        return errorBytes;
    }

    public void setErrorBytes(byte[] errorBytes) {
        this.errorBytes = errorBytes;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }
}
