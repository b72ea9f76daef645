/*
 * Receives the outcome of a request run on a worker thread and hands it to subclass hooks. The
 * worker calls onSuccess, onBytesSuccess or onError. Each of these first converts the
 * RealResponse, via onParseResponse or by extracting an error string, and then invokes onResponse
 * or onFailure. The three nested bases fix the parsed type as the raw response, a decoded string,
 * or bytes.
 */
package com.elvato.android.network.http;

import android.os.Handler;
import android.os.Looper;

import com.elvato.android.utils.Logger;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public abstract class HttpCallback<T> {

    private static final String TAG = "HttpCallback";

    /**
     * Static and bound to the main looper, so onSuccess and onError deliver results on the UI
     * thread whatever thread finished the request.
     */
    static Handler mMainHandler = new Handler(Looper.getMainLooper());

    public abstract T onParseResponse(RealResponse response);

    public abstract void onResponse(T response);

    public abstract void onFailure(int errorCode, String error);

    /**
     * Builds the message by taking the server's error body first and the exception message second.
     * If neither is present the message stays empty. The message can still be null if the
     * exception has no message.
     */
    void onError(RealResponse response) {

        String error = "";
        if (null != response.getErrorBytes()) {
            error = new String(response.getErrorBytes());
        } else if (null != response.getException()) {
            error = response.getException().getMessage();
        }
        Logger.d(TAG, "HTTP POST FAIL:" + error);

        final String finalError = error;
        // The status code is passed as is; when no connection was made it is whatever RealResponse
        // defaults to.
        mMainHandler.post(() -> onFailure(response.getCode(), finalError));
    }

    /**
     * Parsing runs on the calling worker thread, so heavy decoding stays off the UI thread; only
     * delivery is posted.
     */
    void onSuccess(RealResponse response) {
        final T res = onParseResponse(response);

        mMainHandler.post(() -> {
            onResponse(res);
        });
    }

    /**
     * Unlike onSuccess, this delivers on the worker thread itself, so a download callback that
     * touches views must switch threads on its own.
     */
    void onBytesSuccess(RealResponse response) {
        final T res = onParseResponse(response);

        onResponse(res);
    }


    public static abstract class CallBackDefault extends HttpCallback<RealResponse> {

        @Override
        public RealResponse onParseResponse(RealResponse response) {
            return response;
        }
    }

    public static abstract class CallBackString extends HttpCallback<String> {
        @Override
        public String onParseResponse(RealResponse response) {
            // Starts empty rather than null, so onResponse receives "" when there is no response
            // or no body.
            String respString = "";
            if (null != response) {
                byte[] respBytes = response.getBytes();
                if (null != respBytes) {
                    // Decodes with the platform default charset, not an explicit UTF-8.
                    respString = new String(respBytes);
                }
            }
            Logger.d(TAG, "HTTP POST SUCCESS:" + respString);
            return respString;
        }
    }

    public static abstract class CallBackBytes extends HttpCallback<byte[]> {
        @Override
        public byte[] onParseResponse(RealResponse response) {
            // Falls back to an empty array only when the response itself is null. A response whose
            // bytes are null still yields null.
            byte[] respBytes = new byte[0];
            if (null != response) {
                respBytes = response.getBytes();
            }
            Logger.d(TAG, "HTTP BYTES SUCCESS:" + respBytes);
            return respBytes;
        }
    }

    private static String getRetString(InputStream is) {
        StringBuilder builder = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line).append("\n");
            }
            is.close();
            return builder.toString();
        } catch (Exception e) {
            Logger.e(TAG, e);
            return null;
        }

    }
}
