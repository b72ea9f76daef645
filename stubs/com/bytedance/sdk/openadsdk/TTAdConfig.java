/*
 * Plain stand-in for the ByteDance ad SDK's init config, written from its caller in this project
 * (JrAdManager.applyConfig): holds the values set through its builder.
 */
package com.bytedance.sdk.openadsdk;

/**
 * Holds its builder's values in public fields and checks none of them; build returns the one
 * config the builder fills, so a setter called after build changes it too.
 */
public final class TTAdConfig {

    public String appId;

    public String appName;

    public boolean useTextureView;

    public int titleBarTheme;

    public boolean allowShowNotify;

    public boolean debug;

    public int directDownloadNetworkType;

    public boolean supportMultiProcess;

    public boolean asyncInit;

    public static final class Builder {

        private final TTAdConfig config = new TTAdConfig();

        public Builder appId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder appName(String appName) {
            config.appName = appName;
            return this;
        }

        public Builder useTextureView(boolean useTextureView) {
            config.useTextureView = useTextureView;
            return this;
        }

        public Builder titleBarTheme(int titleBarTheme) {
            config.titleBarTheme = titleBarTheme;
            return this;
        }

        public Builder allowShowNotify(boolean allowShowNotify) {
            config.allowShowNotify = allowShowNotify;
            return this;
        }

        public Builder debug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public Builder directDownloadNetworkType(int networkType) {
            config.directDownloadNetworkType = networkType;
            return this;
        }

        public Builder supportMultiProcess(boolean supportMultiProcess) {
            config.supportMultiProcess = supportMultiProcess;
            return this;
        }

        public Builder asyncInit(boolean asyncInit) {
            config.asyncInit = asyncInit;
            return this;
        }

        public TTAdConfig build() {
            return config;
        }
    }
}
