package com.norroro.iadsdk.network.entity;

/**
 * Maps a slot placeId to the platform's own ad id (placeValue). Type 1 banner, 3 splash, 5 reward
 * video.
 */
public class PlaceInfo {
    public int type;
    public int placeId;
    public String placeValue;
}
