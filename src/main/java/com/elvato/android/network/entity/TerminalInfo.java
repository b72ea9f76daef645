/*
 * Mutable holder for device and app details sent with each BaseRequest. It holds two version
 * numbers for the app and SDK, brand and device strings, an integer OS version, a network code and
 * a user id. There is no constructor logic and no validation, so unset ints stay 0 and unset
 * strings stay null.
 */
package com.elvato.android.network.entity;

/**
 * 终端信息
 */
public class TerminalInfo {

    private String appId;

    private String ch;

    /**
     * App and SDK versions are kept as integers, so a version name must be reduced to a number
     * before it is set.
     */
    private int appVer;
    private int sdkVer;

    private String brand;
    private String device;


    private int osVer;
    /**
     * Network kind as an integer code; no mapping from codes to kinds is defined in this class.
     */
    private int network;

    private String uid;


    public String getAppId() {
        return appId;
    }

    public String getCh() {
        return ch;
    }

    public int getAppVer() {
        return appVer;
    }

    public int getSdkVer() {
        return sdkVer;
    }

    public String getBrand() {
        return brand;
    }

    public String getDevice() {
        return device;
    }

    public int getOsVer() {
        return osVer;
    }

    public int getNetwork() {
        return network;
    }

    public String getUid() {
        return uid;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setCh(String ch) {
        this.ch = ch;
    }

    public void setAppVer(int appVer) {
        this.appVer = appVer;
    }

    public void setSdkVer(int sdkVer) {
        this.sdkVer = sdkVer;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setOsVer(int osVer) {
        this.osVer = osVer;
    }

    public void setNetwork(int network) {
        this.network = network;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
