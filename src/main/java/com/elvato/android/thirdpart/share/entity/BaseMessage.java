/*
 * Mutable holder for share message fields, with one getter and setter per field and no checks.
 * WebpageMessage extends it with a page URL. Fields stay null or zero until set, and mediaObject
 * and scene are plain ints whose meaning is left to the code that reads them.
 */
package com.elvato.android.thirdpart.share.entity;

public abstract class BaseMessage {

    private String title;
    private String description;
    private int mediaObject;
    private int scene;
    private String thumbUrl;

    private String thumbData;
    private String messageExt;

    /**
     * Kept apart from title and description; ThirdPartShare.share takes a plain String message,
     * not a BaseMessage.
     */
    private String message;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getMediaObject() {
        return mediaObject;
    }

    public void setMediaObject(int mediaObject) {
        this.mediaObject = mediaObject;
    }

    public int getScene() {
        return scene;
    }

    public void setScene(int scene) {
        this.scene = scene;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getThumbData() {
        return thumbData;
    }

    public void setThumbData(String thumbData) {
        this.thumbData = thumbData;
    }

    public String getMessageExt() {
        return messageExt;
    }

    public void setMessageExt(String messageExt) {
        this.messageExt = messageExt;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
