package com.elvato.android.network.entity;

/**
 * Common envelope of backend answers: {"status":0,"message":"ok","timestamp":<ms>,"data":...}.
 * Subclasses add their own data.
 */
public class BaseResponse {

    private String message;
    private int status;
    private long timestamp;

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
