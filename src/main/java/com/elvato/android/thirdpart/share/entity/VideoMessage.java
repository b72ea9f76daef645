/*
 * Holds a video share's normal and low-bandwidth URL strings beside the base message fields, each
 * set and read on its own.
 */
package com.elvato.android.thirdpart.share.entity;

/**
 * Video share: URLs for normal and low bandwidth.
 */
public class VideoMessage extends BaseMessage {

    private String videoUrl;
    /**
     * Stays null when only the normal URL is set.
     */
    private String videoLowBandUrl;

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoLowBandUrl() {
        return videoLowBandUrl;
    }

    public void setVideoLowBandUrl(String videoLowBandUrl) {
        this.videoLowBandUrl = videoLowBandUrl;
    }
}
