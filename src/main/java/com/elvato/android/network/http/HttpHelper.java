/*
 * Static entry points for outgoing requests. Each call logs the target and builds an HttpRequest:
 * a JSON POST or a GET download. It then starts the request at once, so the callback fires later
 * on another thread.
 */
package com.elvato.android.network.http;

import com.elvato.android.utils.Logger;

import java.util.Map;

public class HttpHelper {

    public final static String TAG = "HttpHelper";

    public static void postJson(String uri, String json, HttpCallback callback) {
        postJson(uri, json, null, callback);
    }

    public static void postJson(String uri, String json, Map<String, String> headers, HttpCallback callback) {
        Logger.d(TAG, "HTTP POST:" + uri + "  " + json);

        new HttpRequest(uri, json, headers, callback).execute();
    }

    public static void downFile(String uri, HttpCallback callback) {
        downFile(uri, null, callback);
    }

    public static void downFile(String uri, Map<String, String> headers, HttpCallback callback) {
        Logger.d(TAG, "HTTP DOWN FILE:" + uri);
        // Uses the three-argument HttpRequest constructor, which selects the download path and
        // later delivers through onBytesSuccess.
        new HttpRequest(uri, headers, callback).execute();
    }
}
