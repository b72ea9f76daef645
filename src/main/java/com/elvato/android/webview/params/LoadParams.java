package com.elvato.android.webview.params;

/**
 * Reward video the page asks to load, by its ad slot id.
 */
public class LoadParams {

    private String placeId;

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }
}
