/*
 * Holds the four URL strings of a music share on top of the base message fields; each setter
 * stores its value unchecked, so any of them may stay null.
 */
package com.elvato.android.thirdpart.share.entity;

/**
 * Music share: page URLs for normal and low bandwidth, and the matching data URLs.
 */
public class MusicMessage extends BaseMessage {

    /**
     * Each URL is set on its own; nothing here requires the low-bandwidth pair when the normal
     * pair is set.
     */
    private String musicUrl;
    private String musicLowBandUrl;
    private String musicDataUrl;
    private String musicLowBandDataUrl;

    public String getMusicUrl() {
        return musicUrl;
    }

    public void setMusicUrl(String musicUrl) {
        this.musicUrl = musicUrl;
    }

    public String getMusicLowBandUrl() {
        return musicLowBandUrl;
    }

    public void setMusicLowBandUrl(String musicLowBandUrl) {
        this.musicLowBandUrl = musicLowBandUrl;
    }

    public void setMusicDataUrl(String musicDataUrl) {
        this.musicDataUrl = musicDataUrl;
    }

    public void setMusicLowBandDataUrl(String musicLowBandDataUrl) {
        this.musicLowBandDataUrl = musicLowBandDataUrl;
    }
}
