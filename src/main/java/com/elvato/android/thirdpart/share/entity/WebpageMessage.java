/*
 * Share message for a web page: every BaseMessage field plus the page's URL.
 */
package com.elvato.android.thirdpart.share.entity;

public class WebpageMessage extends BaseMessage {

    private String webpageUrl;

    public String getWebpageUrl() {
        return webpageUrl;
    }

    public void setWebpageUrl(String webpageUrl) {
        this.webpageUrl = webpageUrl;
    }
}
