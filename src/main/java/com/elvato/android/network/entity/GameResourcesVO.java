/*
 * Plain data holder for a game-resources result: the game's base path, an app id, a resource URL,
 * a resource version and an info string. Every field is set and read through its accessor. Nothing
 * is validated, so an absent value stays null or 0.
 */
package com.elvato.android.network.entity;

public class GameResourcesVO {

    /**
     * Path under which the game is served; no format is enforced here.
     */
    private String gameBasePath;
    private int gameAppId;
    private String gameResourcesUrl;
    /**
     * Integer version of the resources; it can be compared against a locally stored version.
     */
    private int gameResourcesVersion;
    private String gameResourcesInfo;

    public String getGameBasePath() {
        return gameBasePath;
    }

    public void setGameBasePath(String gameBasePath) {
        this.gameBasePath = gameBasePath;
    }

    public int getGameAppId() {
        return gameAppId;
    }

    public void setGameAppId(int gameAppId) {
        this.gameAppId = gameAppId;
    }

    public String getGameResourcesUrl() {
        return gameResourcesUrl;
    }

    public void setGameResourcesUrl(String gameResourcesUrl) {
        this.gameResourcesUrl = gameResourcesUrl;
    }

    public int getGameResourcesVersion() {
        return gameResourcesVersion;
    }

    public void setGameResourcesVersion(int gameResourcesVersion) {
        this.gameResourcesVersion = gameResourcesVersion;
    }

    public String getGameResourcesInfo() {
        return gameResourcesInfo;
    }

    public void setGameResourcesInfo(String gameResourcesInfo) {
        this.gameResourcesInfo = gameResourcesInfo;
    }
}
