package com.norroro.iadsdk.network.entity;

import java.util.List;

/**
 * The "data" of the /hj/getPlatformConfig answer.
 */
public class PlatformConfig {
    public int timeout;
    public int retries;
    public List<PlatformInfo> platforms;
    public int playlet;
}
