/*
 * Holds the app id and the device profile for one platform config request.
 */
package com.norroro.iadsdk.network.entity;

public class PlatformConfigRequest {
    public String appId;
    public TerminalInfo terminalInfo;
}
