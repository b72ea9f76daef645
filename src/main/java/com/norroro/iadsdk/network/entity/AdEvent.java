package com.norroro.iadsdk.network.entity;

/**
 * One ad event queued by EventUploader. Zero numbers are left out of the upload, so 0 means
 * unset.
 */
public class AdEvent {
    public int eventId;
    public int positionId;
    public int gameAppId;
    public int placeId;
    public int platformType;
    public String adTag;
    /**
     * JSON text such as {"e":7}, or null.
     */
    public String extra;
    public long timestamp;
    public int playlet;

    @Override
    public String toString() {
        return "AdEvent{eventId=" + eventId + ", positionId=" + positionId + ", gameAppId=" + gameAppId
                + ", placeId=" + placeId + ", platformType=" + platformType + ", adTag=" + adTag
                + ", extra=" + extra + ", timestamp=" + timestamp + ", playlet=" + playlet + "}";
    }
}
