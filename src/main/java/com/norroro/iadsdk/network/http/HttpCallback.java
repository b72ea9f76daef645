/*
 * Turns an HttpResponse into callbacks on the main thread. handleResponse parses on the calling
 * thread and then posts onSuccess. handleFailure builds an error text and posts onError with the
 * response code. StringCallback and ByteArrayCallback supply ready parse steps for text and raw
 * bytes. All instances post through one static Handler on the main looper.
 */
package com.norroro.iadsdk.network.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.norroro.iadsdk.ad.platform.AdLog;

public abstract class HttpCallback<T> {

    /**
     * 处理返回值数据模型
     */
    public abstract T parse(HttpResponse response);

    /**
     * 处理错误返回
     */
    public abstract void onError(int code, String error);

    /**
     * 处理正确返回
     */
    public abstract void onSuccess(T data);


    public abstract static class StringCallback extends HttpCallback {

        @Override
        public String parse(HttpResponse response) {
            // Starts as an empty string, so a missing response or body gives onSuccess "" rather
            // than null.
            String ret = "";
            if (response != null && response.resultBytes != null) {
                ret = new String(response.resultBytes);
            }
            AdLog.log(Log.DEBUG, "HttpCallback", "HTTP POST SUCCESS:" + ret);
            return ret;
        }
    }

    public abstract static class ByteArrayCallback extends HttpCallback<byte[]> {

        public ByteArrayCallback() {

        }

        @Override
        public byte[] parse(HttpResponse response) {
            // The empty array is kept only when response is null; a response with null resultBytes
            // passes null on.
            byte[] ret = new byte[0];
            if (response != null) {
                ret = response.resultBytes;
            }
            AdLog.log(Log.DEBUG, "HttpCallback", "HTTP BYTES SUCCESS:" + ret);
            return ret;
        }
    }

    public void handleResponse(HttpResponse response) {
        // parse runs here, before the post, on whatever thread delivered the response; only
        // onSuccess moves to the main thread.
        final T data = parse(response);
        mainHandler.post(() -> {
            dispatchSuccess(data);
        });
    }
    public void handleFailure(HttpResponse response) {
        // The error body wins over the exception message, and "" is left when neither exists. For
        // example, a 503 with an error body gives onError(503, that body).
        String failMessage = "";
        if (response.errorBytes != null) {
            failMessage = new String(response.errorBytes);
        } else if (response.exception != null) {
            failMessage = response.exception.getMessage();
        }
        final String failureMessage = failMessage;

        AdLog.log(Log.DEBUG, "HttpCallback", "HTTP POST FAIL:" + failMessage);
        mainHandler.post(() -> {
            dispatchError(response, failureMessage);
        });
    }

    private void dispatchError(HttpResponse response, String failureMessage) {
        onError(response.responseCode, failureMessage);
    }


    private void dispatchSuccess(T result) {
        onSuccess(result);
    }

    public static Handler mainHandler = new Handler(Looper.getMainLooper());

}
