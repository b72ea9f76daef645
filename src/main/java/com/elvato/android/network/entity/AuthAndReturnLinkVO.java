package com.elvato.android.network.entity;

/**
 * Data of the auth answer: the game link to open and the user extend the page reads back.
 */
public class AuthAndReturnLinkVO {

    private String link;
    private String extend;

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }
}
