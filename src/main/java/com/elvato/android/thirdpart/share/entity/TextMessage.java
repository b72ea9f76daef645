/*
 * Holds a single text string for sharing, stored and returned exactly as given, null included.
 */
package com.elvato.android.thirdpart.share.entity;

/**
 * Plain text share.
 */
public class TextMessage extends BaseMessage {

    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
