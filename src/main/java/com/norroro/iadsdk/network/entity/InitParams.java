package com.norroro.iadsdk.network.entity;

import java.util.List;

/**
 * Device and app profile sent as "s" with every event upload.
 */
public class InitParams {
    public String appId;
    public String channel;
    /**
     * OS API level, app version code, SDK version, in that order.
     */
    public List<Integer> versions;
    public String brand;
    public String model;
    public int networkType;
    public String uid;
}
