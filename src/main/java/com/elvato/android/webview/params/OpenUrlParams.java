/*
 * Carries a URL and an untyped header map, which the setters store and the getters return as
 * given, with no checks.
 */
package com.elvato.android.webview.params;

import java.util.Map;

public class OpenUrlParams {

  private String url;
  private Map headers;

  public void setUrl(String url) {
    this.url = url;
  }
  public void setHeaders(Map headers) {
    this.headers = headers;
  }

  public String getUrl() {
    return url;
  }
  public Map getHeaders() {
    return headers;
  }
}
