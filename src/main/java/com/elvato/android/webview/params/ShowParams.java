package com.elvato.android.webview.params;

/**
 * Reward video the page asks to show, by its ad slot id.
 */
public class ShowParams {

    private String placeId;

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }
}
