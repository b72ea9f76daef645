package com.norroro.iadsdk.network.http;

/**
 * Result of one HttpRequest. responseCode stays 0 when the request threw; exception holds the
 * cause.
 */
public class HttpResponse {
    public int responseCode;
    public byte[] resultBytes;
    public byte[] errorBytes;
    public Exception exception;
}
