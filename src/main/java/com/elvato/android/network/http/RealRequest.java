/*
 * Performs the actual blocking HttpURLConnection calls. postData writes an optional body; getFile
 * issues a GET. Both open the connection through getHttpURLConnection, read the whole reply into a
 * RealResponse, and always disconnect. Any exception is turned into a RealResponse instead of
 * being thrown, so callers always get an object whose code, bytes, error bytes and exception
 * fields describe the outcome.
 */
package com.elvato.android.network.http;

import android.text.TextUtils;

import com.elvato.android.utils.Logger;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

class RealRequest {

    private static final String TAG = "RealRequest";

    RealRequest() {
    }

    /**
     * POST全部
     */
    RealResponse postData(String uri, String body, String postBodyType, Map<String, String> header) {
        HttpURLConnection conn = null;
        try {
            conn = getHttpURLConnection(uri, RequestMethod.POST);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            // Content-Type is set before the custom headers, so a Content-Type entry in the header
            // map replaces it.
            if (!TextUtils.isEmpty(postBodyType)) {
                conn.setRequestProperty("Content-Type", postBodyType);
            }
            if (header != null) {
                setHeader(conn, header);
            }
            // Connecting before writing is allowed, since getOutputStream works on a connected
            // connection. The request is only fully sent once the body is closed and the response
            // is read.
            conn.connect();
            if (!TextUtils.isEmpty(body)) {
                OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream(), StandardCharsets.UTF_8);
                BufferedWriter writer = new BufferedWriter(out);
                writer.write(body);
                // Closing the writer flushes the buffered text, which completes the request body.
                writer.close();
                out.close();
            }
            // The body is read fully into memory before disconnect runs in the finally block, so
            // nothing later depends on the open connection.
            return getRealResponse(conn);
        } catch (Exception e) {
            return getExceptionResponse(conn, e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * GET 全部
     */
    RealResponse getFile(String uri, Map<String, String> header) {
        HttpURLConnection conn = null;
        try {
            conn = getHttpURLConnection(uri, RequestMethod.GET);
            conn.setDoInput(true);

            // These are plain request headers added to the GET; the header map applied next can
            // replace them.
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Connection", "Keep-Alive");

            if (header != null) {
                setHeader(conn, header);
            }
            conn.connect();
            return getRealResponse(conn);
        } catch (Exception e) {
            return getExceptionResponse(conn, e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 得到连接对象
     */
    private HttpURLConnection getHttpURLConnection(String uri, String requestMethod) throws IOException {
        // A malformed URI throws here before a connection exists. conn stays null in the caller,
        // which then builds the exception response.
        URL url = new URL(uri);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Connect timeout is 10 s and read timeout is 15 s. Either expiry surfaces as an exception
        // and ends up as an error response.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(15000);
        conn.setRequestMethod(requestMethod);
        return conn;
    }

    /**
     * Keys are applied one by one with replace semantics, so a repeated header ends with the map's
     * value.
     */
    private void setHeader(HttpURLConnection conn, Map<String, String> header) {
        if (header != null) {
            for (String key : header.keySet()) {
                conn.setRequestProperty(key, header.get(key));
            }
        }
    }

    private RealResponse getRealResponse(HttpURLConnection conn) throws IOException {
        RealResponse real = new RealResponse();
        // Reading the status first means the code is recorded even if reading the body fails.
        real.setCode(conn.getResponseCode());
        real.setContentLength(conn.getContentLength());
        // For a status of 400 or above, HttpURLConnection's getInputStream throws, so error
        // replies reach getExceptionResponse instead of returning from here. For example, a 404
        // gives code 404, the server's error body, and a recorded exception, which HttpRequest
        // sends to onError.
        real.setBytes(inputStreamToByteArray(conn.getInputStream()));
        // On a successful reply the error stream is normally null, which leaves errorBytes null.
        real.setErrorBytes(inputStreamToByteArray(conn.getErrorStream()));
        return real;
    }

    /**
     * conn may be null if opening failed. getResponseCode then throws, and the catch logs only the
     * original exception. Otherwise the response carries the code and the server's error body,
     * e.g. 500 when getInputStream threw after the status was read.
     */
    private RealResponse getExceptionResponse(HttpURLConnection conn, Exception e) {
        RealResponse real = new RealResponse();

        try {
            int code = conn.getResponseCode();
            real.setCode(code);
            real.setErrorBytes(inputStreamToByteArray(conn.getErrorStream()));
            Logger.e(TAG, "HTTP:" + code, e);

        } catch (Exception e2) {
            Logger.e(TAG, e);

        }
        // The exception is always recorded, so HttpRequest treats the result as a failure even
        // when a 200 status was read.
        real.setException(e);
        return real;
    }

    /**
     * Returns null for a null stream and throws a read error, so a broken body is no success.
     * Reads in 1 KB chunks and leaves the input stream open.
     */
    public static byte[] inputStreamToByteArray(InputStream inputStream) throws IOException {
        byte[] data = null;
        if (inputStream == null) {
            return null;
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] cache = new byte[1024];
        int nRead;
        try {
            while ((nRead = inputStream.read(cache)) != -1) {
                byteArrayOutputStream.write(cache, 0, nRead);
            }
            // Only set after the whole stream is read; an empty stream yields a zero-length array,
            // not null.
            data = byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                byteArrayOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    private static String inputStreamToString(InputStream inputStream) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] cache = new byte[1024];
        int nRead;

        try {
            while ((nRead = inputStream.read(cache)) != -1) {
                byteArrayOutputStream.write(cache, 0, nRead);
            }
            return new String(byteArrayOutputStream.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                byteArrayOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
