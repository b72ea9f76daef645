package com.elvato.android.thirdpart.share.entity;

/**
 * Image share: inline Base64 data, which wins over the image URL.
 */
public class ImageMessage extends BaseMessage {

    private String imageData;
    private String imageUrl;

    public String getImageData() {
        return imageData;
    }

    public void setImageData(String imageData) {
        this.imageData = imageData;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
