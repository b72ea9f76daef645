/*
 * Runs a single HTTP call on its own thread. A constructor only builds the Thread, choosing
 * between a POST of a body and a GET download. execute() starts it. On the thread, RealRequest
 * performs the call. The result is routed to the callback's success hook only when the status is
 * exactly 200 and no exception was recorded; every other outcome goes to onError. That includes
 * other 2xx codes such as 204.
 */
package com.elvato.android.network.http;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

class HttpRequest {

    /**
     * json
     */
    private static final String APPLICATION_JSON = "application/json; charset=utf-8";
    /**
     * Created in a constructor and started by execute(). Since a Thread can start only once,
     * calling execute() twice on one instance throws IllegalThreadStateException.
     */
    private Thread mThread;

    HttpRequest(String uri, String json, Map<String, String> headers, HttpCallback callback) {
        // The form map is always null here, so the body is the JSON string or nothing.
        urlHttpPost(uri, null, json, headers, callback);
    }

    /**
     * POST请求
     *
     * @param uri      uri
     * @param formBody formBody
     * @param json     json
     * @param headers  header内容
     * @param callback 回调接口
     */
    private void urlHttpPost(String uri, Map<String, String> formBody, String json, Map<String, String> headers, HttpCallback callback) {
        mThread = new Thread(() -> {
            // Body and content type are derived from the same inputs so they stay consistent. For
            // example, a non-empty json gives the JSON body with a JSON content type, while null
            // or "" gives no body and no type.
            RealResponse realResponse = new RealRequest().postData(uri, getPostBody(formBody, json), getPostBodyType(formBody, json), headers);
            // A null callback means the request still runs but its result is dropped.
            if (callback != null) {
                //回调处理
                if (realResponse.getCode() == 200 && realResponse.getException() == null) {
                    callback.onSuccess(realResponse);
                } else {
                    callback.onError(realResponse);
                }
            }
        });
    }

    HttpRequest(String uri, Map<String, String> headers, HttpCallback callback) {
        urlHttpDownloadFile(uri, headers, callback);
    }

    private void urlHttpDownloadFile(String uri, Map<String, String> headers, HttpCallback callback) {
        mThread = new Thread(() -> {
            // No body or content type is sent; only the optional headers go on the GET.
            RealResponse realResponse = new RealRequest().getFile(uri, headers);
            if (callback != null) {
                //回调处理
                if (realResponse.getCode() == 200 && realResponse.getException() == null) {
                    callback.onBytesSuccess(realResponse);
                } else {
                    callback.onError(realResponse);
                }
            }
        });
    }

    /**
     * A form map wins over JSON even when both are supplied.
     */
    private String getPostBody(Map<String, String> formBody, String json) {
        if (formBody != null) {
            return getPostBodyFormParamMap(formBody);
        } else if (!TextUtils.isEmpty(json)) {
            return json;
        } else {
            return null;
        }
    }

    /**
     * map->x=y&a=b
     */
    private String getPostBodyFormParamMap(Map<String, String> params) {
        // Entries are joined in the map's iteration order, and keys and values are URL-encoded.
        // For example, {a="1 2", b="x"} becomes "a=1+2&b=x"; an empty map gives "".
        StringBuilder sb = new StringBuilder();
        boolean isFirstKey = true;
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (isFirstKey) {
                    isFirstKey = false;
                } else {
                    sb.append("&");
                }
                // A null key or value makes URLEncoder.encode throw NullPointerException, which
                // the catch below does not handle.
                sb.append(URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8.name())).append("=").append(URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8.name()));
            }
            return sb.toString();
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    private String getPostBodyType(Map<String, String> formBody, String json) {
        if (formBody != null) {
            // No type is returned for a form body, so no Content-Type header is set for it.
            return null;
        } else if (!TextUtils.isEmpty(json)) {
            return APPLICATION_JSON;
        } else {
            return null;
        }
    }

    void execute() {
        if (mThread != null) {
            mThread.start();
        }
    }
}
