package com.norroro.iadsdk.network.entity;

/**
 * Device and app profile sent with the config request.
 */
public class TerminalInfo {
    public String appId;
    public String channel;
    public int osVersion;
    public int appVersionCode;
    public int sdkVersion;
    public String brand;
    public String model;
    /**
     * 0 none, 1 unknown, 2 2G, 3 3G, 4 4G and newer, 5 wifi.
     */
    public int networkType;
    public String uid;

    public String getUid() {
        return uid;
    }
}
