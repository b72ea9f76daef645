package com.elvato.android.utils;

public class UrlUtils {

    /**
     * Returns the raw value of the query parameter name, or null when the URL has no such
     * parameter. The query runs from the first '?' to a following '#', so a query inside a hash
     * route ("#/page?a=1") is read too.
     */
    public static String getValueByName(String url, String name) {
        int start;
        if (CommonUtils.isNullOrEmpty(url) || (start = url.indexOf('?')) < 0) {
            return null;
        }
        String query = url.substring(start + 1);
        int hash = query.indexOf('#');
        if (hash >= 0) {
            query = query.substring(0, hash);
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return pair.substring(eq + 1);
            }
        }
        return null;
    }
}
