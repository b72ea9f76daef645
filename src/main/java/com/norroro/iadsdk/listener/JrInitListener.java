package com.norroro.iadsdk.listener;

/**
 * Result of JrAdManager.init, told once the platform config request has answered.
 */
public interface JrInitListener {
    void onInitSuccess();

    void onInitFailed(int errorCode);
}
