package com.norroro.iadsdk.network.entity;

import java.util.List;

/**
 * One ad platform of the config: type 1 Tencent, 2 ByteDance.
 */
public class PlatformInfo {
    public int type;
    public String appId;
    public String appName;
    public int platformId;
    public int weight;
    /**
     * Shows per day; 0 means no limit.
     */
    public int dayLimit;
    public List<PlaceInfo> places;
}
